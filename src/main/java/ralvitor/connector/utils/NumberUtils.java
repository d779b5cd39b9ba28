/*
 * Parses numbers from text, returning the caller's default instead of throwing when the input does
 * not parse.
 */
package ralvitor.connector.utils;

public class NumberUtils {

    /**
     * Any non-String argument, including null or an Integer, returns def; for example, parseInt(5,
     * -1) gives -1.
     */
    public static int parseInt(Object o, int def) {
        int res = def;
        if (o instanceof String)
            res = parseInt((String) o, def);

        return res;
    }

    public static int parseInt(String s, int def) {
        int result = def;
        try {
            // Integer.parseInt throws NumberFormatException for null and for text like "12 " with
            // a space, so both return def.
            result = Integer.parseInt(s);
        } catch (NumberFormatException ex) {

        }

        return result;
    }

    public static long parseLong(String s, long def) {
        long result = def;
        try {
            result = Long.parseLong(s);
        } catch (NumberFormatException ex) {

        }

        return result;
    }
}
