package SelviLia;

/**
 * Encrypts or decrypts whole data in one call.
 */
public interface CipherEngine {

    /**
     * Takes the whole data at once; partial blocks are not carried between calls.
     */
    byte[] process(byte[] data) throws CryptoException;
}
