package SelviLia;

/**
 * Describes a block cipher (allowed key and IV sizes, bit lengths, mode, padding) and holds a
 * key and an IV whose sizes it allows.
 */
public abstract class CipherSpec {

    protected SizeRange[] keySizes, ivSizes;
    protected int keyBits, ivBits, blockBits, mode, padding;
    private byte[] key, iv;

    /** Sets a new random key. */
    public abstract void setEncryptionKey() throws CryptoException;

    /** Sets a new random IV. */
    public abstract void setDecryptionKey() throws CryptoException;

    public abstract CipherEngine newEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract CipherEngine newDecryptor(byte[] key, byte[] iv) throws CryptoException;

    /**
     * A refused key throws before assignment, so the previous key stays.
     */
    public void setKey(byte[] key) throws CryptoException {
        this.key = checkSize(keySizes, key, "key");
    }

    public byte[] getKey() {
        return key;
    }

    public void setIv(byte[] iv) throws CryptoException {
        this.iv = checkSize(ivSizes, iv, "IV");
    }

    public byte[] getIv() {
        return iv;
    }

    private static byte[] checkSize(SizeRange[] sizes, byte[] b, String what) throws CryptoException {
        for (SizeRange r : sizes) {
            // Sizes are compared in bits: a 16-byte key is checked as 128.
            if (r.allows(b.length * 8)) {
                // The array itself is kept, not copied.
                return b;
            }
        }
        throw new CryptoException(203, "Invalid " + what + " size: " + b.length * 8 + " bits.");
    }
}
