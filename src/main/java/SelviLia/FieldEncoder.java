package SelviLia;

/**
 * Writes the type and the value of an integer field (INTN of 1, 2, 4 or 8 bytes).
 */
public class FieldEncoder {

	private static final byte INTN = 0x26;

	private final int length;

	private FieldEncoder(int length) {
		this.length = length;
	}

	/**
	 * Any length is kept as given; writeType casts it to one byte.
	 */
	public static FieldEncoder forLength(short length) {
		return new FieldEncoder(length);
	}

	/** TYPE_INFO: the type and its length. */
	public void writeType(PacketBuilder packet) {
		packet.writeByte(INTN);
		packet.writeByte((byte) length);
	}

	/** The value's length, then the value. */
	public void writeValue(PacketBuilder packet, long v) {
		packet.writeByte((byte) length);
		// Least significant byte first: length 2 and v = 0x1234 write 34 12. Bytes above length
		// are dropped.
		for (int i = 0; i < length; i++)
			packet.writeByte((byte) (v >> (8 * i)));
	}
}
