package SelviLia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Encodes a string as BASE64 (of its UTF-8 bytes) or, for any other format such as MD5, as the hex
 * MD5 digest of its UTF-8 bytes.
 */
class StringEncoder {

    static final int MD5 = 6;
    static final int BASE64 = 8;

    static String encode(int format, String s) {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        // Any format other than BASE64, MD5 (6) included, gives the MD5 hex.
        if (format == BASE64)
            return Base64.getEncoder().encodeToString(data);
        try {
            StringBuffer hex = new StringBuffer();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
