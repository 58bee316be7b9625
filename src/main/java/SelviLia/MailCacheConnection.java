package SelviLia;

import java.util.Vector;

/**
 * Loads XML or JSON responses into the caches, manages the cached data and
 * forwards connection events to a ResultListener.
 */
public class MailCacheConnection extends HttpConnection implements ConnectionListener, EventSink {
	/**
	 * The in-memory cache
	 */
	protected MemoryCache memoryCache;

	/**
	 * The file cache
	 */
	private FileCache fileCache;

	/**
	 * Whether the last response was parsed into the memory cache
	 */
	protected boolean useMemory = true;

	/**
	 * The ResultListener to notify of events
	 */
	private ResultListener listener;

	/**
	 * The cache key checked against freshly loaded data
	 */
	private String cacheKey;

	/**
	 * The constructor
	 * @param listener The ResultListener to notify of events
	 */
	public MailCacheConnection(Object listener, Object options) {
		// The listener is only kept for forwarding when it implements ResultListener; otherwise
		// every on* callback below becomes a no-op.
		super(listener, options);
		if(listener instanceof ResultListener)
			this.listener = (ResultListener)listener;
		this.memoryCache = new MemoryCache(this, this.options);
		fileCache = new FileCache(this, this.options);
		// A failure while resetting state is ignored so that construction always completes; the
		// caches are already created at this point.
		try {
			initialize();
		} catch(ProviderException e) {
			//swallow
		}
	}

	@Override
	public void closeCaches(boolean offline){
		if(memoryCache != null)
			memoryCache.close();
		if(fileCache != null)
			fileCache.close();
		super.closeCaches(offline);
	}

	@Override
	protected String getProperty(PropertyRequest p) throws ProviderException {
		// Setting a property falls through and returns an empty string; only gets return a real
		// value.
		if(p.matches("From"))
			if(p.isGet())
				return(""+super.getFrom());
			else
				super.setFrom(p.getValue());
		else if(p.matches("CacheContent"))
			if(p.isGet())
				return(""+memoryCache.getCacheContent());
			else
				memoryCache.setCacheContent(p.getFlag());
		else if(p.matches("ParseJSON")){
			// A get of ParseJSON does nothing; a set reparses the current response body into the
			// file cache and may throw when the cache key matches.
			if(!p.isGet())
				parseJsonData();
		}
		else if(p.matches("AttachedFile"))
			if(p.isGet())
				return getAttachedFile();
			else
				setAttachedFile(p.getFilePath());
		else
			return(super.getProperty(p));
		return "";
	}

	public void initialize() throws ProviderException {
		//clear data and set default states
		setContentLength(-1l);
		// An empty key disables the cache-key check in both parse methods.
		cacheKey = "";
		setDefaults(defaults);
		// The reset request runs before the content type is set, so the default of text/xml
		// applies to the next request.
		super.sendRequest(4);
		setContentType("text/xml");
		memoryCache.clear();
		fileCache.clear();
	}

	@Override
	public void loadXml(String url) throws ProviderException {
		loadData(url, 1);
	}

	@Override
	public void loadJson(String url) throws ProviderException {
		loadData(url, 2);
	}

	@Override
	public void loadAttachment(String url) throws ProviderException {
		loadData(url, 5);
	}

	/**
	 * The private method that loads the HTTP data into the caches and parses it.
	 * @param url The URL to load
	 * @throws ProviderException
	 */
	private void loadData(String url, int type) throws ProviderException {
		// A send failure is held back so the response is still parsed; the send error wins over
		// any parse error.
		ProviderException cause = null;
		setUrl(url);
		try {
			sendRequest(type);
		}catch(ProviderException e){
			cause = e;
		}
		try {
			// XML is checked first, so a content type that contains both substrings is parsed as
			// XML.
			if(getResponseContentType().indexOf("xml") >=0)
				parseXmlData();
			else if(getResponseContentType().indexOf("json") >= 0)
				parseJsonData();
			else
				processResponse(getResponseBody());
		}catch(ProviderException e){
			// A parse exception is rethrown only when sending succeeded; otherwise it is dropped
			// in favour of the send error.
			if(cause == null)
				throw e;
		}
		if(cause != null)
			throw cause;
	}

	/**
	 * Parses the response body into the memory cache.
	 * @throws ProviderException
	 */
	protected void parseXmlData() {
		// This flag picks which cache all the accessors below read from, so it is set before
		// loading.
		useMemory = true;
		memoryCache.clear();
		memoryCache.load(XmlUtils.normalize(getResponseBody()));
		//check for cache key
		if(cacheKey.length() > 0 && memoryCache.containsKey(cacheKey)){
			memoryCache.setTableName(cacheKey); //set the table name to the cache key
			throw new ProviderException(0, memoryCache.getTimestamp());
		}
	}

	/**
	 * Parses the response body into the file cache.
	 * @throws ProviderException
	 */
	private void parseJsonData() {
		// After a JSON load, accessors that only the memory cache supports return empty values.
		useMemory = false;
		fileCache.clear();
		fileCache.load(XmlUtils.normalize(getResponseBody()));
		//check for cache key
		if(cacheKey.length() > 0 && fileCache.hasValue(cacheKey)){
			fileCache.setTableName(cacheKey);
			throw new ProviderException(0, fileCache.getTimestamp());
		}
	}

	/**
	 * Gets a value from the cached table as a string.
	 * @param column The column name
	 */
	public String getCachedValue(String column){
		return useMemory ? memoryCache.getValue(column) : fileCache.getValue(column);
	}

	/**
	 * Checks whether the cache has a value in the given column.
	 * @param column The column name to check
	 * @return A boolean indicating whether the cache has a value
	 */
	public boolean hasValue(String column){
		return useMemory ? memoryCache.hasValue(column) : fileCache.hasValue(column);
	}

	/**
	 * Gets the EOF state of the cache.
	 */
	public boolean isEof(){
		return useMemory ? memoryCache.isEof() : fileCache.isEof();
	}

	/**
	 * Sets whether to cache data.
	 * @param condition A boolean value indicating whether to cache the data.
	 */
	public void setCaching(boolean condition){
		memoryCache.setCaching(condition);
	}

	/**
	 * Gets whether the cache is at its end.
	 */
	public boolean isEnd(){
		return useMemory ? memoryCache.isEnd() : fileCache.isEnd();
	}

	/**
	 * Sets the allowEdit state of the caches.
	 * @param condition A boolean value indicating whether updates are allowed.
	 */
	public void setAllowEdit(boolean condition){
		memoryCache.setAllowEdit(condition);
		fileCache.setAllowEdit(condition);
	}

	public Vector getRows(){
		return useMemory ? memoryCache.getRows() : new Vector();
	}

	/**
	 * Gets the records from the cache.
	 * @return The records.
	 */
	public Vector getRecords(){
		// File-cache records are converted so callers get the same TableInfo element type in both
		// modes.
		if(useMemory)
			return memoryCache.getRecords();
		else{
			Vector v = fileCache.getRecords();
			Vector targetVector = new Vector();
			for(int k=0; k<v.size(); k++){
				CachedRecord record = (CachedRecord)v.get(k);
				// Only the name and values are copied; the other fields are left empty or zero.
				TableInfo targetRec = new TableInfo(null, "", record.getName(), "", "", new Vector(), new Vector(), 0, 0);
				targetRec.setValues(record.getValues());
				targetVector.add(targetRec);
			}
			return targetVector;
		}
	}

	public String getName(){
		return useMemory ? memoryCache.getName() : fileCache.getName();
	}

	public String getKey(){
		return useMemory ? memoryCache.getKey() : "";
	}

	public String getPath(){
		return useMemory ? memoryCache.getPath() : fileCache.getPath();
	}

	public String getType(){
		return useMemory ? memoryCache.getType() : fileCache.getType();
	}

	/**
	 * Sets the table name of the active cache.
	 * @param name The name of the table.
	 */
	public void setTableName(String name) throws ProviderException {
		if(useMemory)
			memoryCache.setTableName(name);
		else
			fileCache.setTableName(name);
	}

	public String getSchema(){
		return useMemory ? memoryCache.getSchema() : "";
	}

	/**
	 * Gets the title of the table.
	 * @return The title of the table as a string.
	 */
	public String getTitle(){
		return useMemory ? memoryCache.getTitle() : fileCache.getTitle();
	}

	/**
	 * Gets the timestamp of the cache.
	 * @return The timestamp of the cache.
	 */
	public String getTimestamp(){
		return useMemory ? memoryCache.getTimestamp() : fileCache.getTimestamp();
	}

	/**
	 * Gets the attributes of the cached table.
	 */
	public Vector getAttributes(){
		return useMemory ? memoryCache.getAttributes() : new Vector();
	}

	/**
	 * Gets the cache key.
	 * @return The cache key.
	 */
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * Sets the cache key.
	 * @param cacheKey The cache key
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	@Override
	public void onErrorCode(int ec, String errorMessage) {
		if(listener != null)
			listener.fireErrorCode(ec, errorMessage);
	}

	@Override
	public void onRowAdded(String status, int count, String id, String info)
	{
		if(listener != null)
			listener.fireRowAdded(status, count, id);
	}

	@Override
	public void onCheckboxes(String id, boolean[] data)
	{
		if(listener != null)
			listener.fireCheckboxes(id, data);
	}

	@Override
	public void onWarning(int ec, String errorMessage) {
		if(listener != null)
			listener.fireWarning(ec, errorMessage);
	}

	@Override
	public void onFieldValue(String fieldName, String fieldValue) {
		// Field values and descriptions are withheld from the listener while an interceptor is
		// installed.
		if(listener != null && eventInterceptor == null)
			listener.fireFieldValue(fieldName, fieldValue);
	}

	@Override
	public void onTableDescribed(String fieldName, String fieldType, String text, String isNullable, String maxLength, boolean keyColumn) {
		if(listener != null && eventInterceptor == null)
			listener.fireTableDescribed(fieldName, fieldType, text, isNullable, maxLength, keyColumn);
	}

	@Override
	public void onInfo(int ec, String message) {
		if(listener != null)
			listener.fireInfo(ec, message);
	}

	@Override
	public void onNamedInt(String name, int data, String info) {
		if(listener != null)
			listener.fireNamedInt(name, data, info);
	}

	public void onBinary(byte[] data) {
		if(listener != null)
			listener.fireBinary(data);
	}

	public void onAlert(String header) {
		if(listener != null)
			listener.fireAlert(header);
	}

	public void onMessage(String messageId, String from, String subject, boolean multipart) {
		if(listener != null)
			listener.fireMessage(messageId, from, subject, multipart);
	}

	public void onHeader(String entityId) {
		if(listener != null)
			listener.fireMessage("", entityId, "", false);
	}

	public void onNotice(String data) {
		if(listener != null)
			listener.fireNotice(data);
	}

	public void onArray(String id, String[] data) {
		if(listener != null)
			listener.fireArray(id, data);
	}

	public void onStatus(String header) {
		if(listener != null)
			listener.fireStatus(header);
	}

	public void onDebug(String data) {
		if(listener != null)
			listener.fireDebug(data);
	}

	public void onSubject(String header) {
		if(listener != null)
			listener.fireSubject(header);
	}

	public void onPair(String fieldName, String fieldValue) {
		if(listener != null)
			listener.firePair(fieldName, fieldValue);
	}

	public void onTaggedMessage(String messageId, String from, String subject, boolean multipart) {
		if(listener != null)
			listener.fireTaggedMessage(messageId, from, subject, multipart);
	}

	public void onText(String message) {
		// Text reuses the tagged-message event, with the message passed in the sender slot.
		if(listener != null)
			listener.fireTaggedMessage("", message, "", false);
	}

	public void onAttribute(String name, String value) {
		if(listener != null)
			listener.fireAttribute(name, value);
	}
}
