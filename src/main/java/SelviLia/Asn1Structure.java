package SelviLia;

import java.util.Arrays;

/**
 * A DER element decoded from a byte array, possibly in steps: decode returns the offset reached
 * and sets decoded once the element is whole; given too few bytes it stops, to be called again
 * with more. By default the element is primitive and keeps its content in value.
 */
class Asn1Structure {

    int tag;
    /**
     * Starts empty, so encoding an element that was never decoded writes zero-length content.
     */
    byte[] value = {};
    boolean decoded;
    /** Where the content of the element being decoded ends. */
    protected int end;

    public void encode(DerOutput buffer) throws ProviderException {
        buffer.writeElement(tag, value);
    }

    public int decode(byte[] buffer, int offset) {
        // Reset first, so a call that stops for lack of bytes leaves decoded false.
        decoded = false;
        int[] h = IPacket.readHeader(buffer, offset, buffer.length);
        // On null nothing is consumed and offset comes back unchanged, ready for a retry with more
        // bytes.
        if (h == null) {
            return offset;
        }
        if (h[0] != tag) {
            throw new ProviderException(231, "Expected DER tag " + tag + " but found " + h[0] + ".");
        }
        // h[1] is where the content starts and h[2] its length, so end is the offset just past the
        // content.
        end = h[1] + h[2];
        return decodeContent(buffer, h[1]);
    }

    protected int decodeContent(byte[] buffer, int offset) {
        // Too few bytes: return the content start so a later call can resume from there.
        if (end > buffer.length) {
            return offset;
        }
        value = Arrays.copyOfRange(buffer, offset, end);
        return endDecode(buffer, end);
    }

    /** Completes the element at offset, which must be its end, once all of its bytes are there. */
    protected int endDecode(byte[] buffer, int offset) {
        if (end > buffer.length) {
            return offset;
        }
        // A subclass that read its content must land exactly on end; anything left over is
        // refused.
        if (offset != end) {
            throw new ProviderException(232, "Unread bytes at the end of a DER structure.");
        }
        decoded = true;
        return offset;
    }

    protected int readTag(byte[] buffer, int offset) {
        // Masked to 0..255, so high tag bytes do not come back negative.
        return buffer[offset] & 0xff;
    }
}
