package SelviLia;

/**
 * Writes TDS tokens into a PacketBuilder. The session id names the session a token is for.
 */
public class PacketWriter {

	static final byte RETURNSTATUS = 0x79, TABNAME = (byte) 0xA4, ERROR = (byte) 0xAA,
			LOGINACK = (byte) 0xAD, RETURNVALUE = (byte) 0xAC, ENVCHANGE = (byte) 0xE3, DONE = (byte) 0xFD,
			DONEPROC = (byte) 0xFE, DONEINPROC = (byte) 0xFF;

	/**
	 * One column of COLMETADATA (after its 0x81 and count): user type, flags, TYPE_INFO of the TDS type, name.
	 */
	public static void writeColumnMetadata(PacketBuilder packet, long sessionId, String tableName, String name, int userType,
			byte type, short length, byte precision, byte scale, short flags, TextCodec textCodec) {
		packet.writeInt(userType);
		packet.writeShort(flags);
		packet.writeByte(type);
		switch (type & 0xFF) {
		// These types carry a one-byte maximum length in TYPE_INFO.
		case 0x26: case 0x68: case 0x6F: // INTN BITN DATETIMN
			packet.writeByte((byte) length);
			break;
		case 0xE7: // NVARCHAR
			// NVARCHAR carries a two-byte maximum length, then the collation.
			packet.writeShort(length);
			packet.writeBytes(textCodec.getCollation());
			break;
		// These types carry nothing after the type byte.
		default: // fixed length types
		}
		packet.writeBVarChar(name);
	}

	/** TABNAME with one table whose name has the given parts (catalog, schema, table); leading empty parts are left out. */
	public static void writeTableName(PacketBuilder packet, long sessionId, String[] parts) {
		int first = 0;
		// The loop stops at the last part, so at least one part is always written, even when all
		// are empty.
		while (first < parts.length - 1 && StringUtil.isEmpty(parts[first]))
			first++;
		// The 1 is the part count byte; each part adds a 2-byte length and 2 bytes per character.
		// {"", "dbo", "t"} gives 1 + 8 + 4 = 13, with count 2.
		int length = 1;
		for (int i = first; i < parts.length; i++)
			length += 2 + 2 * (parts[i] == null ? 0 : parts[i].length());
		packet.writeByte(TABNAME);
		packet.writeShort(length);
		packet.writeByte((byte) (parts.length - first));
		for (int i = first; i < parts.length; i++)
			packet.writeUsVarChar(parts[i]);
	}

	/** One column of COLINFO: its number, its table's number in TABNAME (0: none), its status. */
	public static void writeColumnFlag(PacketBuilder packet, byte column, byte table, byte status) {
		// Three bytes per column.
		packet.writeByte(column);
		packet.writeByte(table);
		packet.writeByte(status);
	}

	/** DONEINPROC: the end of one statement of a procedure. */
	public static void writeStatus(PacketBuilder packet, long sessionId, short status, short command, long rowCount) {
		writeDone(packet, DONEINPROC, status, command, rowCount);
	}

	/** RETURNSTATUS: the procedure's return value. */
	public static void writeRowCount(PacketBuilder packet, int value) {
		packet.writeByte(RETURNSTATUS);
		packet.writeInt(value);
	}

	/** RETURNVALUE: an output parameter by its ordinal. */
	public static void writeReturnValue(PacketBuilder packet, long sessionId, short ordinal, String name, byte status, int userType,
			short flags, FieldEncoder encoder, int value) {
		packet.writeByte(RETURNVALUE);
		packet.writeShort(ordinal);
		packet.writeBVarChar(name);
		packet.writeByte(status);
		packet.writeInt(userType);
		packet.writeShort(flags);
		encoder.writeType(packet);
		encoder.writeValue(packet, value);
	}

	/** DONEPROC: the end of a procedure. */
	public static void writeEnd(PacketBuilder packet, long sessionId, short status, short command, long rowCount) {
		writeDone(packet, DONEPROC, status, command, rowCount);
	}

	static void writeDone(PacketBuilder packet, byte token, int status, int command, long rowCount) {
		// Token, 2-byte status, 2-byte command and 8-byte row count: 13 bytes in all.
		packet.writeByte(token);
		packet.writeShort(status);
		packet.writeShort(command);
		packet.writeLong(rowCount);
	}

	static void writeError(PacketBuilder packet, int severity, String message, String server) {
		packet.writeByte(ERROR);
		packet.writeShort(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * server.length() + 1 + 4);
		// Number 50000 with state 1.
		packet.writeInt(50000);
		packet.writeByte((byte) 1);
		packet.writeByte((byte) severity);
		packet.writeUsVarChar(message);
		packet.writeBVarChar(server);
		packet.writeBVarChar("");
		packet.writeInt(0);
	}

	/** LOGINACK for TDS 7.4. */
	static void writeLoginAck(PacketBuilder packet, String program, int version) {
		packet.writeByte(LOGINACK);
		// The fields are interface 1, TDS version 4, program name 1+2n, and program version 4.
		packet.writeShort(1 + 4 + 1 + 2 * program.length() + 4);
		packet.writeByte((byte) 1);
		packet.writeBytes(new byte[] {0x74, 0, 0, 4});
		packet.writeBVarChar(program);
		// The program version goes high byte first, unlike the little-endian numbers from
		// writeInt.
		packet.writeBytes(new byte[] {(byte) (version >> 24), (byte) (version >> 16), (byte) (version >> 8), (byte) version});
	}

	/** ENVCHANGE of a text value (database, packet size). */
	static void writeEnvChange(PacketBuilder packet, int type, String value) {
		packet.writeByte(ENVCHANGE);
		// The fields are type 1, new value 1+2n, and an empty old value 1.
		packet.writeShort(1 + 1 + 2 * value.length() + 1);
		packet.writeByte((byte) type);
		packet.writeBVarChar(value);
		packet.writeBVarChar("");
	}

	/** ENVCHANGE of a binary value (collation). */
	static void writeEnvChange(PacketBuilder packet, int type, byte[] value) {
		packet.writeByte(ENVCHANGE);
		// The fields are type 1, new value length 1 plus its bytes, and an old value length of 0.
		packet.writeShort(1 + 1 + value.length + 1);
		packet.writeByte((byte) type);
		packet.writeByte((byte) value.length);
		packet.writeBytes(value);
		packet.writeByte((byte) 0);
	}
}
