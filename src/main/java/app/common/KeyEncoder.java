/*
 * Turns a string into a 40-character lower-case hex key: the SHA-1 digest of its UTF-8 bytes, two
 * hex digits per byte.
 */
package app.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes the request key: the lower-case hex SHA-1 of the input's UTF-8 bytes.
 */
public class KeyEncoder {

    public static String encode(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A Byte is formatted unsigned by %02x, so -1 becomes "ff" and 10 becomes "0a",
                // always two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
