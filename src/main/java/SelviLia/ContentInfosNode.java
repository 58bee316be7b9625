/*
 * Encodes a list of ContentInfo items as one ASN.1 element with tag 0x30. Each child is written
 * into a scratch buffer, and any other item type fails with error 222. The buffer is then wrapped
 * with the tag and written out.
 */
package SelviLia;

class ContentInfosNode extends AsnList {

    public ContentInfosNode() {
        tag = 0x30;
    }


    @Override
    public void writeTo(DerOutput out) throws ProviderException {

        DerOutput contentData = new DerOutput();

        for (int i = 0; i < items.size(); i++) {

            if (!(items.get(i) instanceof ContentInfo)) {
                throw new ProviderException(222, "Type validation error in ContentInfos.");
            }

            ((ContentInfo) items.get(i)).writeTo(contentData);
        }

        contentData.wrapWithTag(tag);
        out.write(contentData.toByteArray());
    }

    @Override
    protected AsnNode createChild() {

        return new ContentInfo();
    }
}
