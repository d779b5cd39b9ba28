/*
 * Reads a character reader to its end into a single String.
 */
package ralvitor.core.utils;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads streams into strings.
 */
public class InputStreamUtils {

    public static String readString(InputStreamReader reader) throws IOException {
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        // Copies 4096-char chunks until read returns -1. The reader is closed afterwards, so
        // callers must not use it again.
        while ((read = reader.read(buffer)) != -1)
            result.append(buffer, 0, read);
        reader.close();
        return result.toString();
    }
}
