/*
 * Encodes and decodes a tagged record made of a header, a second element and an optional trailing
 * element. Decoding reads the stages in order and returns the offset reached as soon as a stage
 * reports it is not yet decoded. bodyPresenceRead records whether presence of the trailing element
 * has already been decided, so that decision is made once.
 */
package SelviLia;

class SequenceRecord extends Asn1Structure
{
    Asn1Header headerStage;
    AbstractExtension paddingStage;
    OptionalElement bodyStage;
    /**
     * Becomes true once presence of the optional element has been decided; later decode calls then
     * skip the check.
     */
    private boolean bodyPresenceRead;

    public SequenceRecord ()
    {
        // Define the objects
        headerStage = new Asn1Header();
        paddingStage = new AbstractExtension();
        bodyStage = new OptionalElement();

        // Initialize other variables
        bodyPresenceRead = false;
        tag = 48;
    }

    @Override
    public void encode ( DerOutput buffer ) throws ProviderException
    {
        // Content is written to a separate buffer first, so it can be wrapped with the tag before
        // being copied into buffer.
        DerOutput content = new DerOutput();

        headerStage.encode(content);
        paddingStage.encode(content);
        if (bodyStage.isPresent())
        {
            bodyStage.encode(content);
        }
        content.wrapWithTag(tag);

        buffer.write(content.toByteArray());
    }

    @Override
    protected int decodeContent ( byte [] buffer, int offset )
    {
        int local_offset;

        // Header
        local_offset = headerStage.decode(buffer, offset);
        if (!headerStage.decoded)
        {
            return local_offset;
        }

        // Second element
        local_offset = paddingStage.decode(buffer, local_offset);
        if (!paddingStage.decoded)
        {
            return local_offset;
        }

        // First update the "bodyPresenceRead" field
        if (!bodyPresenceRead)
        {
            // If the input ends before the record's end offset, presence cannot be decided yet, so
            // the method returns without setting bodyPresenceRead.
            if (local_offset >= buffer.length && local_offset < end)
            {
                return local_offset;
            }

            readBodyPresence(buffer, local_offset);
        }

        // Optional trailing element
        if (bodyStage.isPresent())
        {
            local_offset = bodyStage.decode(buffer, local_offset);
        }

        // Finish the structure
        local_offset = endDecode(buffer, local_offset);

        return local_offset;
    }

    /**
     * When offset is before end, readTag reads at that offset, so the buffer must reach it; at the
     * record's end the element is marked absent.
     */
    private void readBodyPresence ( byte [] buffer, int offset )
    {
        // The optional element is present when the record goes on and the next tag is 2
        bodyStage.setPresent(offset < end && readTag(buffer, offset) == 2);
        bodyPresenceRead = true;
    }
}
