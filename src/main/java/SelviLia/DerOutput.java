package SelviLia;

import java.util.Arrays;

/**
 * A DER output buffer: bytes are written in order, and wrapWithTag puts a tag and the definite
 * length (short form below 128, else long form) in front of all of them.
 */
class DerOutput {

	/**
	 * Content sits in data from offset for length bytes; wrapWithTag moves it to offset 0 of a new
	 * array.
	 */
	byte[] data = new byte[32];
	int offset;
	int length;

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	void write(byte[] b, int off, int len) {
		// Grows to twice the size, or more when one write needs it, and keeps the bytes before
		// offset.
		if (offset + length + len > data.length) {
			data = Arrays.copyOf(data, Math.max(2 * data.length, offset + length + len));
		}
		System.arraycopy(b, off, data, offset + length, len);
		length += len;
	}

	/** Writes one whole element: tag, length and content. */
	void writeElement(int tag, byte[] content) {
		// This is a buffer of its own, so the tag and length cover only content and not what this
		// buffer already holds.
		DerOutput e = new DerOutput();
		e.write(content);
		e.wrapWithTag(tag);
		write(e.data, 0, e.length);
	}

	public void wrapWithTag(int tag) {
		int n = 0;
		// n is the count of length bytes: 300 gives 2.
		for (int v = length; v > 0; v >>>= 8) {
			n++;
		}
		// The tag is written as one byte. For 300 content bytes the head is the tag, then 0x82
		// 0x01 0x2C.
		byte[] d = new byte[(length < 128 ? 2 : 2 + n) + length];
		d[0] = (byte) tag;
		int p = 1;
		if (length < 128) {
			d[p++] = (byte) length;
		} else {
			d[p++] = (byte) (0x80 | n);
			while (n > 0) {
				d[p++] = (byte) (length >>> 8 * --n);
			}
		}
		System.arraycopy(data, offset, d, p, length);
		data = d;
		offset = 0;
		length = d.length;
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
