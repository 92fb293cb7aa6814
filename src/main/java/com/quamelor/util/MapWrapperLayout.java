/*
 * A RelativeLayout that adds no behavior. Its constructors only pass through to the parent, and
 * the (Context, AttributeSet) one is the form layout inflation calls.
 */
package com.quamelor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout around a finder's map (id map_relative_layout).
 */
public class MapWrapperLayout extends RelativeLayout {

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
