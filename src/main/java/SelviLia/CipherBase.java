package SelviLia;

import java.util.Arrays;

/**
 * State shared by the engines built on TeaCipher's block routines: the key as four words and the
 * first block of the IV. Mode 1 is CBC and padding 1 is PKCS#5, the only ones done.
 */
public class CipherBase {

    protected final int[] keyWords = new int[4];
    protected byte[] ivBlock;

    protected void init(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
        if (mode != 1 || padding != 1) {
            throw new CryptoException(204, "Unsupported cipher mode or padding.");
        }
        TeaCipher.toInts(key, keyWords);
        // Only the first 8 bytes of the IV are used; a shorter IV is padded with zeros.
        ivBlock = Arrays.copyOf(iv, 8);
    }
}
