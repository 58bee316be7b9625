/*
 * Drives NetClient against a real loopback server socket and records every listener callback as a
 * string, so tests can assert the exact order of events. Each test connects through connect,
 * writes from the peer socket, and then pumps doEvents until the wanted event is recorded. It then
 * compares the events filtered by seen.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NetClientTest {

	final List<String> got = new CopyOnWriteArrayList<>();
	/**
	 * Each listener call is recorded. With no arguments it is the bare method name. When the first
	 * argument is a byte array it is the name, a colon and those bytes as text, so onDataIn with
	 * "one" gives "onDataIn:one". Otherwise it is the name, a space and the first argument.
	 */
	final NetClient client = new NetClient((NetClientListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { NetClientListener.class }, (p, m, a) -> got.add(m.getName() + (a == null ? ""
					: a[0] instanceof byte[] ? ":" + new String((byte[]) a[0]) : " " + a[0]))));

	@AfterEach
	void close() {
		client.dispose();
	}

	/**
	 * Keeps the events whose name, the text before the first space or colon, fully matches the
	 * regex names, in arrival order. For example, "onDataIn:one" is kept by
	 * "onConnected|onDataIn".
	 */
	List<String> seen(String names) {
		return got.stream().filter(e -> e.split("[ :]")[0].matches(names)).collect(Collectors.toList());
	}

	/** Runs the event loop until an event starting with what has come. */
	void pump(String what) throws InterruptedException {
		// Gives up quietly after 500 rounds of 10 ms, about five seconds, so a missing event shows
		// up as a failed assertion instead of a hang.
		for (int i = 0; i < 500 && got.stream().noneMatch(e -> e.startsWith(what)); i++) {
			client.doEvents();
			Thread.sleep(10);
		}
	}

	/**
	 * The client's connect completes against the listen backlog before accept runs, which lets
	 * both calls run in this order on one thread. The accepted socket is the peer end.
	 */
	Socket connect(ServerSocket server) throws Exception {
		client.setRemotePort(server.getLocalPort());
		client.connect("127.0.0.1");
		return server.accept();
	}

	@Test
	void connectSendReceiveAndFirewallNames() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket peer = connect(server)) {
			client.setEol("\r\n");
			client.setDataToSend("HELLO\r\n");
			client.send(new byte[] { 'b', 'y', 'e', '\n' });
			// Eleven bytes: the seven of the data set to send, then the four passed to send, in
			// that order.
			byte[] in = new byte[11];
			new DataInputStream(peer.getInputStream()).readFully(in);
			assertEquals("HELLO\r\nbye\n", new String(in));
			peer.getOutputStream().write("one\r\ntwo\r\n".getBytes());
			// The two CRLF-ended lines arrive as separate onDataIn events with the terminator
			// stripped.
			pump("onDataIn:two");
			client.disconnect();
			assertFalse(client.isConnected());
			// Reading -1 shows the client closed its side of the connection.
			assertEquals(-1, peer.getInputStream().read());
			assertEquals(List.of("onConnected 0", "onDataIn:one", "onDataIn:two", "onDisconnected 0"),
					seen("onConnected|onDataIn|onDisconnected|onError"));
		}
		// Binding a server socket and closing it gives a port with no listener, so the next
		// connect is refused with code 10061.
		int closed;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		client.setRemotePort(closed);
		assertEquals(10061, assertThrows(MimeException.class, () -> client.connect("127.0.0.1")).getCode());

		// Firewall names and numbers map both ways: "socks5" gives 3 and 1 gives "TUNNEL". A name
		// not in the list throws.
		client.setFirewallTypeName("socks5");
		assertEquals(3, client.getFirewallType());
		client.setFirewallType(1);
		assertEquals("TUNNEL", client.getFirewallTypeName());
		assertThrows(MimeException.class, () -> client.setFirewallTypeName("HTTP"));
	}

	@Test
	void lineSplitting() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket peer = connect(server)) {
			client.setEol("\n");
			// With a maximum of 4, "abcdefg" splits into "abcd" and "efg". The "ab" and "c" that
			// arrive in separate writes still join into one "abc" line.
			client.setMaxLineLength(4);
			OutputStream out = peer.getOutputStream();
			out.write("ab".getBytes());
			// Waits until the first two bytes have been read before the rest is written.
			pump("onBytesReceived");
			out.write("c\nabcdefg\nwxyz\n".getBytes());
			pump("onDataIn:wxyz");
			// An empty terminator turns off line splitting, so "x\ny" arrives as one event with
			// its newline kept.
			client.setEol(new byte[0]);
			out.write("x\ny".getBytes());
			pump("onDataIn:x\ny");
			assertEquals(List.of("onDataIn:abc", "onDataIn:abcd", "onDataIn:efg", "onDataIn:wxyz", "onDataIn:x\ny"),
					seen("onDataIn"));
		}
	}
}
