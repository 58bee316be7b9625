package SelviLia;

import java.util.Properties;

/**
 * The firewall a connection goes through. Type: 0 none, 1 TUNNEL (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5.
 */
public class FirewallSettings
{
    /**
     * The defaults are no firewall, an empty host and empty credentials.
     */
    private int type = 0;
    private String host = "";
    private int port = 0;
    private String user = "";
    private String password = "";

    public int getType () { return type; }
    public void setType ( int type ) { this.type = type; }

    public String getHost () { return host; }
    public void setHost ( String host ) { this.host = host; }

    /** The port; 0 takes the type's usual port (80 for TUNNEL, 1080 for SOCKS). */
    public int getPort () { return port; }
    public void setPort ( int port ) { this.port = port; }

    public String getUser () { return user; }
    public void setUser ( String user ) { this.user = user; }

    public String getPassword () { return password; }
    public void setPassword ( String password ) { this.password = password; }

    /**
     * Puts the firewall into the properties of a mail session under prefix (e.g. "mail.smtp."):
     * TUNNEL as an HTTP proxy, SOCKS4 and SOCKS5 through Java's SOCKS support. No host, no firewall.
     */
    public void addTo ( Properties props, String prefix )
    {
        // Type 0 or an empty host leaves props untouched.
        if (type == 0 || StringUtil.isEmpty(host))
            return;
        // With the prefix "mail.imap.", TUNNEL sets mail.imap.proxy.host and SOCKS sets
        // mail.imap.socks.host.
        String keyPrefix = prefix + (type == 1 ? "proxy." : "socks.");
        props.put(keyPrefix + "host", host);
        if (port > 0)
            props.put(keyPrefix + "port", "" + port);
        // Credentials go only to the HTTP proxy; SOCKS gets the host and port alone.
        if (type == 1 && !StringUtil.isEmpty(user)) {
            props.put(keyPrefix + "user", user);
            // A null password is passed as "".
            props.put(keyPrefix + "password", StringUtil.ifNull(password, ""));
        }
    }
}
