package SelviLia;

/**
 * ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL }.
 * contentType holds the identifier's content bytes, content the whole DER of the inner element.
 */
class ContentInfo extends AsnNode {

    byte[] contentType = {};
    byte[] content;

    ContentInfo() {
        tag = 0x30;
    }

    @Override
    public void writeTo(DerOutput out) {
        DerOutput d = new DerOutput();
        d.writeElement(0x06, contentType);
        if (content != null) {
            // 0xA0 is the constructed context tag [0]; content must already be a complete DER
            // element because it is written as the body.
            d.writeElement(0xA0, content);
        }
        d.wrapWithTag(tag);
        out.write(d.toByteArray());
    }

    @Override
    void readFrom(IPacket in) {
        IPacket p = in.read(tag);
        contentType = p.read(0x06).toByteArray();
        // Content is optional; without a leading 0xA0 tag it stays null.
        content = p.peekTag() == 0xA0 ? p.read(0xA0).toByteArray() : null;
        p.finish();
    }
}
