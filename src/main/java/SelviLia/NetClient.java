/*
 * Wraps a NetClientCore and exposes its settings and actions as plain methods. Each setter and
 * action catches the ValidationException the core raises and rethrows it wrapped in a
 * MimeException, which callers need not declare. The same instance is handed to the core twice in
 * the constructor, and it implements NetClientEvents by forwarding each callback to an optional
 * NetClientListener. Firewall values are held in a settings object obtained from the core through
 * getFirewall; resetFirewall swaps that object for a new one. The array-taking setters for data,
 * end-of-line bytes and payload pass the core a copy of the caller's array rather than the array
 * itself.
 */
package SelviLia;

public class NetClient implements NetClientEvents
{
    /**
     * Created in the constructor and used by every member; dispose is the only member that checks
     * it for null.
     */
    private NetClientCore client = null;
    /**
     * Optional receiver of forwarded events; while it is null, every event is dropped without
     * error.
     */
    private NetClientListener listener = null;

    public NetClient ()
    {
        // Delegates with a null listener, so events are dropped until setListener supplies one.
        this(null);
    }

    public NetClient ( NetClientListener listener )
    {
        this.listener = listener;

        try
        {
            client = new NetClientCore(this, this);
            // initializing stays true while the defaults below are applied. It is cleared after
            // the try block even when one of these setters throws, because the catch swallows the
            // exception and execution continues to the reset.
            client.initializing = true;
            client.setBlocking(false);
            client.setKeepAlive(false);
            client.setLinger(true);
            client.setLocalPort(0);
            client.setRemoteHost("");
            client.setTimeout(0);
            client.setSingleLineMode(false);
        }
        catch (ValidationException eInternal)
        {
            // Ignored: the defaults are fixed values.
        }
        client.initializing = false;
    }
    /**
     * May be called at any time; events arriving afterwards go to the new listener, and passing
     * null stops forwarding.
     */
    public void setListener ( NetClientListener listener )
    {
        this.listener = listener;
    }

    /**
     * Every getter reads the core directly and has no try block; only the setters and actions wrap
     * ValidationException.
     */
    public boolean isAcceptData () { return client.isAcceptData(); }
    public void setAcceptData ( boolean acceptData )
    {
        try
        {
            client.setAcceptData(acceptData);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public int getBytesToSend () { return client.getBytesToSend(); }
    public void setBytesToSend ( int bytesToSend )
    {
        try
        {
            client.setBytesToSend(bytesToSend);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public boolean isConnected () { return client.isConnected(); }
    public void setConnected ( boolean connected )
    {
        try
        {
            client.setConnected(connected);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Gives the core a clone, so later changes to the caller's array do not alter the data queued
     * for sending; null is passed on as null.
     */
    public void setDataToSend ( byte[] data )
    {
        try
        {
            client.setDataToSend((data != null) ? data.clone() : null);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Unlike the single-argument form, this overload hands the range selection and copying to
     * ByteArrays.copyRange over offset and length.
     */
    public void setDataToSend ( byte[] data,
                                int offset,
                                int length )
    {
        try
        {
            client.setDataToSend(ByteArrays.copyRange(data, offset, length));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Encodes with String.getBytes(), which uses the platform default charset. A null string
     * throws NullPointerException before the core is reached, and that exception is not wrapped.
     */
    public void setDataToSend ( String data )
    {
        try
        {
            client.setDataToSend(data.getBytes( ));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void setReceiveBufferSize ( int size )
    {
        try
        {
            client.setReceiveBufferSize(size);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void setSendBufferSize ( int size )
    {
        try
        {
            client.setSendBufferSize(size);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Follows the same copying rule as setDataToSend: the core receives a clone of the array, or
     * null.
     */
    public void setEol ( byte[] eol )
    {
        try
        {
            client.setEol((eol != null) ? eol.clone() : null);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void setEol ( byte[] eol,
                         int offset,
                         int length )
    {
        try
        {
            client.setEol(ByteArrays.copyRange(eol, offset, length));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * As with setDataToSend(String), this uses the platform default charset, and a null argument
     * fails with an unwrapped NullPointerException.
     */
    public void setEol ( String eol )
    {
        try
        {
            client.setEol(eol.getBytes( ));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Replaces the core's firewall settings with a new FirewallSettings, discarding any host,
     * port, user, password and type set earlier. The firewall setters below then act on this new
     * object.
     */
    public void resetFirewall ( )
    {
        try
        {
            client.setFirewall((new FirewallSettings( )));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Reads the numeric type from whichever firewall object the core holds at the time of the
     * call; getFirewallTypeName maps that number to a name.
     */
    public int getFirewallType () { return client.getFirewall( ).getType(); }
    /**
     * Maps 0 to NONE, 1 to TUNNEL, 2 to SOCKS4 and 3 to SOCKS5. Any other value, for example 7,
     * raises a ValidationException, which the catch below turns into a MimeException.
     */
    public String getFirewallTypeName ()
    {
        try
        {
            int type = getFirewallType( );
            switch(type)
            {
                case 0: return "NONE";
                case 1: return "TUNNEL";
                case 2: return "SOCKS4";
                case 3: return "SOCKS5";
                default: throw new ValidationException("The Enum value '" + type + "' is invalid.");
            }
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Passes the number to the firewall object unchanged and does no range check of its own.
     */
    public void setFirewallType ( int type )
    {
        try
        {
            client.getFirewall( ).setType(type);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Matches the four names without regard to case, so both 'socks5' and 'SOCKS5' select 3. Null
     * and unknown names raise ValidationException, which is wrapped below. setFirewallType already
     * wraps its own failures, so the MimeException it throws passes through this catch untouched.
     */
    public void setFirewallTypeName ( String name )
    {
        try
        {
            if(name == null)
            {
               throw new ValidationException("The Enum string value can't be null.");
            }
            else if(name.equalsIgnoreCase("NONE"))
            {
               setFirewallType(0);
            }
            else if(name.equalsIgnoreCase("TUNNEL"))
            {
               setFirewallType(1);
            }
            else if(name.equalsIgnoreCase("SOCKS4"))
            {
               setFirewallType(2);
            }
            else if(name.equalsIgnoreCase("SOCKS5"))
            {
               setFirewallType(3);
            }
            else
            {
                throw new ValidationException("The Enum string value '" + name + "' is invalid.");
            }
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public String getFirewallHost () { return client.getFirewall( ).getHost(); }
    /**
     * Writes to the current firewall object. If resetFirewall is called afterwards, this host is
     * lost, so set it after any reset.
     */
    public void setFirewallHost ( String host )
    {
        try
        {
            client.getFirewall( ).setHost(host);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public String getFirewallPassword () { return client.getFirewall( ).getPassword(); }
    /**
     * Stored on the same firewall object as the user, so it is also discarded by resetFirewall.
     */
    public void setFirewallPassword ( String credentialsPassword )
    {
        try
        {
            client.getFirewall( ).setPassword(credentialsPassword);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public int getFirewallPort () { return client.getFirewall( ).getPort(); }
    public void setFirewallPort ( int port )
    {
        try
        {
            client.getFirewall( ).setPort(port);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public String getFirewallUser () { return client.getFirewall( ).getUser(); }
    public void setFirewallUser ( String user )
    {
        try
        {
            client.getFirewall( ).setUser(user);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public boolean isKeepAlive () { return client.isKeepAlive(); }
    public void setKeepAlive ( boolean keepAlive )
    {
        try
        {
            client.setKeepAlive(keepAlive);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public boolean isLinger () { return client.isLinger(); }
    public void setLinger ( boolean linger )
    {
        try
        {
            client.setLinger(linger);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public String getLocalHost () { return client.getLocalHost(); }
    public void setLocalHost ( String localHost )
    {
        try
        {
            client.setLocalHost(localHost);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public int getLocalPort () { return client.getLocalPort(); }
    public void setLocalPort ( int localPort )
    {
        try
        {
            client.setLocalPort(localPort);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public String getRemoteHost () { return client.getRemoteHost(); }
    public void setRemoteHost ( String remoteHost )
    {
        try
        {
            client.setRemoteHost(remoteHost);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public int getRemotePort () { return client.getRemotePort(); }
    public void setRemotePort ( int remotePort )
    {
        try
        {
            client.setRemotePort(remotePort);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public int getTimeout () { return client.getTimeout(); }
    public void setTimeout ( int timeout )
    {
        try
        {
            client.setTimeout(timeout);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public boolean isSingleLineMode () { return client.isSingleLineMode(); }
    public void setSingleLineMode ( boolean singleLineMode )
    {
        try
        {
            client.setSingleLineMode(singleLineMode);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Uses the same copying rule as setDataToSend: a clone of the array, or null.
     */
    public void setPayload ( byte[] data )
    {
        try
        {
            client.setPayload((data != null) ? data.clone() : null);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void setPayload ( byte[] data,
                             int offset,
                             int length )
    {
        try
        {
            client.setPayload(ByteArrays.copyRange(data, offset, length));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Uses the platform default charset, as the other String overloads do.
     */
    public void setPayload ( String data )
    {
        try
        {
            client.setPayload(data.getBytes( ));
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void setMaxLineLength ( int maxLineLength )
    {
        try
        {
            client.setMaxLineLength(maxLineLength);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void setLingerTime ( int lingerTime )
    {
        try
        {
            client.setLingerTime(lingerTime);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Returns whatever string the core's config produces for the setting text; failures from the
     * core arrive as MimeException.
     */
    public String config ( String setting )
    {
        try
        {
            return client.config(setting);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void connect ( String host )
    {
        try
        {
            client.connect(host);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void disconnect ()
    {
        try
        {
            client.disconnect();
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    public void doEvents ()
    {
        try
        {
            client.doEvents();
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Unlike setDataToSend and setPayload, this hands the caller's array to the core without
     * copying it.
     */
    public void send ( byte[] data )
    {
        try
        {
            client.send(data);
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Skips the core call when client is null; when the core is present, its failures are wrapped
     * like those of any other action.
     */
    public void dispose ()
    {
        try
        {
            if(client != null)
            {
                client.dispose();
            }
        }
        catch(ValidationException ex)
        {
            throw new MimeException(ex);
        }
    }

    /**
     * Each callback from here on forwards to the listener only when one is set. With no listener
     * the event is dropped and nothing is thrown.
     */
    public void onStatusCode ( int statusCode )
    {
        if (listener != null)
            listener.onStatusCode(statusCode);
    }

    public void onConnected ( int statusCode,
                              String description )
    {
        if (listener != null)
            listener.onConnected(statusCode, description);
    }

    public void onConnectionStatus ( String stage,
                                     int statusCode,
                                     String description )
    {
        if (listener != null)
            listener.onConnectionStatus(stage, statusCode, description);
    }

    /**
     * The listener receives the same array object the core passed in, with no copy made.
     */
    public void onDataIn ( byte[] data )
    {
        if (listener != null)
            listener.onDataIn(data);
    }

    public void onDisconnected ( int statusCode,
                                 String description )
    {
        if (listener != null)
            listener.onDisconnected(statusCode, description);
    }

    public void onStartTransfer ( int direction )
    {
        if (listener != null)
            listener.onStartTransfer(direction);
    }

    public void onEndTransfer ( int direction )
    {
        if (listener != null)
            listener.onEndTransfer(direction);
    }

    public void onError ( int errorCode,
                          String description )
    {
        if (listener != null)
            listener.onError(errorCode, description);
    }

    public void onReadyToSend ( )
    {
        if (listener != null)
            listener.onReadyToSend();
    }

    /**
     * As with onDataIn, the array is forwarded as is.
     */
    public void onDataOut ( byte[] data )
    {
        if (listener != null)
            listener.onDataOut(data);
    }

    public void onBytesSent ( int count )
    {
        if (listener != null)
            listener.onBytesSent(count);
    }

    public void onBytesReceived ( int count )
    {
        if (listener != null)
            listener.onBytesReceived(count);
    }
}
