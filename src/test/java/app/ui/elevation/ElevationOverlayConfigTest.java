/*
 * Checks that ElevationOverlayConfig reads its settings from a themed context. Under
 * Theme_MaterialComponents, elevation overlays are enabled, with the dark on-surface colour as the
 * overlay, the dark surface colour as the surface, and an accent of 0. Under the Light variant
 * they are disabled.
 */
package app.ui.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.amgeneral.amassurance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElevationOverlayConfigTest {

    @Test
    public void readsTheThemeOverlaySettings() {
        Context dark = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_MaterialComponents);
        ElevationOverlayConfig config = new ElevationOverlayConfig(dark);
        assertTrue(config.elevationEnabled);
        // The expected colours are resolved through the same context, so they match whatever the
        // resources hold.
        assertEquals(dark.getColor(R.color.design_dark_default_color_on_surface), config.overlayColor);
        assertEquals(dark.getColor(R.color.design_dark_default_color_surface), config.surfaceColor);
        assertEquals(0, config.accentColor);

        // Only elevationEnabled is compared for the light theme.
        Context light = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_MaterialComponents_Light);
        assertFalse(new ElevationOverlayConfig(light).elevationEnabled);
    }
}
