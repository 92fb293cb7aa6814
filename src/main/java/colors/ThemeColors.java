/*
 * One static call to MaterialColors.getColor; attrId must be a theme attribute id, not a color
 * resource id.
 */
package colors;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

/**
 * Reads colors from the context's theme.
 */
public class ThemeColors {

    /**
     * The color the theme attribute holds, or the default when the theme does not set it.
     */
    public static int getColor(Context context, int attrId, int defaultColor) {
        return MaterialColors.getColor(context, attrId, defaultColor);
    }
}
