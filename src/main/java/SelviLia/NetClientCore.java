/*
 * Opens a TCP socket, directly or through an HTTP CONNECT, SOCKS4 or SOCKS5 firewall, and sends
 * data synchronously on the caller's thread. A daemon reader thread splits incoming bytes at the
 * configured end-of-line and caps each line at maxLineLength. The socket field is the shared state
 * between the threads: the reader stops once the field no longer holds its own socket, and
 * close(s) clears the field under the monitor, so only the side that closes reports the
 * disconnect. Reader events pass through fire and are queued for doEvents unless blocking is set.
 * Socket options and the firewall are read once by open, so they must be set before connecting.
 */
package SelviLia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The TCP client behind NetClient: a socket, straight or through a firewall (TUNNEL = HTTP CONNECT,
 * SOCKS4, SOCKS5), and a reader thread that cuts incoming data into lines at the end-of-line.
 * Events of the caller's own calls fire at once; those of the reader thread wait for doEvents
 * (in blocking mode they fire on the reader thread as the data comes).
 * Errors are ValidationExceptions; socket errors carry the usual socket error codes.
 */
public class NetClientCore
{
    /** Set by the owner while it applies its defaults. */
    public boolean initializing;

    /**
     * Receives every event, from both the caller's thread and the reader thread.
     */
    private final NetClientEvents events;
    /**
     * Only used to name the reader thread.
     */
    private final Object owner;
    /**
     * A concurrent queue, because the reader thread adds events while the caller drains them in
     * doEvents.
     */
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    /**
     * Written under the monitor in close and open, but read without a lock by the getters, send
     * and the reader.
     */
    private volatile Socket socket;
    private volatile boolean blocking, acceptData = true;
    private boolean keepAlive, linger = true, singleLineMode;
    private int lingerTime, localPort, remotePort, timeout, bytesToSend, receiveBufferSize, sendBufferSize;
    /**
     * Both limits are read by the reader thread once per incoming chunk, so a change takes effect
     * at the next chunk.
     */
    private volatile int maxLineLength = 2048;
    private volatile byte[] eol;
    private byte[] payload;
    private String localHost = "", remoteHost = "";
    private FirewallSettings firewall = new FirewallSettings();
    // the incoming line so far; the reader thread's own
    private byte[] line = new byte[256];
    /**
     * The count of bytes of line in use; only the reader thread changes it.
     */
    private int len;

    public NetClientCore ( NetClientEvents events, Object owner )
    {
        this.events = events;
        this.owner = owner;
    }

    public void setBlocking ( boolean blocking ) { this.blocking = blocking; }

    public boolean isAcceptData () { return acceptData; }
    /** False holds incoming data back until it is set true again. */
    public synchronized void setAcceptData ( boolean acceptData ) { this.acceptData = acceptData; notifyAll(); }

    /** The bytes of the send under way not yet written. */
    public int getBytesToSend () { return bytesToSend; }
    /**
     * Values outside 0..Integer.MAX_VALUE are refused.
     */
    public void setBytesToSend ( int n ) { bytesToSend = check("BytesToSend", n, 0, Integer.MAX_VALUE); }

    public boolean isConnected () { return socket != null; }
    /**
     * Setting true while already connected does nothing; setting false always goes through
     * disconnect.
     */
    public void setConnected ( boolean connected )
    {
        if (!connected) disconnect();
        else if (socket == null) open();
    }

    public void setDataToSend ( byte[] data ) { send(data); }

    public void setReceiveBufferSize ( int n ) { receiveBufferSize = check("ReceiveBufferSize", n, 0, Integer.MAX_VALUE); }
    public void setSendBufferSize ( int n ) { sendBufferSize = check("SendBufferSize", n, 0, Integer.MAX_VALUE); }

    /** The end-of-line that cuts incoming data into lines; null or empty: data is passed on as it comes. */
    public void setEol ( byte[] eol ) { this.eol = eol; }
    /** A line longer than this is passed on at this length. */
    public void setMaxLineLength ( int n ) { maxLineLength = check("MaxLineLength", n, 1, Integer.MAX_VALUE); }

    public FirewallSettings getFirewall () { return firewall; }
    public void setFirewall ( FirewallSettings firewall ) { this.firewall = firewall; }

    public boolean isKeepAlive () { return keepAlive; }
    public void setKeepAlive ( boolean keepAlive ) { this.keepAlive = keepAlive; }

    public boolean isLinger () { return linger; }
    public void setLinger ( boolean linger ) { this.linger = linger; }
    /** Seconds a close waits for unsent data (with linger); 0 leaves it to the system. */
    public void setLingerTime ( int seconds ) { lingerTime = check("LingerTime", seconds, 0, 65535); }

    public String getLocalHost ()
    {
        Socket s = socket;
        return s != null ? s.getLocalAddress().getHostAddress() : localHost;
    }
    public void setLocalHost ( String host ) { localHost = host; }

    public int getLocalPort ()
    {
        Socket s = socket;
        return s != null ? s.getLocalPort() : localPort;
    }
    public void setLocalPort ( int port ) { localPort = check("LocalPort", port, 0, 65535); }

    public String getRemoteHost () { return remoteHost; }
    public void setRemoteHost ( String host ) { remoteHost = host; }

    public int getRemotePort () { return remotePort; }
    public void setRemotePort ( int port ) { remotePort = check("RemotePort", port, 0, 65535); }

    /** Seconds to wait for the connection (and the firewall's answer); 0 waits as long as it takes. */
    public int getTimeout () { return timeout; }
    /**
     * The upper bound keeps timeout * 1000 in open within int range.
     */
    public void setTimeout ( int seconds ) { timeout = check("Timeout", seconds, 0, Integer.MAX_VALUE / 1000); }

    public boolean isSingleLineMode () { return singleLineMode; }
    public void setSingleLineMode ( boolean singleLineMode ) { this.singleLineMode = singleLineMode; }

    /** Data sent as soon as the connection is made. */
    public void setPayload ( byte[] payload ) { this.payload = payload; }

    /** "Name" reads, "Name=value" sets: MaxLineLength, LingerTime, ReceiveBufferSize, SendBufferSize. */
    public String config ( String setting )
    {
        // "MaxLineLength=4096" sets the value and returns "4096", while "lingertime" alone returns
        // the current value. A value that is not a number is refused before the name is checked.
        int eq = setting.indexOf('=');
        Integer v = null;
        try
        {
            if (eq >= 0) v = Integer.valueOf(setting.substring(eq + 1).trim());
        }
        catch (NumberFormatException e)
        {
            throw new ValidationException("The value in \"" + setting + "\" is not a number.");
        }
        String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        // Names are matched ignoring case and surrounding spaces.
        switch (name.toLowerCase())
        {
            case "maxlinelength": if (v != null) setMaxLineLength(v); return String.valueOf(maxLineLength);
            case "lingertime": if (v != null) setLingerTime(v); return String.valueOf(lingerTime);
            case "receivebuffersize": if (v != null) setReceiveBufferSize(v); return String.valueOf(receiveBufferSize);
            case "sendbuffersize": if (v != null) setSendBufferSize(v); return String.valueOf(sendBufferSize);
            default: throw new ValidationException("Unknown setting \"" + name + "\".");
        }
    }

    public void connect ( String host )
    {
        setRemoteHost(host);
        setConnected(true);
    }

    public void disconnect ()
    {
        // Queued reader events fire before this one, so data already received is delivered first.
        // onDisconnected(0, "OK") fires only if this call did the closing.
        Socket s = socket;
        doEvents();
        if (close(s)) events.onDisconnected(0, "OK");
    }

    /** Fires the events the reader thread has queued. */
    public void doEvents ()
    {
        // Polls until the queue is empty, so events queued while it runs are fired too.
        for (Runnable r; (r = queue.poll()) != null; ) r.run();
    }

    public void send ( byte[] data )
    {
        // A local copy, since the reader thread can null the field at any time.
        Socket s = socket;
        if (s == null) throw new ValidationException("Not connected.");
        // Null data does nothing, but only after the connection check has passed.
        if (data == null) return;
        bytesToSend = data.length;
        events.onStartTransfer(0);
        try
        {
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
        }
        catch (IOException e)
        {
            // A failed write closes the connection, reports the disconnect with the mapped code,
            // then rethrows; a reset connection, for example, gives 10054.
            ValidationException x = error(e);
            if (close(s)) events.onDisconnected(x.getCode(), x.getMessage());
            throw x;
        }
        // bytesToSend drops to 0 only after the whole buffer is written and flushed.
        bytesToSend = 0;
        events.onDataOut(data);
        events.onBytesSent(data.length);
        events.onEndTransfer(0);
    }

    public void dispose ()
    {
        disconnect();
        queue.clear();
    }

    private void open ()
    {
        if (StringUtil.isEmpty(remoteHost)) throw new ValidationException("No remote host is given.");
        FirewallSettings fw = firewall;
        int type = fw.getType();
        Socket s = new Socket();
        try
        {
            s.setKeepAlive(keepAlive);
            // SO_LINGER is enabled only with a positive time, so a lingerTime of 0 leaves it off.
            s.setSoLinger(linger && lingerTime > 0, lingerTime);
            if (receiveBufferSize > 0) s.setReceiveBufferSize(receiveBufferSize);
            if (sendBufferSize > 0) s.setSendBufferSize(sendBufferSize);
            boolean anyHost = StringUtil.isEmpty(localHost);
            // Binds only when a local port or host is given; otherwise the system picks both.
            if (localPort > 0 || !anyHost)
                s.bind(anyHost ? new InetSocketAddress(localPort) : new InetSocketAddress(localHost, localPort));
            events.onConnectionStatus("Connecting", 0, remoteHost + ":" + remotePort);
            if (type == 0)
            {
                // A timeout of 0 makes connect wait indefinitely.
                s.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
            }
            else
            {
                // Without a firewall port, type 1 (the tunnel) defaults to 80 and the SOCKS types
                // to 1080.
                int port = fw.getPort() > 0 ? fw.getPort() : type == 1 ? 80 : 1080;
                s.connect(new InetSocketAddress(fw.getHost(), port), timeout * 1000);
                events.onConnectionStatus("FirewallConnected", 0, fw.getHost() + ":" + port);
                // The read timeout bounds the wait for the firewall's answer; it is reset to 0 so
                // the reader thread can block for data indefinitely.
                s.setSoTimeout(timeout * 1000);
                handshake(s, fw, type);
                s.setSoTimeout(0);
            }
        }
        catch (IOException | RuntimeException e)
        {
            // Any failure closes the unpublished socket; IOExceptions are mapped to coded
            // ValidationExceptions, and other exceptions are rethrown unchanged.
            try { s.close(); } catch (IOException x) { }
            throw e instanceof IOException ? error((IOException) e) : (RuntimeException) e;
        }
        // The socket is published only after the handshake, so isConnected stays false while open
        // is under way.
        socket = s;
        events.onConnected(0, "OK");
        events.onReadyToSend();
        // A daemon thread, so an open connection does not keep the JVM alive.
        Thread reader = new Thread(() -> read(s), owner + " reader");
        reader.setDaemon(true);
        reader.start();
        // The payload goes out after the reader has started, so an immediate reply is not missed.
        if (payload != null) send(payload);
    }

    /** Asks the firewall for a connection to the remote host. */
    private void handshake ( Socket s, FirewallSettings fw, int type ) throws IOException
    {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String user = fw.getUser() == null ? "" : fw.getUser(), pass = fw.getPassword() == null ? "" : fw.getPassword();
        // The port as two big-endian bytes: for example, 8080 becomes 0x1F, 0x90.
        byte[] port = { (byte) (remotePort >> 8), (byte) remotePort };
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        if (type == 1)
        {
            String target = remoteHost + ":" + remotePort;
            // Basic proxy credentials are added only when a user is set; the blank line written
            // next ends the request.
            String head = "CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n";
            if (!user.isEmpty())
                head += "Proxy-Authorization: Basic "
                        + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8)) + "\r\n";
            out.write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String status = readLine(in);
            // Skips the response headers up to the blank line that ends them.
            while (!readLine(in).isEmpty()) { }
            int code;
            // The code is the second word of the status line: "HTTP/1.1 200 Connection
            // established" gives 200. An unreadable line gives 0, which then fails the 2xx test.
            try { code = Integer.parseInt(status.split(" ")[1]); } catch (RuntimeException e) { code = 0; }
            events.onStatusCode(code);
            if (code / 100 != 2) throw new ValidationException(code, "The firewall refused the tunnel: " + status);
        }
        else if (type == 2)
        {
            // SOCKS4 connect request: version 4, command 1, the port, the remote address resolved
            // here, the user id and a closing zero byte.
            req.write(4);
            req.write(1);
            req.write(port);
            req.write(InetAddress.getByName(remoteHost).getAddress());
            req.write(user.getBytes(StandardCharsets.UTF_8));
            req.write(0);
            out.write(req.toByteArray());
            out.flush();
            byte[] r = new byte[8];
            // The reply is 8 bytes; a second byte of 90 means the request was granted.
            in.readFully(r);
            if (r[1] != 90) throw new ValidationException(r[1] & 0xff, "The SOCKS4 firewall refused the connection (" + (r[1] & 0xff) + ").");
        }
        else if (type == 3)
        {
            // The greeting offers only the no-login method, or, when a user is set, both no-login
            // and username/password (method 2).
            out.write(user.isEmpty() ? new byte[] { 5, 1, 0 } : new byte[] { 5, 2, 0, 2 });
            out.flush();
            byte[] r = new byte[2];
            in.readFully(r);
            // The firewall chose username/password; the subnegotiation sends version 1, then each
            // length-prefixed user and password.
            if (r[1] == 2)
            {
                byte[] u = user.getBytes(StandardCharsets.UTF_8), p = pass.getBytes(StandardCharsets.UTF_8);
                req.write(1);
                req.write(u.length);
                req.write(u);
                req.write(p.length);
                req.write(p);
                out.write(req.toByteArray());
                out.flush();
                in.readFully(r);
                if (r[1] != 0) throw new ValidationException("The SOCKS5 firewall refused the user.");
                req.reset();
            }
            else if (r[1] != 0) throw new ValidationException("The SOCKS5 firewall takes none of the offered logins.");
            byte[] host = remoteHost.getBytes(StandardCharsets.US_ASCII);
            // Connect request with the host given as a domain name (type 3), its length stored in
            // a single byte.
            req.write(new byte[] { 5, 1, 0, 3, (byte) host.length });
            req.write(host);
            req.write(port);
            out.write(req.toByteArray());
            out.flush();
            r = new byte[4];
            in.readFully(r);
            if (r[1] != 0) throw new ValidationException(r[1], "The SOCKS5 firewall refused the connection (" + r[1] + ").");
            // Skips the rest of the reply: the bound address (4 bytes for IPv4, 16 for IPv6,
            // otherwise a length byte and that many bytes) plus 2 port bytes; an IPv4 reply reads
            // 6.
            in.readFully(new byte[(r[3] == 1 ? 4 : r[3] == 4 ? 16 : in.readUnsignedByte()) + 2]);
        }
        else throw new ValidationException("The firewall type " + type + " is invalid.");
    }

    private static String readLine ( InputStream in ) throws IOException
    {
        StringBuilder b = new StringBuilder();
        // Reads up to '\n', dropping every '\r'; the end of the stream before a newline throws.
        for (int c; (c = in.read()) != '\n'; )
        {
            if (c < 0) throw new EOFException("The firewall closed the connection.");
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** The reader thread: passes data on until the connection ends, then reports how it ended. */
    private void read ( Socket s )
    {
        ValidationException end = null;
        try
        {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[8192];
            // The loop ends when the stream ends, when accepting fails because the socket was
            // replaced or closed, or on an IOException.
            for (int n; accepting(s) && (n = in.read(buf)) > 0; ) received(buf, n);
        }
        catch (IOException e)
        {
            end = error(e);
        }
        // A partial line is flushed only if this connection is still current, that is, when the
        // remote side ended it rather than a local close.
        if (len > 0 && socket == s) deliver(Arrays.copyOf(line, len));
        len = 0;
        int code = end == null ? 0 : end.getCode();
        String text = end == null ? "The remote host closed the connection." : end.getMessage();
        // Errors and the disconnect are reported only if the reader did the closing; after a local
        // disconnect, close(s) returns false and nothing more fires.
        if (close(s))
        {
            if (end != null) fire(() -> events.onError(code, text));
            fire(() -> events.onDisconnected(code, text));
        }
    }

    /**
     * Blocks while incoming data is held back; the notifyAll in setAcceptData and in close wakes
     * it. An interrupt stops the reading.
     */
    private synchronized boolean accepting ( Socket s )
    {
        try
        {
            while (!acceptData && socket == s) wait();
        }
        catch (InterruptedException e)
        {
            return false;
        }
        return socket == s;
    }

    private void received ( byte[] buf, int n )
    {
        fire(() -> events.onBytesReceived(n));
        // Snapshots of the end-of-line and the limit, so a concurrent change cannot apply halfway
        // through a chunk.
        byte[] e = eol;
        int max = maxLineLength;
        if (e == null || e.length == 0)
        {
            deliver(Arrays.copyOf(buf, n));
            return;
        }
        for (int i = 0; i < n; i++)
        {
            // The buffer doubles whenever it is full.
            if (len == line.length) line = Arrays.copyOf(line, len * 2);
            line[len++] = buf[i];
            // After each byte, the tail of the line is compared with the end-of-line, which is
            // stripped from the delivered line.
            if (len >= e.length && Arrays.equals(line, len - e.length, len, e, 0, e.length))
            {
                deliver(Arrays.copyOf(line, len - e.length));
                len = 0;
            }
            else if (len >= max + e.length)
            {
                // the line is longer than max, whatever ends it: pass on its first max bytes
                deliver(Arrays.copyOf(line, max));
                // Waiting until max + eol length bytes lets an end-of-line that arrives right
                // after max bytes still be seen. With max 4 and "\r\n", the input "abcdef"
                // delivers "abcd" and keeps "ef", so len becomes 2.
                System.arraycopy(line, max, line, 0, len -= max);
            }
        }
    }

    private void deliver ( byte[] data ) { fire(() -> events.onDataIn(data)); }

    private void fire ( Runnable event )
    {
        // In blocking mode the event runs on the reader thread as the data comes in.
        if (blocking) event.run();
        else queue.add(event);
    }

    /** Closes s if it is still the connection; false if it was closed already. */
    private synchronized boolean close ( Socket s )
    {
        // Runs under the same monitor as accepting, so only one caller wins the close. notifyAll
        // wakes a reader paused by acceptData so it sees that the socket is gone.
        if (s == null || socket != s) return false;
        socket = null;
        notifyAll();
        try { s.close(); } catch (IOException e) { }
        return true;
    }

    private static int check ( String name, int value, int min, int max )
    {
        if (value < min || value > max) throw new ValidationException("The value " + value + " is invalid for " + name + ".");
        return value;
    }

    private static ValidationException error ( IOException e )
    {
        // The code is chosen by exception class: a refused connect gives 10061, a timeout 10060,
        // an unknown host 11001, and any other IOException 10054.
        int code = e instanceof ConnectException ? 10061 : e instanceof SocketTimeoutException ? 10060
                : e instanceof UnknownHostException ? 11001 : 10054;
        return new ValidationException(code, e.getClass().getSimpleName() + ": " + e.getMessage());
    }
}
