package d0;

import android.content.res.Resources;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable made from a tint state {@link f_2}: a new copy of the state's inner drawable, with the
 * state's tint list and tint mode.
 */
public class e_2 extends DrawableWrapper {

    public e_2(f_2 state, Resources res) {
        super(state.b != null ? state.b.newDrawable(res) : null);
        if (state.c != null) {
            setTintList(state.c);
        }
        setTintMode(state.d_3);
    }
}
