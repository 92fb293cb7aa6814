/*
 * Reads the elevation-overlay theme values once from a Context: whether the overlay is enabled,
 * three theme colors and the screen density.
 */
package app.ui.elevation;

import android.content.Context;

import com.amgeneral.amassurance.R;

import colors.ThemeColors;

import theme.ThemeAttributes;

public class ElevationOverlayConfig {
    /**
     * Math.round(5.1) returns the long 5, which the cast turns into the int 5.
     */
    public static final int DEFAULT_ELEVATION = (int) Math.round(5.1);
    public final boolean elevationEnabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlayConfig(Context context) {
        elevationEnabled = ThemeAttributes.getBoolean(context, R.attr.elevationOverlayEnabled, false);
        overlayColor = ThemeColors.getColor(context, R.attr.elevationOverlayColor, 0);
        accentColor = ThemeColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        surfaceColor = ThemeColors.getColor(context, R.attr.colorSurface, 0);
        // density is the display's dp-to-pixel scale, for example 2.0 on a 320 dpi screen.
        density = context.getResources().getDisplayMetrics().density;
    }
}
