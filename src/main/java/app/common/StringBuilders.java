package app.common;

/**
 * Helpers for building a toString text.
 */
public final class StringBuilders {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static String concat(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }
}
