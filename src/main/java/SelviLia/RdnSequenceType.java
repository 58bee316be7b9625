package SelviLia;

class RdnSequenceType extends SequenceBase
{
public RdnSequenceType()
{
// 0x30 is the DER tag for a constructed SEQUENCE.
tag = (byte) 0x30;
}


@Override
public void encode(ByteWriter writer) throws ValidationException
{
// Elements are encoded into a buffer first so the outer tag and length can wrap the full content.
ByteWriter os2 = new ByteWriter();

	for (int i=0; i<elements.size(); i++)
		if (elements.get(i) instanceof AttributeEntry)
			((AttributeEntry)elements.get(i)).encode(os2);
		else
			throw new ValidationException(222, "Type validation error in RDNSequence.");

	os2.wrapWithTag(tag);

	writer.write(os2.toByteArray());
}


@Override
protected TypeBase createElement()
{
	return new AttributeEntry();
}
}
