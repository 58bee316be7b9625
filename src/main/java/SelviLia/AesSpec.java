/*
 * Configures a cipher spec with a single 128-bit key size and 64-bit blocks and IVs, and builds
 * AesEncryptor or AesDecryptor engines from a key, an IV and the stored mode and padding values.
 */
package SelviLia;

public
class AesSpec extends CipherSpec {

    public AesSpec() {
        keySizes = new SizeRange[] {
                new SizeRange(128, 128, 0)};
        ivSizes = new SizeRange[] {
                new SizeRange(64, 2147483615, 8 * 4)};
        ivBits = blockBits = 64;
        keyBits = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public void setEncryptionKey() throws CryptoException {
        // keyBits/8 gives 16 random key bytes; setDecryptionKey below draws ivBits/8 = 8 random IV
        // bytes instead of a key.
        setKey(SecureBytes.random(keyBits/8));
    }

    @Override
    public void setDecryptionKey() throws CryptoException {
        setIv(SecureBytes.random(ivBits/8));
    }

    @Override
    public CipherEngine newEncryptor(byte[] key, byte[] iv)
            throws CryptoException {
        return new AesEncryptor( key, iv, mode, padding );
    }

    @Override
    public CipherEngine newDecryptor(byte[] key, byte[] iv)
            throws CryptoException {
        return new AesDecryptor( key, iv, mode, padding );
    }
}
