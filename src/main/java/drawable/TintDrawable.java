/*
 * Wraps a fresh drawable made from the state's inner constant state, then applies the state's
 * tint. With no inner state it wraps nothing.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable made from a tint state {@link TintState}: a new copy of the state's inner drawable,
 * with the state's tint list and tint mode.
 */
public class TintDrawable extends DrawableWrapper {

    public TintDrawable(TintState state, Resources res) {
        super(state.drawableState != null ? state.drawableState.newDrawable(res) : null);
        // A null tint list is not applied, but the tint mode is always set.
        if (state.tintList != null) {
            setTintList(state.tintList);
        }
        setTintMode(state.tintMode);
    }
}
