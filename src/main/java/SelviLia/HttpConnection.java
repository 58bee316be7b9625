package SelviLia;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * An HTTP connection: sends a request of a given type to its URL and keeps the answer's body and
 * content type. Request types: 1 XML, 2 JSON, 4 reset (no transfer), 5 the attached file posted.
 */
public class HttpConnection {
	/** The settings in force (e.g. CacheFolder); setDefaults resets them. */
	protected Properties options = new Properties();
	/** The settings given at construction. */
	protected Properties defaults = new Properties();
	/** While set, field values and table descriptions are withheld from the listener. */
	protected EventSink eventInterceptor;
	private String url = "";
	private String from = "";
	private String attachedFile = "";
	private String contentType = "";
	/**
	 * -1 is the default, which posts the whole file.
	 */
	private long contentLength = -1;
	private String responseBody = "";
	private String responseContentType = "";

	/**
	 * @param listener kept by the subclass that forwards events
	 * @param options a Map of settings, the defaults
	 */
	public HttpConnection(Object listener, Object options) {
		// Anything but a Map is ignored. listener is not kept here, and options stays empty until
		// setDefaults is called.
		if(options instanceof Map)
			defaults.putAll((Map)options);
	}

	public void setDefaults(Properties defaults) {
		// Replaces every earlier setting rather than merging with it.
		options.clear();
		options.putAll(defaults);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The From header sent with each request. */
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/** The file posted as the body of a type 5 request. */
	public String getAttachedFile() {
		return attachedFile;
	}

	public void setAttachedFile(String attachedFile) {
		this.attachedFile = attachedFile;
	}

	/** The content type of the posted file. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** How many bytes of the attached file are posted; -1 posts all of it. */
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	/**
	 * Sends the request; the answer is kept even when the server reports an error (status 400 or
	 * more), which is thrown with the status as its code.
	 */
	protected void sendRequest(int type) throws ProviderException {
		// Both are cleared first, so a failed request never leaves the previous answer behind.
		responseBody = "";
		responseContentType = "";
		// Type 4 sends nothing and only forgets the content type of the posted file.
		if(type == 4) {
			contentType = "";
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
			// Type 5 and any other type accept every content type.
			c.setRequestProperty("Accept", type == 1 ? "text/xml, application/xml" : type == 2 ? "application/json" : "*/*");
			if(from.length() > 0)
				c.setRequestProperty("From", from);
			// setDoOutput makes HttpURLConnection send a POST; every other type is a GET with no
			// body.
			if(type == 5) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				try(InputStream in = new FileInputStream(attachedFile); OutputStream out = c.getOutputStream()) {
					// The body is held in memory whole. A file shorter than contentLength sends
					// only what it has.
					out.write(contentLength < 0 ? in.readAllBytes() : in.readNBytes((int)contentLength));
				}
			}
			int code = c.getResponseCode();
			// Error statuses are read from the error stream, which can be null; the body then
			// stays empty.
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			if(c.getContentType() != null)
				responseContentType = c.getContentType();
			int i = responseContentType.toLowerCase().indexOf("charset=");
			// "text/xml; charset=\"ISO-8859-1\"" gives ISO-8859-1; with no charset, UTF-8 is used.
			Charset charset = i < 0 ? StandardCharsets.UTF_8 : Charset.forName(responseContentType.substring(i + 8).split("[;\\s]")[0].replace("\"", ""));
			if(in != null)
				try(in) {
					responseBody = new String(in.readAllBytes(), charset);
				}
			// This is thrown only after the body is kept, so callers can show the server's error
			// text.
			if(code >= 400)
				throw new ProviderException(code, code + " " + c.getResponseMessage());
		} catch(IOException e) {
			throw new ProviderException(e);
		}
	}

	/** Handles an answer that is neither XML nor JSON: only an empty one is accepted. */
	protected void processResponse(String body) throws ProviderException {
		// An empty body counts as success.
		if(body.length() > 0)
			throw new ProviderException(202, "Unexpected response of type " + responseContentType);
	}

	/** Gets or sets a property that a subclass does not handle: there are none here. */
	protected String getProperty(PropertyRequest p) throws ProviderException {
		throw new ProviderException(201, "Unknown property: " + p.getName());
	}

	/** Drops the last answer. */
	public void closeCaches(boolean offline) {
		responseBody = "";
		responseContentType = "";
	}

	public void loadXml(String url) throws ProviderException {
		setUrl(url);
		sendRequest(1);
	}

	public void loadJson(String url) throws ProviderException {
		setUrl(url);
		sendRequest(2);
	}

	public void loadAttachment(String url) throws ProviderException {
		setUrl(url);
		sendRequest(5);
	}
}
