/*
 * Null-or-empty checks and a letter-by-letter Cyrillic to Latin transliteration.
 */
package ralvitor.core.utils;

/**
 * String checks and the Cyrillic to Latin transliteration used for text-to-speech.
 */
public class StringUtils {

    /**
     * CYRILLIC and LATIN are parallel: the index of the lowercase letter picks its LATIN entry.
     * Both must therefore keep 33 entries in the same order.
     */
    private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m",
            "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static String translit(String text) {
        if (text == null)
            return null;
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // "Щука" gives "Shchuka". Щ lowercases to index 26, which is "shch", and because Щ is
            // uppercase the first letter is capitalized. ъ and ь map to "" and vanish. Any
            // character not in the table passes through unchanged.
            int index = CYRILLIC.indexOf(Character.toLowerCase(c));
            if (index < 0) {
                result.append(c);
            } else if (Character.isUpperCase(c) && LATIN[index].length() > 0) {
                result.append(Character.toUpperCase(LATIN[index].charAt(0))).append(LATIN[index].substring(1));
            } else {
                result.append(LATIN[index]);
            }
        }
        return result.toString();
    }
}
