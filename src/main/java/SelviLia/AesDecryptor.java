/*
 * Reverses AesEncryptor: each 8-byte block is deciphered with TeaCipher's 32 rounds and XORed with
 * the previous ciphertext block (the IV block for the first). The last plain byte then gives how
 * many padding bytes to drop.
 */
package SelviLia;

import java.util.Arrays;

/**
 * Decrypts what AesEncryptor made: CBC over TeaCipher's 32 rounds, then the PKCS#5 padding removed.
 */
class AesDecryptor extends TeaCipher implements CipherEngine {

    AesDecryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
        init(key, iv, mode, padding);
    }

    public byte[] process(byte[] data) throws CryptoException {
        if (data.length == 0 || data.length % 8 != 0) {
            throw new CryptoException(205, "Encrypted data is not a whole number of blocks.");
        }
        byte[] out = new byte[data.length];
        byte[] prev = ivBlock.clone();
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            System.arraycopy(data, i, block, 0, 8);
            decipher(block, keyWords, 32, 1);
            for (int j = 0; j < 8; j++) {
                out[i + j] = (byte) (block[j] ^ prev[j]);
            }
            // Chains on the ciphertext block read from data, not on the decrypted bytes.
            System.arraycopy(data, i, prev, 0, 8);
        }
        // A last byte of 3 drops three bytes; values outside 1 to 8 are refused.
        int pad = out[out.length - 1];
        if (pad < 1 || pad > 8) {
            throw new CryptoException(205, "Bad padding in encrypted data.");
        }
        return Arrays.copyOf(out, out.length - pad);
    }
}
