package SelviLia;

/**
 * A DER element written to and read from an IPacket. By default it is primitive and keeps its
 * content in value.
 */
class TaggedElement {

	int tag;
	byte[] value = {};

	public void encode(IPacket buf) throws ProtocolViolationException {
		buf.writeElement(tag, value);
	}

	public void decode(IPacket buf) throws ProtocolViolationException {
		// The whole element is read first and its tag checked; value becomes its content.
		IPacket p = buf.readSequence();
		verifyTag(p);
		value = p.toByteArray();
	}

	/** Checks that p, as read by readSequence, carries this element's tag. */
	void verifyTag(IPacket p) throws ProtocolViolationException {
		// A different tag is refused with code 231.
		if (p.getTag() != tag) {
			throw new ProtocolViolationException(231, "Expected DER tag " + tag + " but found " + p.getTag() + ".");
		}
	}
}
