package SelviLia;

/**
 * A DER packet: the output buffer, plus a read position for decoding. readSequence gives the next
 * element's content as a packet of its own that carries the element's tag.
 */
class IPacket extends DerOutput {

	/**
	 * position counts from offset. tag is set only on the packets that readSequence returns.
	 */
	int position;
	int tag;

	IPacket() {
	}

	/**
	 * Reads the given array in place without copying it; offset and length bound the content.
	 */
	IPacket(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	byte[] getData() {
		return data;
	}

	int getOffset() {
		return offset;
	}

	int getLength() {
		return length;
	}

	int getPosition() {
		return position;
	}

	int getTag() {
		return tag;
	}

	/** Appends the bytes of data from offset + position up to offset + length (the unread rest). */
	void append(byte[] data, int offset, int length, int position) {
		write(data, offset + position, length - position);
	}

	/**
	 * Reads the DER header at off: returns {tag, content offset, content length}, or null when the
	 * bytes before end hold too little of it.
	 */
	static int[] readHeader(byte[] b, int off, int end) {
		if (off + 2 > end) {
			return null;
		}
		// A short-form byte is the length itself; 0x82 followed by 0x01 0x2C gives 300.
		int len = b[off + 1] & 0xff;
		int p = off + 2;
		if (len > 0x7f) {
			int n = len & 0x7f;
			if (p + n > end) {
				return null;
			}
			for (len = 0; n > 0; n--) {
				len = len << 8 | b[p++] & 0xff;
			}
		}
		// The tag is one byte, and the content offset is absolute in b.
		return new int[] {b[off] & 0xff, p, len};
	}

	IPacket readSequence() throws ProtocolViolationException {
		int[] h = readHeader(data, offset + position, offset + length);
		if (h == null || h[1] + h[2] > offset + length) {
			throw new ProtocolViolationException(230, "Truncated DER element.");
		}
		// The sub-packet shares data. Its offset is absolute, so its own position starts at 0.
		IPacket p = new IPacket(data, h[1], h[2]);
		p.tag = h[0];
		// Moves past the whole element, content included, however much of the sub-packet is read.
		position = h[1] + h[2] - offset;
		return p;
	}

	/** Reads the next element, which must have the given tag. */
	IPacket read(int tag) throws ProtocolViolationException {
		IPacket p = readSequence();
		if (p.tag != tag) {
			throw new ProtocolViolationException(231, "Expected DER tag " + tag + " but found " + p.tag + ".");
		}
		return p;
	}

	/** The tag of the next element, or -1 at the end. */
	int peekTag() {
		// Reads the tag byte without moving position.
		return position < length ? data[offset + position] & 0xff : -1;
	}

	/** Checks that every byte has been read. */
	void finish() throws ProtocolViolationException {
		if (position != length) {
			throw new ProtocolViolationException(232, "Unread bytes at the end of a DER sequence.");
		}
	}
}
