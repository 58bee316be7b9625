/*
 * Registers itself with DriverManager when the class loads and turns jdbc:rssbus:email,
 * jdbc:cdata:email and jdbc:email URLs into connections. connect strips the matched prefix plus
 * one separator character and fills a TableHandle with a default for every known setting, taken
 * from the caller's Properties with keys matched without spaces or case. It then layers on the
 * name=value pairs parsed from the rest of the URL, initializes the handle and passes it to
 * TableBuilder. getPropertyInfo uses the same parsing and defaults but only reports the merged
 * values, sorted by lowercase name.
 */
package cdata.jdbc.email;

import SelviLia.ConnectionStringParser;
import SelviLia.DriverSQLException;
import SelviLia.LicenseManager;
import SelviLia.Localization;
import SelviLia.TableBuilder;
import SelviLia.TableHandle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for email
 */
public class EmailDriver implements Driver {
  /**
   * All three prefixes are compared against lowercased URLs, so each must itself stay lowercase or
   * it would never match.
   */
  private static final String rssbusUrlPrefix = "jdbc:rssbus:email";
  private static final String cdataUrlPrefix = "jdbc:cdata:email";
  private static final String emailUrlPrefix = "jdbc:email";
  
  /**
   * Register driver
   */
  static {
    // Runs once when the class is loaded: the language is set first, then a fresh instance is
    // registered with DriverManager.
    Localization.setLanguage("en");
    try {
      // A registration failure is swallowed, so loading the class does not fail because of it.
      DriverManager.registerDriver(new EmailDriver());
    } catch (Exception e) {
      // do nothing
    }
  }
  
  public static String getRTK() {
    //returns the machine key, or an empty string if it cannot be read
    String rtk = null;
    try {
      // The instance is created only so its class can be passed to checkMachineKey; a null result
      // or any exception ends in the empty string, so callers never get null.
      EmailDriver driver = new EmailDriver();
      rtk = LicenseManager.checkMachineKey(13, driver.getClass(), new int[1]);
    } catch (Exception e) {
      // do nothing
    }
    if (rtk == null) rtk = "";
    return rtk;
  }

  @Override
  public boolean acceptsURL(String sURL) throws SQLException {
    String lowerUrl = sURL.toLowerCase();
    // accept the jdbc:rssbus and jdbc:cdata prefixes,
    // and jdbc:email when it is not followed by :// or :\
    return sURL != null && 
      (lowerUrl.startsWith(rssbusUrlPrefix) || lowerUrl.startsWith(cdataUrlPrefix) ||
       (lowerUrl.startsWith(emailUrlPrefix) && !lowerUrl.startsWith(emailUrlPrefix + ":\\") && !lowerUrl.startsWith(emailUrlPrefix + "://")));
  }

  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Connect to a DB
   * @param sURL the connection string
   * @return null if invalid, a connection otherwise
   * @throws DriverSQLException on all exceptions
   */
  public Connection connect(String sURL) throws SQLException {
    // Passes an empty Properties, so each setting takes its built-in default unless the URL
    // supplies it.
    return connect(sURL, new Properties());
  }
  
  /**
   * Connect to a DB
   * @param sURL the connection string
   * @param properties driver properties
   * @return null if invalid, a connection otherwise
   * @throws DriverSQLException on all exceptions
   */
  public Connection connect(String sURL, Properties properties) throws SQLException {
    // no support
    if ( ! acceptsURL(sURL) ) return null;
    
    // Prefixes are tried in the order rssbus, email, cdata, and substring skips the prefix plus
    // one separator character: for jdbc:cdata:email:User=a the prefix is 16 characters long, so
    // substring(17) gives User=a. A bare prefix fails the length test and leaves connStr empty.
    String connStr = "";
    if (sURL.toLowerCase().startsWith(rssbusUrlPrefix) && sURL.length() > rssbusUrlPrefix.length())
      connStr = sURL.substring(rssbusUrlPrefix.length() + 1);
    else if (sURL.toLowerCase().startsWith(emailUrlPrefix) && sURL.length() > emailUrlPrefix.length())
        connStr = sURL.substring(emailUrlPrefix.length() + 1);
    else if (sURL.toLowerCase().startsWith(cdataUrlPrefix) && sURL.length() > cdataUrlPrefix.length())
      connStr = sURL.substring(cdataUrlPrefix.length() + 1);
    // get the connection handle for this connection
    TableHandle hTable = null;
    try {
      // A failure here is rethrown as DriverSQLException carrying only the message, not the
      // original exception type.
      hTable = new TableHandle("JDBC Driver");
    } catch (Exception e) {
      throw new DriverSQLException(e.getMessage());
    }
    
    //make a new Properties object with keys in lowercase
    Properties lowerProps = lowerKeys(properties);
    
    try {
      // The handle keeps the full URL, not the stripped connection string.
      hTable.url = sURL;
      
      // These lookups use lowercase names because lowerKeys has already stripped spaces and case
      // from the caller's keys; a non-String value in Properties makes getProperty fall back to
      // the default shown.
      hTable.setProperty("AutoCache", lowerProps.getProperty("autocache", "false"));
hTable.setProperty("CacheConnection", lowerProps.getProperty("cacheconnection", ""));
hTable.setProperty("CacheDriver", lowerProps.getProperty("cachedriver", ""));
hTable.setProperty("CacheLocation", lowerProps.getProperty("cachelocation", ""));
hTable.setProperty("CacheMetadata", lowerProps.getProperty("cachemetadata", "false"));
hTable.setProperty("EmailService", lowerProps.getProperty("emailservice", "Other"));
hTable.setProperty("FirewallPassword", lowerProps.getProperty("firewallpassword", ""));
hTable.setProperty("FirewallPort", lowerProps.getProperty("firewallport", ""));
hTable.setProperty("FirewallServer", lowerProps.getProperty("firewallserver", ""));
hTable.setProperty("FirewallType", lowerProps.getProperty("firewalltype", "NONE"));
hTable.setProperty("FirewallUser", lowerProps.getProperty("firewalluser", ""));
hTable.setProperty("KeepAlive", lowerProps.getProperty("keepalive", "TRUE"));
hTable.setProperty("ListMailboxes", lowerProps.getProperty("listmailboxes", "All"));
hTable.setProperty("Location", lowerProps.getProperty("location", ""));
hTable.setProperty("Logfile", lowerProps.getProperty("logfile", ""));
hTable.setProperty("MaxLogFileSize", lowerProps.getProperty("maxlogfilesize", ""));
hTable.setProperty("Offline", lowerProps.getProperty("offline", "false"));
hTable.setProperty("Other", lowerProps.getProperty("other", ""));
hTable.setProperty("Password", lowerProps.getProperty("password", ""));
hTable.setProperty("Port", lowerProps.getProperty("port", ""));
hTable.setProperty("Protocol", lowerProps.getProperty("protocol", "IMAP"));
hTable.setProperty("ProxyAuthScheme", lowerProps.getProperty("proxyauthscheme", ""));
hTable.setProperty("ProxyAutoDetect", lowerProps.getProperty("proxyautodetect", "True"));
hTable.setProperty("ProxyPassword", lowerProps.getProperty("proxypassword", ""));
hTable.setProperty("ProxyPort", lowerProps.getProperty("proxyport", ""));
hTable.setProperty("ProxyServer", lowerProps.getProperty("proxyserver", ""));
hTable.setProperty("ProxySSLType", lowerProps.getProperty("proxyssltype", ""));
hTable.setProperty("ProxyUser", lowerProps.getProperty("proxyuser", ""));
hTable.setProperty("PseudoColumns", lowerProps.getProperty("pseudocolumns", ""));
hTable.setProperty("QueryCache", lowerProps.getProperty("querycache", ""));
hTable.setProperty("Readonly", lowerProps.getProperty("readonly", "false"));
hTable.setProperty("RTK", lowerProps.getProperty("rtk", ""));
hTable.setProperty("Server", lowerProps.getProperty("server", ""));
hTable.setProperty("SMTPPort", lowerProps.getProperty("smtpport", "25"));
hTable.setProperty("SMTPServer", lowerProps.getProperty("smtpserver", ""));
hTable.setProperty("SSLCert", lowerProps.getProperty("sslcert", ""));
hTable.setProperty("Tables", lowerProps.getProperty("tables", ""));
hTable.setProperty("Timeout", lowerProps.getProperty("timeout", "60"));
hTable.setProperty("UIDMode", lowerProps.getProperty("uidmode", "false"));
hTable.setProperty("User", lowerProps.getProperty("user", ""));
hTable.setProperty("Verbosity", lowerProps.getProperty("verbosity", "1"));

      // URL pairs are applied after the Properties values, so for a name given in both the handle
      // receives the URL value last. Names here only lose their spaces, not their case, so Cache
      // Location arrives as CacheLocation.
      Hashtable<String, String> connectionStringProps = ConnectionStringParser.parse(connStr);
      
      for (Enumeration<String> e = connectionStringProps.keys(); e.hasMoreElements();) {
      	//normalize names and values in the hashtable
        String name = e.nextElement();
        String val = connectionStringProps.get(name);
        val = val.trim();
        //put it into hTable
        hTable.setProperty(name.replace(" ", ""), val);
      }
      // initialize runs only once every default and URL value is set; a failure there or in
      // createConnection is rethrown as DriverSQLException with the message only.
      hTable.initialize();

      return TableBuilder.createConnection(hTable);
    }
    catch(Exception e) {
      throw new DriverSQLException(e.getMessage());
    }
  }

  /**
   * Both version numbers are reported as 0.
   */
  public int getMajorVersion() {
    return 0;
  }

  public int getMinorVersion() {
    return 0;
  }
  
  /**
   * The properties with keys that lose their spaces and are lowercased, so "Cache Location" and
   * "cachelocation" both match the lookups. If two keys normalize to the same name, the one the
   * iterator reaches last wins.
   */
  private static Properties lowerKeys(Properties properties) {
    Properties lowerProps = new Properties();
    for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
      // The cast expects String keys, and any other key type throws ClassCastException. Each value
      // is put under its normalized key unchanged.
      String name = (String)it.next();
      lowerProps.put(name.replace(" ", "").toLowerCase(), properties.get(name));
    }
    return lowerProps;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    //if no info is passed, use empty properties
    if (info == null) {
      // Replacing null lets every lookup below run without null checks; the keys are then
      // normalized the same way as in connect.
      info = new Properties();
    }
    info = lowerKeys(info);

    // Prefix stripping works exactly as in connect, in the same order.
    String connStr = "";
    if (url.toLowerCase().startsWith(rssbusUrlPrefix) && url.length() > rssbusUrlPrefix.length())
      connStr = url.substring(rssbusUrlPrefix.length() + 1);
    else if (url.toLowerCase().startsWith(emailUrlPrefix) && url.length() > emailUrlPrefix.length())
        connStr = url.substring(emailUrlPrefix.length() + 1);
    else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length())
      connStr = url.substring(cdataUrlPrefix.length() + 1);
    
    // The table starts empty, so a URL without a known prefix reports only the defaults.
    Hashtable<String, String> htProperties = new Hashtable<String, String>();
    
    // Like the extraction above, this test is not case sensitive.
    if (url != null && (url.toLowerCase().startsWith(emailUrlPrefix) || url.toLowerCase().startsWith(rssbusUrlPrefix) || url.toLowerCase().startsWith(cdataUrlPrefix))) {
      try {
        htProperties = ConnectionStringParser.parse(connStr);
      } catch (Exception e) {
        // Parser failures are wrapped in DriverSQLException with the message only.
        throw new DriverSQLException(e.getMessage());
      }
    } 
    
    //normalize property names 
    Hashtable<String, String> normalizedProps = new Hashtable<String, String>();
    for (Enumeration<String> e = htProperties.keys(); e.hasMoreElements();) {
      String name = e.nextElement();
      String val = htProperties.get(name);
      val = val.trim();
      // Spaces are removed and names lowercased, so "User=x" in the URL keeps the lowercase "user"
      // default below from being added.
      normalizedProps.put(name.replace(" ", "").toLowerCase(), val);
    }

    //set defaults for properties missing from the connection string
    String name = "";
    // name and val are reused by every block below, and each lookup goes through
    // name.toLowerCase().
    String val = "";
    

// Each block adds a name only when the URL did not supply it, taking the value from info or else
// the built-in default, so the URL wins over info and info wins over the default. For example,
// info user=bob with URL User=alice reports alice, and with no User in the URL it reports bob.
// These defaults match the ones in connect, so the two lists must change together.
name = "AutoCache";
val = info.getProperty("autocache", "false");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "CacheConnection";
val = info.getProperty("cacheconnection", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "CacheDriver";
val = info.getProperty("cachedriver", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "CacheLocation";
val = info.getProperty("cachelocation", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "CacheMetadata";
val = info.getProperty("cachemetadata", "false");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "EmailService";
val = info.getProperty("emailservice", "Other");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "FirewallPassword";
val = info.getProperty("firewallpassword", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "FirewallPort";
val = info.getProperty("firewallport", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "FirewallServer";
val = info.getProperty("firewallserver", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "FirewallType";
val = info.getProperty("firewalltype", "NONE");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "FirewallUser";
val = info.getProperty("firewalluser", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "KeepAlive";
val = info.getProperty("keepalive", "TRUE");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ListMailboxes";
val = info.getProperty("listmailboxes", "All");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Location";
val = info.getProperty("location", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Logfile";
val = info.getProperty("logfile", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "MaxLogFileSize";
val = info.getProperty("maxlogfilesize", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Offline";
val = info.getProperty("offline", "false");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Other";
val = info.getProperty("other", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Password";
val = info.getProperty("password", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Port";
val = info.getProperty("port", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Protocol";
val = info.getProperty("protocol", "IMAP");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxyAuthScheme";
val = info.getProperty("proxyauthscheme", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxyAutoDetect";
val = info.getProperty("proxyautodetect", "True");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxyPassword";
val = info.getProperty("proxypassword", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxyPort";
val = info.getProperty("proxyport", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxyServer";
val = info.getProperty("proxyserver", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxySSLType";
val = info.getProperty("proxyssltype", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "ProxyUser";
val = info.getProperty("proxyuser", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "PseudoColumns";
val = info.getProperty("pseudocolumns", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "QueryCache";
val = info.getProperty("querycache", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Readonly";
val = info.getProperty("readonly", "false");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "RTK";
val = info.getProperty("rtk", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Server";
val = info.getProperty("server", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "SMTPPort";
val = info.getProperty("smtpport", "25");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "SMTPServer";
val = info.getProperty("smtpserver", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "SSLCert";
val = info.getProperty("sslcert", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Tables";
val = info.getProperty("tables", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Timeout";
val = info.getProperty("timeout", "60");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "UIDMode";
val = info.getProperty("uidmode", "false");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "User";
val = info.getProperty("user", "");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

name = "Verbosity";
val = info.getProperty("verbosity", "1");{
  if (!normalizedProps.containsKey(name.toLowerCase())) {
    normalizedProps.put(name.toLowerCase(), val);
  }
}

    //make a list of all the property names and sort it so the order is predictable
    List<String> propertyNames = new ArrayList<String>();
    // Names are lowercased before sorting.
    for (Enumeration<String> e = normalizedProps.keys(); e.hasMoreElements();) {
      propertyNames.add(e.nextElement().toLowerCase());
    }
    // Sorting gives a fixed order whatever the Hashtable iteration order, such as autocache before
    // cacheconnection; URL names that have no default are included as well.
    Collections.sort(propertyNames);
    
    //create propert info objects for each in the hashtable
    List<DriverPropertyInfo> pinfo = new ArrayList<DriverPropertyInfo>();
    
    for (int i = 0; i < propertyNames.size(); i++) {
      String propName = propertyNames.get(i);
      // The value is read with the lowercase name before any trailing space is appended, so the
      // lookup still matches.
      String propValue = normalizedProps.get(propName);
      //user and password get a trailing space
      if (propName.equalsIgnoreCase("user"))
          propName += " ";
          else if (propName.equalsIgnoreCase("password"))
          propName += " ";
      pinfo.add(createPropertyInfo(propName, propValue));
    }
    
    //return property info object array
    return pinfo.toArray(new DriverPropertyInfo[0]);
  }
  
  /**
   * Create a property info object with given name and value
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value) {
    // DriverPropertyInfo leaves required false and description and choices null; the value is
    // assigned after construction.
    DriverPropertyInfo pi = new DriverPropertyInfo(name, null);
    pi.value = value;
    return pi;
  }

  /**
   * The driver does not log through java.util.logging.
   */
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("The driver does not use java.util.logging.");
  }
}
