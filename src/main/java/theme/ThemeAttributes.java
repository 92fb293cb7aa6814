/*
 * A single static helper that passes a theme boolean lookup straight to
 * MaterialAttributes.resolveBoolean with the same context, attribute id and default.
 */
package theme;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Reads values from the context's theme.
 */
public class ThemeAttributes {

    /**
     * The boolean the theme attribute holds, or the default when the theme does not set it.
     */
    public static boolean getBoolean(Context context, int attrId, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attrId, defaultValue);
    }
}
