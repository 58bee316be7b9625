package SelviLia;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The remoting daemon: serves the mailbox tables of its connection string to SQL Server clients
 * over TDS, on the loopback address. It checks no licence itself: a subclass calls checkLicense
 * before it starts.
 */
public class DaemonBase {

	/** Set when the runtime licence check passed. */
	protected boolean runtimeLicensed;

	/** The port to listen on; once listening, the port in use. */
	public volatile int port = 1433;

	/** The connection string of the mailboxes served. */
	public String connection = "";

	/**
	 * Shared by every daemon in the process; the first session gets 51.
	 */
	private static long lastSessionId = 50;

	/** Throws unless the daemon is licensed to run; rtk is the licence found on this machine. */
	protected void checkLicense(String rtk, String product) throws Exception {
		// Only the runtimeLicensed flag decides; rtk just appears in the message.
		if (!runtimeLicensed)
			throw new Exception(product + " is not licensed on this machine" + (StringUtil.isEmpty(rtk) ? "" : " (" + rtk + ")")
					+ ", so the daemon cannot start. Install a licence with -install.");
	}

	/** Listens and serves each client in its own thread; line is shown once listening. */
	public void start(String line) throws Exception {
		// Listens on loopback only, with a backlog of 50; port 0 asks for any free port.
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		// The real port is written back, so a requested 0 is replaced by the one chosen.
		port = server.getLocalPort();
		System.out.println(line + ": listening on " + server.getInetAddress().getHostAddress() + ":" + port);
		while (true) {
			Socket socket = server.accept();
			// Each client gets its own thread; the loop never ends, so start returns only by
			// throwing.
			new Thread(new ServerSession(nextSessionId(), socket.getInputStream(), socket.getOutputStream(), connection)).start();
		}
	}

	/**
	 * Synchronized so concurrent callers never get the same id.
	 */
	private static synchronized long nextSessionId() {
		return ++lastSessionId;
	}
}
