/*
 * Returns fresh arrays of unpredictable bytes, all drawn from one SecureRandom shared by every
 * caller.
 */
package SelviLia;

import java.security.SecureRandom;

public class SecureBytes {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Returns count random bytes. */
    public static byte[] random(int count) {
        byte[] b = new byte[count];
        RANDOM.nextBytes(b);
        return b;
    }
}
