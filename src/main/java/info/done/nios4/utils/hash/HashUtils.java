/*
 * Turns a string into its MD5 digest written as lowercase hex, as a static helper that keeps no
 * state.
 */
package info.done.nios4.utils.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits. Null is hashed as "".
     */
    public static String md5(String s) {
        try {
            // Null becomes the empty string, so md5(null) equals md5(""), and the text is encoded
            // as UTF-8 before hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte as two digits taken as unsigned, so -1 gives "ff" and 16
                // bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
