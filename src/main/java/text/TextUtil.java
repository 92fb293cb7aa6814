/*
 * One static capitalizer that works character by character.
 */
package text;

/**
 * Text helpers for names shown in greetings.
 */
public class TextUtil {

    /**
     * Upper-cases the first letter of every word, e.g. "john doe" gives "John Doe". Null gives "".
     */
    public static String capitalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        // wordStart is true at the start and after any whitespace. For example, "a  b" gives "A
        // B", and "well-known" gives "Well-known". Other letters keep their case.
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
