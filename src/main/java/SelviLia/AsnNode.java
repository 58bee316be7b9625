package SelviLia;

/**
 * A DER element with its tag: written to a DerOutput, read back from an IPacket.
 */
abstract class AsnNode {

    /**
     * The expected tag, checked when reading and written around the element.
     */
    int tag;

    public abstract void writeTo(DerOutput out);

    /** Reads this element from the next element of in. */
    abstract void readFrom(IPacket in);
}
