/*
 * A constant state that recreates TintDrawables. Both newDrawable forms build one from this
 * state's inner state, tint list and mode, with or without resources. getChangingConfigurations
 * merges this state's own flags with the inner state's. Copies share references, so drawables made
 * from a copy and from its source use the same inner state and tint list.
 */
package drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class TintState extends Drawable.ConstantState {
    public int changingConfigurations;
    /**
     * Source of each new inner drawable; when null, the TintDrawable wraps nothing.
     */
    public Drawable.ConstantState drawableState;
    public ColorStateList tintList = null;
    /**
     * SRC_IN unless copied from another state.
     */
    public PorterDuff.Mode tintMode = TintDefaults.DEFAULT_TINT_MODE;

    /**
     * With a null state the fields keep their defaults. Otherwise drawableState and tintList are
     * shared with the given state, not copied.
     */
    public TintState(TintState state) {
        if (state != null) {
            this.changingConfigurations = state.changingConfigurations;
            this.drawableState = state.drawableState;
            this.tintList = state.tintList;
            this.tintMode = state.tintMode;
        }
    }

    @Override
    public Drawable newDrawable() {
        // Without resources, the inner drawable is created with null resources.
        return new TintDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new TintDrawable(this, res);
    }

    @Override
    public int getChangingConfigurations() {
        // Combines this state's own flags with those of drawableState. For example,
        // changingConfigurations = 0x1 and drawableState reporting 0x200 give 0x201.
        return changingConfigurations | (drawableState != null ? drawableState.getChangingConfigurations() : 0);
    }
}
