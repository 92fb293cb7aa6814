package drawable;

import android.graphics.PorterDuff;

/**
 * Defaults of a tint-wrapping drawable.
 */
public class TintDefaults {
    /**
     * The tint mode used when none is set.
     */
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
}
