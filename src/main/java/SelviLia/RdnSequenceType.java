/*
 * Encodes a DER SEQUENCE (tag 0x30) of AttributeEntry items by writing each item into a buffer,
 * wrapping the buffer with the tag and appending the bytes to the writer.
 */
package SelviLia;

class RdnSequenceType extends AsnList
{
public RdnSequenceType()
{
tag = (byte) 0x30;
}


@Override
public void writeTo(DerOutput writer) throws ValidationException
{
DerOutput content = new DerOutput();

	// A non-AttributeEntry item throws error 222 before anything reaches writer.
	for (int i=0; i<items.size(); i++)
		if (items.get(i) instanceof AttributeEntry)
			((AttributeEntry)items.get(i)).writeTo(content);
		else
			throw new ValidationException(222, "Type validation error in RDNSequence.");

	content.wrapWithTag(tag);

	writer.write(content.toByteArray());
}


@Override
protected AsnNode createChild()
{
	return new AttributeEntry();
}
}
