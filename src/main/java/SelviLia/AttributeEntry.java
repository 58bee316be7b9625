package SelviLia;

import java.nio.charset.StandardCharsets;

/**
 * AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value DirectoryString }. type holds
 * the identifier's content bytes; value is written as a UTF8String.
 */
class AttributeEntry extends AsnNode {

	byte[] type = {};
	String value = "";

	AttributeEntry() {
		tag = 0x30;
	}

	@Override
	public void writeTo(DerOutput out) {
		DerOutput d = new DerOutput();
		d.writeElement(0x06, type);
		d.writeElement(0x0C, value.getBytes(StandardCharsets.UTF_8));
		// The content is built first so its length is known before the SEQUENCE header is wrapped
		// around it.
		d.wrapWithTag(tag);
		out.write(d.toByteArray());
	}

	@Override
	void readFrom(IPacket in) {
		IPacket p = in.read(tag);
		type = p.read(0x06).toByteArray();
		// The value is read back without naming tag 0x0C, then decoded as UTF-8.
		value = new String(p.readSequence().toByteArray(), StandardCharsets.UTF_8);
		p.finish();
	}
}
