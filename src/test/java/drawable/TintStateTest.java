/*
 * A Robolectric test of TintState as a drawable constant state. It fills one state with a
 * drawable's constant state and a pressed/default tint list, then builds a DrawableWrapper from a
 * second TintState made from the first. It checks that the wrapper holds a new copy of the inner
 * drawable that keeps its colour and becomes stateful through the tint.
 */
package drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.DrawableWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TintStateTest {

    @Test
    public void newDrawableWrapsACopyWithTheStateTint() {
        ColorDrawable inner = new ColorDrawable(Color.RED);
        TintState state = new TintState(null);
        // A TintState built from null starts with SRC_IN as its tint mode.
        assertEquals(PorterDuff.Mode.SRC_IN, state.tintMode);
        state.drawableState = inner.getConstantState();
        state.tintList = new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {Color.BLUE, Color.GREEN});

        // Passing the filled state to the constructor must carry drawableState and tintList over
        // to the new state.
        DrawableWrapper drawable = (DrawableWrapper) new TintState(state)
                .newDrawable(RuntimeEnvironment.getApplication().getResources());
        ColorDrawable copy = (ColorDrawable) drawable.getDrawable();
        // The wrapped drawable is a new instance built from the constant state, not the original.
        assertNotSame(inner, copy);
        assertEquals(Color.RED, copy.getColor());
        // A plain ColorDrawable is not stateful by itself, so this comes from the pressed entry in
        // the tint list.
        assertTrue(copy.isStateful());
        // With no drawableState, the wrapper is built around a null drawable and does not throw.
        assertNull(((DrawableWrapper) new TintState(null).newDrawable()).getDrawable());
    }
}
