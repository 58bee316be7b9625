/*
 * Serves one TDS client on its own thread: run loops over request messages that readMessage joins
 * from packets, and answer replies by type. Replies are built in a PacketBuilder and cut into
 * packets by send. Login sets the database and the packet size that later sends use; RPC calls
 * open, feed and close cursors kept by id. Table handles open on first use, one per catalog name.
 */
package SelviLia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One client of the daemon over TDS: reads its requests (messages of one or more packets) and
 * answers them. Server cursors are answered by CursorCommand.
 */
public class ServerSession implements Runnable {

	/**
	 * Packet types from the first header byte; replies here go out as RESULT.
	 */
	static final int RPC = 3, RESULT = 4, ATTENTION = 6, LOGIN7 = 0x10, PRELOGIN = 0x12;
	private static final int SP_CURSOR = 1, SP_CURSOROPEN = 2, SP_CURSORCLOSE = 9;

	private final long sessionId;
	private final DataInputStream in;
	private final OutputStream out;
	private final String connection;
	private final TextCodec textCodec = new TextCodec();
	private final Map<String, TableHandle> tableHandles = new HashMap<String, TableHandle>();
	/**
	 * Open cursors by id; later RPCs name theirs by the first parameter's value.
	 */
	private final Map<Object, CursorCommand> cursors = new HashMap<Object, CursorCommand>();
	private String database = "Email";
	int packetSize = 4096;
	private int packetId;

	public ServerSession(long sessionId, InputStream in, OutputStream out, String connection) {
		this.sessionId = sessionId;
		this.in = new DataInputStream(in);
		this.out = out;
		this.connection = connection;
	}

	public long getSessionId() {
		return sessionId;
	}

	public TextCodec getTextCodec() {
		return textCodec;
	}

	/** The handle of a catalog (none: the session's database), made from the daemon's connection string on first use. */
	public TableHandle getTableHandle(String catalog) throws Exception {
		// Lowercased, so Mail and MAIL share a handle; an empty catalog means the current
		// database.
		String name = (StringUtil.isEmpty(catalog) ? database : catalog).toLowerCase();
		TableHandle handle = tableHandles.get(name);
		if (handle == null) {
			// Made as the driver makes a connection, with its defaults.
			handle = DriverManager.getConnection("jdbc:email:" + connection).unwrap(TableHandle.class);
			// The catalog is not in the URL: each name gets its own connection from the same
			// string.
			tableHandles.put(name, handle);
		}
		return handle;
	}

	public void run() {
		try {
			int[] type = new int[1];
			byte[] message;
			while ((message = readMessage(type)) != null)
				answer(type[0], message);
		} catch (IOException e) {
			// the client has gone
		} finally {
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** The payload of the next message, its packets joined; null at the end of the stream. */
	byte[] readMessage(int[] type) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		byte[] header = new byte[8];
		do {
			int first = in.read();
			// End of stream is normal only before a message's first packet.
			if (first < 0 && message.size() == 0)
				return null;
			if (first < 0)
				throw new EOFException();
			header[0] = (byte) first;
			in.readFully(header, 1, 7);
			// Bytes 2 and 3 give the length big-endian with the header: 0x10 0x00 is 4096, leaving
			// 4088.
			byte[] payload = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
			in.readFully(payload);
			message.write(payload);
		} while ((header[1] & 1) == 0);
		type[0] = header[0];
		return message.toByteArray();
	}

	/** Sends the builder's bytes in packets of the session's size; unless last, the bytes of a part packet stay in the builder. */
	synchronized void send(int type, PacketBuilder packet, boolean last) throws IOException {
		int max = packetSize - 8;
		// With 4088 per packet and 10000 bytes, last sends 4088, 4088 and 1824 with the end bit;
		// otherwise two packets go and 1824 bytes stay. An empty builder with last still sends one
		// header-only packet.
		while (last || packet.size() > max) {
			int n = Math.min(max, packet.size());
			boolean end = last && n == packet.size();
			// Header: type, status, length big-endian, low 16 bits of the session id, packet
			// number, a zero byte.
			out.write(new byte[] {(byte) type, (byte) (end ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), (byte) (sessionId >> 8),
					(byte) sessionId, (byte) ++packetId, 0});
			out.write(packet.take(n));
			if (end)
				break;
		}
		out.flush();
	}

	private void answer(int type, byte[] message) throws IOException {
		PacketBuilder packet = new PacketBuilder();
		try {
			if (type == PRELOGIN) {
				// VERSION and ENCRYPTION (not supported), then the terminator.
				packet.writeBytes(new byte[] {0, 0, 11, 0, 6, 1, 0, 17, 0, 1, (byte) 0xFF, 16, 0, 0, 0, 0, 0, 2});
			} else if (type == LOGIN7) {
				// Login sends its own reply, so a new packet size applies only after the
				// acknowledgement.
				login(ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN), packet);
				return;
			} else if (type == RPC) {
				call(ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN));
				return;
			} else {
				// A batch (or any other request) has no statement to run here: it is answered as done.
				PacketWriter.writeDone(packet, PacketWriter.DONE, type == ATTENTION ? 0x20 : 0, 0, 0);
			}
		} catch (Exception e) {
			// A fresh builder drops any half-written reply, leaving only the error and done token.
			packet = new PacketBuilder();
			PacketWriter.writeError(packet, e instanceof CommandException ? ((CommandException) e).getCode() : 16, ExceptionFormatter.format(e),
					"");
			PacketWriter.writeDone(packet, PacketWriter.DONE, 2, 0, 0);
		}
		send(RESULT, packet, true);
	}

	private void login(ByteBuffer login, PacketBuilder packet) throws IOException {
		// Offset 8 of the login record is the requested packet size; 0 keeps the current one.
		int size = login.getInt(8);
		// Offsets 68 and 70 give the database name's offset and length in characters.
		String db = text(login, login.getShort(68) & 0xFFFF, login.getShort(70) & 0xFFFF);
		if (db.length() > 0)
			database = db;
		PacketWriter.writeEnvChange(packet, 1, database);
		PacketWriter.writeEnvChange(packet, 7, textCodec.getCollation());
		PacketWriter.writeLoginAck(packet, "Email Daemon", 0x10000000);
		PacketWriter.writeEnvChange(packet, 4, "" + (size == 0 ? packetSize : size));
		PacketWriter.writeDone(packet, PacketWriter.DONE, 0, 0, 0);
		send(RESULT, packet, true);
		// Changed only after send, so this reply still uses the old size.
		if (size != 0)
			packetSize = size;
	}

	private void call(ByteBuffer rpc) throws CommandException {
		// The first int is the ALL_HEADERS total length, so this skips them.
		rpc.position(rpc.getInt(0)); // past ALL_HEADERS
		int procedure = rpc.getShort() & 0xFFFF;
		// Below 0xFFFF the value is a name length in characters, and named procedures are refused.
		if (procedure != 0xFFFF)
			throw new CommandException(16, "Procedure " + text(rpc, rpc.position(), procedure) + " is not supported.");
		procedure = rpc.getShort();
		rpc.getShort(); // option flags
		List<CommandParameter> list = new ArrayList<CommandParameter>();
		while (rpc.hasRemaining())
			list.add(readParameter(rpc));
		CommandParameter[] params = list.toArray(new CommandParameter[list.size()]);
		// Registered only after its first fetch succeeds, so a failing open leaves no entry.
		if (procedure == SP_CURSOROPEN) {
			CursorCommand cursor = new CursorCommand(this, params);
			cursor.fetch();
			cursors.put(cursor.getCursorId(), cursor);
		} else if (procedure == SP_CURSOR) {
			cursor(params).insertRows(params);
		} else if (procedure == SP_CURSORCLOSE) {
			cursor(params).close();
			cursors.remove(params[0].value);
		} else {
			throw new CommandException(16, "Procedure " + procedure + " is not supported.");
		}
	}

	private CursorCommand cursor(CommandParameter[] params) throws CommandException {
		CursorCommand cursor = cursors.get(params[0].value);
		if (cursor == null)
			throw new CommandException(16, "Cursor " + params[0].value + " is not open.");
		return cursor;
	}

	/** One RPC parameter: name, status, TYPE_INFO, value (integer, bit or character types). */
	private CommandParameter readParameter(ByteBuffer rpc) throws CommandException {
		int nameLength = rpc.get() & 0xFF;
		String name = text(rpc, rpc.position(), nameLength);
		// Skips the UTF-16LE name, 2 bytes per character, and the status byte.
		rpc.position(rpc.position() + 2 * nameLength + 1);
		int type = rpc.get() & 0xFF;
		Object value;
		if (type == 0x26 || type == 0x68) { // INTN, BITN
			// Skips the maximum length; the next byte is the actual one, 0 meaning NULL.
			rpc.get();
			int length = rpc.get();
			// Bit: nonzero is true; length 1 reads unsigned, 2 sign-extended, 4 an int, any other
			// a long.
			value = length == 0 ? null : type == 0x68 ? (Object) (rpc.get() != 0) : length == 1 ? (Object) (rpc.get() & 0xFF)
					: length == 2 ? (Object) (int) rpc.getShort() : length == 4 ? (Object) rpc.getInt() : (Object) rpc.getLong();
		} else if (type == 0xE7 || type == 0xEF || type == 0xA7 || type == 0xAF) { // NVARCHAR, NCHAR, VARCHAR, CHAR
			int max = rpc.getShort() & 0xFFFF;
			rpc.position(rpc.position() + 5); // collation
			// 0xFFFF as maximum length marks a MAX type sent in chunks.
			byte[] data = max == 0xFFFF ? readPlp(rpc) : readShortLength(rpc);
			// 0xE7 and 0xEF decode as UTF-16LE; the narrow types go through the session's
			// TextCodec.
			value = data == null ? null : type >= 0xE7 ? new String(data, StandardCharsets.UTF_16LE) : textCodec.decode(data);
		} else {
			throw new CommandException(16, "Parameter " + name + " has the type 0x" + Integer.toHexString(type) + ", which is not supported.");
		}
		return new CommandParameter(name, value);
	}

	private static byte[] readShortLength(ByteBuffer b) {
		int length = b.getShort() & 0xFFFF;
		if (length == 0xFFFF)
			return null;
		byte[] data = new byte[length];
		b.get(data);
		return data;
	}

	/** A partially length-prefixed value: total length (-1: null), then chunks until one of length 0. */
	private static byte[] readPlp(ByteBuffer b) {
		// Only a total of -1 is NULL; other totals are not checked, the chunks decide.
		if (b.getLong() == -1)
			return null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// 4-byte chunk lengths until a zero one: 3, abc, 0 gives abc.
		for (int n = b.getInt(); n != 0; n = b.getInt()) {
			byte[] chunk = new byte[n];
			b.get(chunk);
			data.write(chunk, 0, n);
		}
		return data.toByteArray();
	}

	private static String text(ByteBuffer b, int offset, int chars) {
		// Offsets are into the backing array, as each buffer wraps a whole message; 2 bytes per
		// character.
		return new String(b.array(), offset, 2 * chars, StandardCharsets.UTF_16LE);
	}
}
