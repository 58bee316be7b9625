package SelviLia;

import java.util.Arrays;

public class ByteArrays
{
    /** The length bytes of data from offset on, as a new array. */
    public static byte[] copyRange ( byte[] data, int offset, int length )
    {
        // A range running past the end of data is padded with zeros rather than refused.
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
