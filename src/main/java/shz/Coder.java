/*
 * Hashes a byte array with the JDK's MD5 digest and writes the 16 result bytes as 32 lowercase hex
 * characters; a missing algorithm is rethrown unchecked as PRException.
 */
package shz;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Coder {

    private Coder() {
    }

    /**
     * MD5 of data as 32 lowercase hex characters.
     */
    public static String md5(final byte[] data) {
        final byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw PRException.of(e);
        }
        final StringBuilder sb = new StringBuilder(32);
        // Each byte gives two digits, high nibble first; the masks drop sign extension, so byte
        // 0xA5 (-91) gives 'a' then '5'.
        for (final byte b : digest)
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        return sb.toString();
    }

}
