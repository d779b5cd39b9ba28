/*
 * Derives a non-negative long id from a list of values by hashing their joined text.
 */
package ralvitor.core.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable ids made from values: the same values always give the same id.
 */
public class HashUtils {

    public static long generateId(Object... values) {
        StringBuilder source = new StringBuilder();
        for (Object value : values)
            source.append(value).append('|');
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(source.toString().getBytes("UTF-8"));
            long id = 0;
            // The first 8 digest bytes are packed big-endian, and clearing the sign bit keeps the
            // id in 0..Long.MAX_VALUE.
            for (int i = 0; i < 8; i++)
                id = (id << 8) | (digest[i] & 0xff);
            return id & Long.MAX_VALUE;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
