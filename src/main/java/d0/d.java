package d0;

import android.graphics.PorterDuff;

/**
 * Defaults of a tint-wrapping drawable.
 */
public class d {
    /**
     * The tint mode used when none is set.
     */
    public static final PorterDuff.Mode h = PorterDuff.Mode.SRC_IN;
}
