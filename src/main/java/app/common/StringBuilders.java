/*
 * Thin static helpers: create wraps a StringBuilder around a starting text, concat appends a value
 * and an ending and returns the whole text, and inflate inflates a row layout with the parent's
 * context.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for building a toString text, and for inflating a list row.
 */
public final class StringBuilders {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static String concat(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static View inflate(ViewGroup viewGroup, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layout, root, attachToRoot);
    }
}
