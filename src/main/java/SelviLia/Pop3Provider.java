/*
 * Runs POP3 mail operations for a ProviderContext: listing messages page by page, fetching one
 * MIME part of a message, deleting a message and closing pooled sessions. Settings come from
 * context parameters, and results go into the context's row and are committed with writeRow.
 * connect, retrieveMessages, retrieveAttachment and deleteMessage call initConnection, which
 * either creates a PopClient or takes one from a static pool shared by all instances and keyed by
 * getServiceKey. The last three finish in the private disconnect, which closes only unshared
 * clients and then clears the field. Listing flows retrieveMessages → fetchRange → writeMessage
 * and writeHeaders, and writeMessage recurses into nested multipart parts.
 */
package SelviLia;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class Pop3Provider extends ProviderBase implements ClientEventListener {

  /**
   * Pool of clients for all instances; extra clients for the same base key sit under numbered keys
   * such as "srv&110&*&*|1".
   */
  private static Hashtable connections = new Hashtable();
  private PopClient connection;
  private boolean shared;
  /**
   * The lock is the pool table itself, so every instance synchronizes on the same object.
   */
  private Object poolLock = connections;
  /**
   * Set by retrieveMessages and read by writeNextPageIndex; -1 marks the last page, and 0 or -1
   * writes no nextpageindex.
   */
  private int pageIndex = 0;
  /**
   * These are read or set per operation: fetchRange sets the first two, retrievePart sets all
   * five, and writeMessage reads them. The last three start as "" and, once set, keep their values
   * on this instance.
   */
  private boolean includeMessage = false;
  private boolean downloadAttachments = false;
  private String localFile = "";
  private String partFileName = "";
  private String partId = "";

  public Pop3Provider(ProviderContext data) throws ProviderException {
    context = data;
    // The keepalive parameter decides whether clients come from the pool and stay open after each
    // operation, with false given as the default.
    shared = Utils.parseBoolean(context.getParameter("keepalive"), false);
  }

  /**
   * A shared connection is looked up under poolLock; configuration and connect run only when
   * the chosen client is not already connected, so a reused live client keeps its settings.
   */
  private void initConnection() throws ProviderException {
    if (shared) {
      String key = getServiceKey();
      synchronized (poolLock) {
        reuseConnection(key);
      }
    }
    else {
      connection = new PopClient(this);
    }
    if (!connection.isConnected()) {
      configConnection();
      try {
        connection.connect();
      }
      catch (Exception ex) {
        // Any connect failure becomes a provider error carrying the cause's message.
        throw ProviderErrors.create("POP Core",
            "Error while connecting to the POP server {0}", new Object[] {Utils.errorMessage(ex)});
      }
    }
  }

  public void connect() throws ProviderException {
    this.initConnection();
  }

  /**
   * Walks the entries under the service key and its numbered variants; idle ones are disconnected
   * and removed, busy ones are left.
   */
  public String disconnectUser() throws ProviderException {
    String baseKey = getServiceKey();
    String key = baseKey;
    String result = "";
    synchronized (poolLock) {
      int suffix = 1;
      // The walk stops at the first missing key, so entries after a gap in the numbering are not
      // visited. result stays "" when no idle entry was found.
      while (connections.containsKey(key)) {
        PopClient cp = (PopClient) connections.get(key);
        if (cp.isIdle()) {
          cp.setListener(this);
          cp.disconnect();
          connections.remove(key);
          result += "Disconnected: " + cp.getServerName() + " for user: "
              + cp.getUser() + " ";
        }
        // Suffixes are appended to the base key, which ends in "|": the second entry sits under
        // base + "1", the third under base + "2".
        key = baseKey + suffix;
        suffix++;
      }
    }
    return result;
  }

  // Walks the pooled entries stored under the key and its numbered variants.
  private void reuseConnection(String baseKey) {
    String key = baseKey;
    int suffix = 1;
    while (connections.containsKey(key)) {
      PopClient cp = (PopClient) connections.get(key);
      if (cp.isIdle()) {
        // The first idle entry is reused; any further idle entry is disconnected and removed.
        if (connection == null) {
          connection = cp;
          connection.setListener(this);
        }
        else {
          if (cp.isConnected()) {
            cp.disconnect();
          }
          connections.remove(key);
        }
      }
      key = baseKey + suffix;
      suffix++;
    }
    // The loop left key at the first unused name. Example: "k|" and "k|1" are both busy, so the
    // new client is stored as "k|2".
    if (connection == null) {
      createConnection(key);
    }
  }

  /**
   * Called only from reuseConnection while poolLock is held, so the put cannot race with other
   * pool walks.
   */
  private void createConnection(String key) {
    connection = new PopClient(this);
    connections.put(key, connection);
  }

  /**
   * A shared client stays open and in the pool; only this instance's reference is cleared.
   */
  private void disconnect() throws ProviderException {
    if (connection == null) {
      return;
    }
    if (!shared) {
      if (connection.isConnected()) {
        try {
          connection.disconnect();
        }
        catch (Exception ex) {
          throw ProviderErrors.create("POP Core",
              "Error while disconnecting from the POP server {0}",
              new Object[] {Utils.errorMessage(ex)});
        }
      }
    }
    connection = null;
    return;
  }

  /**
   * Joins server, port, email and password with "&", using "*" for each empty one, and ends with
   * "|". Example: server "srv", port "110", no email or password gives "srv&110&*&*|".
   */
  private String getServiceKey() throws ProviderException {
    StringBuffer sb = new StringBuffer();
    if (!Utils.isNullOrEmpty(context.getParameter("server"))) {
      sb.append(context.getParameter("server"));
    }
    else {
      sb.append("*");
    }
    sb.append("&");
    if (!Utils.isNullOrEmpty(context.getParameter("port"))) {
      sb.append(context.getParameter("port"));
    }
    else {
      sb.append("*");
    }
    sb.append("&");
    if (!Utils.isNullOrEmpty(context.getParameter("email"))) {
      sb.append(context.getParameter("email"));
    }
    else {
      sb.append("*");
    }
    sb.append("&");
    if (!Utils.isNullOrEmpty(context.getParameter("password"))) {
      sb.append(context.getParameter("password"));
    }
    else {
      sb.append("*");
    }
    sb.append("|");
    return sb.toString();
  }

  private void configConnection() throws ProviderException {

    // The SSL mode is set before server and port.
    connection.setSslStartMode(getSslMode());
    connection.setMailServer(context.getParameter("server"));
    // The port text goes through NumberUtil.toLong and is cast to int.
    connection.setMailPort((int) NumberUtil.toLong(context.getParameter("port")));
    if (!Utils.isNullOrEmpty(context.getParameter("email"))) {
      connection.setUser(context.getParameter("email"));
    }
    if (!Utils.isNullOrEmpty(context.getParameter("password"))) {
      connection.setPassword(context.getParameter("password"));
    }
    // A missing or non-numeric timeout gives the declared default of 60 seconds.
    int timeout = Utils.parseInt(context.getParameter("timeout"), 60);
    connection.setTimeout(timeout);
    if (!Utils.isNullOrEmpty(context.getParameter("firewall_server"))) {
      connection.resetFirewall();
      connection.setFirewallHost(context.getParameter("firewall_server"));
      // An unrecognised or missing firewall_type leaves the type unset after resetFirewall.
      if ("none".equalsIgnoreCase(context.getParameter("firewall_type"))) {
        connection.setFirewallType(0);
      }
      else if ("tunnel".equalsIgnoreCase(context.getParameter("firewall_type"))) {
        connection.setFirewallType(1);
      }
      else if ("socks4".equalsIgnoreCase(context.getParameter("firewall_type"))) {
        connection.setFirewallType(2);
      }
      else if ("socks5".equalsIgnoreCase(context.getParameter("firewall_type"))) {
        connection.setFirewallType(3);
      }
      if (!Utils.isNullOrEmpty(context.getParameter("firewall_port"))) {
        connection.setFirewallPort((int) NumberUtil.toLong(context.getParameter("firewall_port")));
      }
      if (!Utils.isNullOrEmpty(context.getParameter("firewall_user"))) {
        connection.setFirewallUser(context.getParameter("firewall_user"));
      }
      if (!Utils.isNullOrEmpty(context.getParameter("firewall_password"))) {
        connection.setFirewallPassword(context.getParameter("firewall_password"));
      }
    }
    connection.config("SynchronizeEvents=false");
    connection.config("SSLIncludeCertChain=true");

    // The option is always written, as true or false, so a reused client's earlier setting is
    // replaced whenever configuration runs.
    if (Utils.parseBoolean(context.getParameter("UseManagedSecurityAPI"), false) == true) {
 connection.config("UseManagedSecurityAPI=true");
}
else {
 connection.config("UseManagedSecurityAPI=false");
}


    String recToFile = context.getParameter("recordtofile");
    if (!Utils.isNullOrEmpty(recToFile)) {
      // The path is wrapped in double quotes inside the config string.
      connection.config("RecordToFile=\"" + recToFile + "\"");
    }

  }

  /**
   * Port "995" forces 1, the same as "implicit", whatever sslmode says. Otherwise "explicit" gives
   * 2, "implicit" 1, "none" 3, any other text 0, and a missing sslmode 3; the text comparison
   * ignores case.
   */
  private int getSslMode() throws ProviderException {
    String sslModeSelection = context.getParameter("sslmode");
    String sPort = context.getParameter("port");
    if (sPort != null && !sPort.equals("") && sPort.equals("995")) {
      return 1;
    }
    if (sslModeSelection != null) {
      if (sslModeSelection.toLowerCase().equals("explicit")) {
        return 2;
      }
      else if (sslModeSelection.toLowerCase().equals("implicit")) {
        return 1;
      }
      else if (sslModeSelection.toLowerCase().equals("none")) {
        return 3;
      }
      else {
        return 0;
      }
    }

    return 3;
  }

  public void retrieveMessages() throws ProviderException {
    try {
      initConnection();
    
      // Both default to 0 when missing or not numeric.
      int startId = Utils.parseInt(context.getParameter("startid"), 0);
      int maxItems = Utils.parseInt(context.getParameter("maxitems"), 0);
      // maxItems is capped at startId, so the downward range from startId never goes below 0.
      // Example: startid 5 and maxitems 9 read at most 5 messages.
      if (startId > 0 && maxItems > startId) {
        maxItems = startId;
      }
      // A maxitems of 0 or less means every message, and a larger value is cut to the message
      // count.
      if (maxItems <= 0) {
        maxItems = connection.getMessageCount();
      }
      else {
        if (maxItems > connection.getMessageCount()) {
          maxItems = connection.getMessageCount();
        }
      }
      // Example: 12 messages, startid 0, maxitems 10, itemsperpage 4, no startpageindex: startId
      // becomes 12, pageEnd 4, messages 12 to 9 are read, and nextpageindex is 1.
      int pageStart = 0;
      int pageEnd = 0;
      if (!Utils.isNullOrEmpty(context.getParameter("itemsperpage"))
          && Utils.toInt(context.getParameter("itemsperpage")) > 0) {
        if (!Utils.isNullOrEmpty(context.getParameter("startpageindex"))) {
          pageStart = Utils.toInt(context.getParameter("startpageindex"))
              * Utils.toInt(context.getParameter("itemsperpage"));
          // startId is moved back by pageStart; without startid the pages count from the newest.
          if (startId == 0) {
            startId = connection.getMessageCount();
          }
          startId = startId - pageStart;
          pageIndex = Utils.toInt(context.getParameter("startpageindex")) + 1;
        }
        else {
          if (startId == 0) {
            startId = connection.getMessageCount();
          }
          pageIndex = 1;
        }
        // On the last page pageEnd shrinks to what is left and pageIndex -1 suppresses
        // nextpageindex. Example: 12 messages, maxitems 10, itemsperpage 4, startpageindex 2 give
        // pageStart 8 and startId 4. Then 8 + 4 >= 10, so pageEnd is 2, and fetchRange(4, 2) reads
        // messages 4 and 3.
        if (pageStart + Utils.toInt(context.getParameter("itemsperpage")) >= maxItems) {
          pageEnd = maxItems - pageStart;
          pageIndex = -1;
        }
        else {
          pageEnd = Utils.toInt(context.getParameter("itemsperpage"));
        }
      }
      else {
        if (startId == 0) {
          startId = connection.getMessageCount();
        }
        pageStart = 0;
        pageEnd = maxItems;
        pageIndex = -1;
      }

      // The end bound is exclusive, so exactly pageEnd messages are read, counting down.
      fetchRange(startId, startId - pageEnd);
    }
    catch (Exception ex) {
      // Every failure, a ProviderException included, is wrapped in ProviderOperationException.
      throw new ProviderOperationException(ex);
    }
    finally {
      this.disconnect();
    }

  }

  public void fetchRange(int startPosition, int endPosition) throws ProviderException {
    // Both flags are read again on every call and stored in fields that writeMessage and
    // writeHeaders read.
    includeMessage = Utils.parseBoolean(context.getParameter("IncludeMessage"), false);
    downloadAttachments = Utils.parseBoolean(context.getParameter("DownloadAttachments"), false);
    // startPosition is inclusive and endPosition exclusive; nothing is read when startPosition <=
    // endPosition.
    for (int x = startPosition; x > endPosition; x--) {
      connection.setMessageNumber(x);
      if (includeMessage) {
        // writeMessage needs the full message text, so retrieve is used; without IncludeMessage
        // only the headers are fetched.
        connection.retrieve();
        writeMessage(context.getRow(), x, connection.getMessageHeaders(),
            connection.getMessageText(), "");
        writeHeaders(context.getRow(), x);
      }
      else {
        connection.retrieveHeaders();
        writeHeaders(context.getRow(), x);
      }
      // Every row of the page carries the same nextpageindex, and writeRow commits one row per
      // message.
      writeNextPageIndex(context.getRow());
      context.writeRow();
    }

  }

  public void writeHeaders(DataRow dataRow, int x) throws ProviderException {
    // With uidmode, Id holds the server's message UID; otherwise it holds the message number.
    if (Utils.parseBoolean(context.getParameter("uidmode"), false)) {
      dataRow.set("Id", connection.getMessageUid());
    }
    else {
      dataRow.set("Id", Utils.numberToString(x));
    }
    dataRow.set("Size", Utils.numberToString(connection.getMessageSize()));
    dataRow.set("Subject", connection.getMessageSubject());
    dataRow.set("Date", connection.getMessageDate());
    dataRow.set("From", connection.getMessageFrom());
    dataRow.set("To", connection.getMessageTo());
    dataRow.set("CC", connection.getMessageCc());
    // Raw headers are stored only when the full message was retrieved.
    if (includeMessage) {
      dataRow.set("Headers", connection.getMessageHeaders());
    }
  }

  /**
   * Recursive MIME walk: partPrefix is the dotted prefix of the enclosing part, so part ids look
   * like "1", "2.1" and so on.
   */
  public void writeMessage(DataRow dataRow, int x,
      String mimeHeader, String bodyPart, String partPrefix) throws ProviderException {
    boolean textPicked = false;
    MimeDecoder mmp = new MimeDecoder();
    mmp.setHeaders(mimeHeader);
    mmp.setMessage(bodyPart);
    String attachmentFolder = Utils.valueOrDefault(context.getParameter("AttachmentFolder"), "");
    String emlFolder = Utils.valueOrDefault(context.getParameter("EMLFolder"), "");
    String idpath = "";
    // Backslashes become "/" and a trailing "/" is added, so "C:\mail" becomes "C:/mail/".
    if (attachmentFolder.contains("\\")) {
      attachmentFolder = attachmentFolder.replaceAll("\\\\", "/");
    }
    if (!Utils.isNullOrEmpty(attachmentFolder) && !attachmentFolder.endsWith("/")) {
      attachmentFolder = attachmentFolder + "/";
    }
    if (emlFolder.contains("\\")) {
      emlFolder = emlFolder.replaceAll("\\\\", "/");
    }
    if (!Utils.isNullOrEmpty(emlFolder) && !emlFolder.endsWith("/")) {
      emlFolder = emlFolder + "/";
    }
    // With more than one message in the mailbox, files go into a subfolder named after the message
    // number. Message 7 is then saved as emlFolder + "7/7.eml".
    if (connection.getMessageCount() > 1) {
      idpath = x + "/";
    }
    // Without Overwrite, existing .eml and attachment files are kept.
    boolean overwrite = Utils.parseBoolean(context.getParameter("Overwrite"), false);
    // Only the whole message (not a nested part) is written as the .eml file.
    if (downloadAttachments && !Utils.isNullOrEmpty(emlFolder) && partPrefix.equals("")) {
      if (overwrite
          || !Utils.fileExists(emlFolder + idpath + x + ".eml")) {
        // The headers are written first, then the body to the same path.
        Utils.writeText(context, mimeHeader, emlFolder + idpath + x + ".eml");
        Utils.writeTextFile(context, bodyPart, emlFolder + idpath + x + ".eml", true);
      }
    }
    try {
      mmp.decode();
    }
    catch (MimeException ex) {
      // Error code 282 is not treated as a failure: the part columns are left empty, the raw part
      // text becomes body, and no parts are visited.
      if (ex.getCode() == 282) {
        dataRow.set("part:contenttype#", "");
        dataRow.set("part:filename#", "");
        dataRow.set("part:id#", "");
        dataRow.set("part:size#", "");
        dataRow.set("body", bodyPart);
        return;
      }
      else {
        throw ProviderErrors.create("POP Core",
            "Could not decode MimeMessage for index id: {0} {1}",
            new Object[] {Integer.valueOf(x), Utils.errorMessage(ex)});
      }
    }
    catch (Exception ex) {
      // Any other decode failure stops the operation with an error naming the message number.
      throw ProviderErrors.create("POP Core",
          "Could not decode MimeMessage for index id: {0} {1}",
          new Object[] {Integer.valueOf(x), Utils.errorMessage(ex)});
    }
    // A multipart part is walked recursively with prefix (i + 1) + ".". The second child of the
    // third part therefore gets id "3.2".
    for (int i = 0; i < mmp.getPartCount(); i++) {
      if (mmp.getPartContentType(i).toLowerCase().startsWith("multipart")) {
        this.writeMessage(dataRow, x, mmp.getPartHeaders(i),
            Utils.bytesToString(mmp.getPartData(i)), (i + 1) + ".");
      }
      else {
        String type = mmp.getPartContentType(i);
        // The first unnamed text/plain or text/html part becomes body. The length check also skips
        // it once a nested call has already filled body.
        if (dataRow.valueLength("body") == 0 && mmp.getPartFilename(i).equals("")
            && (type.equalsIgnoreCase("text/plain") || type.equalsIgnoreCase("text/html"))
            && textPicked == false) {
          textPicked = true;
          String typeAttributes = mmp.getPartContentTypeAttr(i).toLowerCase();
          // Example: attributes `charset="utf-8"; format=flowed` give `"utf-8"; format=flowed`
          // after "charset=". Cutting at ";" and removing quotes and spaces leaves utf-8.
          int charsetAt = typeAttributes.indexOf("charset=");
          if (charsetAt == -1) {
            dataRow.set("body", Utils.bytesToString(mmp.getPartData(i)));
          }
          else {
            String charSet = typeAttributes.substring(charsetAt + "charset=".length());
            int endCharSet = charSet.indexOf(';');
            if (endCharSet != -1) {
              charSet = charSet.substring(0, endCharSet);
            }
            charSet = charSet.replaceAll("\"", "").trim();
            dataRow.set("body", Utils.decodeText(mmp.getPartData(i), charSet));
          }
        }
        else if (!Utils.isNullOrEmpty(mmp.getPartFilename(i)) && downloadAttachments) {
          // The attachment path is built from the filename in the message. It is written only if
          // its canonical form stays under the folder, and only if the file is missing or
          // Overwrite is set.
          if (!Utils.isNullOrEmpty(attachmentFolder)) {
            String attachmentPath = attachmentFolder + idpath
                + mmp.getPartFilename(i);
            if (isInsideFolder(attachmentFolder, attachmentPath)
                && (overwrite || !Utils.fileExists(attachmentPath))) {
              Utils.writeBytes(context, mmp.getPartData(i),
                  attachmentPath);
            }
            // This note is set even when the file was not written.
            dataRow.set("AttachmentData", "Saved to: "
                + attachmentFolder);
          }
          else if (Utils.isNullOrEmpty(attachmentFolder)) {
            // With no folder given, the part data goes into the row as Base64 text.
            dataRow.set("AttachmentData#", Utils.encodeBase64(mmp.getPartData(i)));
          }
        }
        // A non-matching part hits continue, which skips its part: columns. The body choice and
        // attachment saving above have already run for it.
        if (!Utils.isNullOrEmpty(partId)) {
          if (!partId.equals(partPrefix + (i + 1))) {
            continue;
          }
          else {
            // With localfile set, the bytes go to that file and content holds its path; otherwise
            // content holds the part as text.
            if (!Utils.isNullOrEmpty(localFile)) {
              Utils.writeBytes(context, mmp.getPartData(i), localFile);
              dataRow.set("content", localFile);
            }
            else {
              dataRow.set("content", Utils.bytesToString(mmp.getPartData(i)));
            }
          }
        }
        else if (!Utils.isNullOrEmpty(partFileName)) {
          // Filenames are compared exactly, case included, and a missing filename counts as "".
          if (!partFileName.equals(Utils.valueOrDefault(mmp.getPartFilename(i),
              ""))) {
            continue;
          }
          else {
            if (!Utils.isNullOrEmpty(localFile)) {
              Utils.writeBytes(context, mmp.getPartData(i), localFile);
              dataRow.set("content", localFile);
            }
            else {
              dataRow.set("content", Utils.bytesToString(mmp.getPartData(i)));
            }
          }
        }
        dataRow.set("part:contenttype#", Utils.valueOrDefault(mmp.getPartContentType(i), ""));
        dataRow.set("part:filename#", Utils.valueOrDefault(mmp.getPartFilename(i), ""));
        dataRow.set("part:id#", partPrefix + (i + 1));
        dataRow.set("part:size#", Utils.numberToString(mmp.getPartSize(i)));
      }
    }
    // When no text part was picked, here or in a nested part, body holds the whole undecoded part
    // text.
    if (textPicked == false && dataRow.valueLength("body") == 0) {
      dataRow.set("body", bodyPart);
    }
  }

  /**
   * Compares canonical paths, with a separator added to the base, so "/data/att2/x" is not taken
   * as inside "/data/att". An IOException answers false, so nothing is written.
   */
  private static boolean isInsideFolder(String folder, String path) {
    try {
      String base = new File(folder).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return target.startsWith(base);
    }
    catch (IOException ex) {
      return false;
    }
  }

  public void retrieveAttachment() throws ProviderException {
    this.initConnection();
    try {
      retrievePart();
    }
    finally {
      this.disconnect();
    }
  }

  private void retrievePart() throws ProviderException {
    // id is required, plus either partid or partfilename; partid wins when both are given.
    if (Utils.isNullOrEmpty(context.getParameter("id"))) {
      throw ProviderErrors.create("POP Core", "Id must be specified.", new Object[0]);
    }
    if (Utils.isNullOrEmpty(context.getParameter("partid"))
        && Utils.isNullOrEmpty(context.getParameter("partfilename"))) {
      throw ProviderErrors.create("POP Core",
          "PartId or PartFileName must be specified.", new Object[0]);
    }
    if (!Utils.isNullOrEmpty(context.getParameter("partid"))) {
      partId = context.getParameter("partid");
    }
    else if (!Utils.isNullOrEmpty(context.getParameter("partfilename"))) {
      partFileName = context.getParameter("partfilename");
    }
    if (!Utils.isNullOrEmpty(context.getParameter("localfile"))) {
      localFile = context.getParameter("localfile");
    }
    // Turning this off stops writeMessage from saving the .eml and attachment files, so only the
    // requested part is written.
    downloadAttachments = false;
    int idNumber = Utils.toInt(context.getParameter("id"));
    connection.setMessageNumber(idNumber);
    connection.retrieve();
    writeMessage(context.getRow(), idNumber,
        connection.getMessageHeaders(), connection.getMessageText(), "");
    // content is set only when a part matched, so a null here means nothing was found and no row
    // is written.
    if (context.getRow().get("content") == null) {
      throw ProviderErrors.create("POP Core",
          "The requested attachment part or file could not be found.", new Object[0]);
    }
    context.writeRow();
  }

  /**
   * Only a positive pageIndex is written, so the last page and the unpaged case add no column.
   */
  public void writeNextPageIndex(DataRow dataRow) throws ProviderException {
    if (pageIndex > 0) {
      dataRow.set("nextpageindex", Utils.numberToString(pageIndex));
    }
  }

  public void deleteMessage() throws ProviderException {
    try {
      this.initConnection();
      // The Id parameter is taken as the message number.
      connection.setMessageNumber(Utils.toInt(context.getParameter("Id")));
      connection.delete();
      // Ending the session, a kept one too (it reconnects on its next use), removes the message now.
      connection.disconnect();
    }
    catch (Exception ex) {
      throw ProviderErrors.create("POP Core",
          "Error deleting POP message. {0}", new Object[] {Utils.errorMessage(ex)});
    }
    finally {
      this.disconnect();
    }
  }

  /**
   * PopClient events sent to this listener are accepted and ignored, as are the two callbacks
   * below.
   */
  public void onEvent(int eventID, String param, int len) {
  }

  public void onData(int type, long content, int contentType,
      byte[] param, boolean isTrunc) {
  }

  @Override
  public void onSetting(String name, String value) {
  }

}
