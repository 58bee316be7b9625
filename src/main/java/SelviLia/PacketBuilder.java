package SelviLia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The bytes of a response being built (TDS numbers are little-endian); sent in packets by
 * ServerSession.send, which takes what it sends out of the builder.
 */
public class PacketBuilder {

	private byte[] data = new byte[512];
	private int size;

	public void writeByte(byte b) {
		// The buffer starts at 512 bytes and doubles when it is full: 512, 1024, 2048.
		if (size == data.length)
			data = Arrays.copyOf(data, size * 2);
		data[size++] = b;
	}

	public void writeShort(int v) {
		// Low byte first: writeShort(0x1234) writes 34 12, and writeInt(0x01020304) writes 04 03
		// 02 01.
		writeByte((byte) v);
		writeByte((byte) (v >> 8));
	}

	public void writeInt(int v) {
		writeShort(v);
		writeShort(v >>> 16);
	}

	public void writeLong(long v) {
		writeInt((int) v);
		writeInt((int) (v >>> 32));
	}

	public void writeBytes(byte[] b) {
		for (int i = 0; i < b.length; i++)
			writeByte(b[i]);
	}

	/** B_VARCHAR: the length in characters in one byte, then UCS-2; null is written as "". */
	public void writeBVarChar(String s) {
		s = s == null ? "" : s;
		// length() counts UTF-16 units, so 2 × length bytes follow: "ab" gives 02 61 00 62 00. At
		// most 255 characters fit.
		writeByte((byte) s.length());
		writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
	}

	/** US_VARCHAR: the length in characters in two bytes, then UCS-2; null is written as "". */
	public void writeUsVarChar(String s) {
		s = s == null ? "" : s;
		writeShort(s.length());
		writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
	}

	public int size() {
		return size;
	}

	/** Removes the first n bytes and returns them. */
	byte[] take(int n) {
		// n must not exceed size. The bytes after n move to the front.
		byte[] head = Arrays.copyOf(data, n);
		System.arraycopy(data, n, data, 0, size - n);
		size -= n;
		return head;
	}
}
