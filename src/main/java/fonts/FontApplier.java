/*
 * Loads the typeface once in the constructor and passes it down a depth-first recursion over the
 * view tree.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a typeface from the app's assets on every TextView (buttons included) under a root view.
 * Constructing it applies the font; a null root changes nothing.
 */
public class FontApplier {

    public FontApplier(Context context, View root, String assetPath) {
        if (root != null) {
            // createFromAsset throws when the asset path doesn't exist, so a wrong path makes
            // construction fail.
            apply(root, Typeface.createFromAsset(context.getAssets(), assetPath));
        }
    }

    public void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order; an empty group ends that branch of the
            // recursion.
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
