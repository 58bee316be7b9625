/*
 * Pads, then encrypts in CBC: each 8-byte block is XORed into a running block that starts as the
 * IV block, then enciphered there and copied out.
 */
package SelviLia;

import java.util.Arrays;

/**
 * Encrypts whole data with TeaCipher's 32 rounds in CBC mode, PKCS#5 padded.
 */
class AesEncryptor extends TeaCipher implements CipherEngine {

    AesEncryptor(byte[] key, byte[] iv, int mode, int padding) throws CryptoException {
        init(key, iv, mode, padding);
    }

    public byte[] process(byte[] data) {
        // Always adds 1 to 8 bytes: 13 bytes get three bytes of 3, and 16 bytes get a full block
        // of 8s.
        int pad = 8 - data.length % 8;
        byte[] out = Arrays.copyOf(data, data.length + pad);
        Arrays.fill(out, data.length, out.length, (byte) pad);
        byte[] block = ivBlock.clone();
        for (int i = 0; i < out.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                block[j] ^= out[i + j];
            }
            encipher(block, keyWords, 32, 1);
            System.arraycopy(block, 0, out, i, 8);
        }
        return out;
    }
}
