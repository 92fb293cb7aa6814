package tooltip.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the tooltip builder library the app uses: a text bubble shown in a PopupWindow
 * next to an anchor view. Only the members the app calls. The style resource is applied to the
 * bubble's TextView (text colour, size, padding, background colour); the background is drawn with
 * the given corner radius.
 */
public class TooltipBuilder {
    public boolean dismissOnClick;
    public boolean cancelable;
    public int gravity = Gravity.BOTTOM;
    public float cornerRadius;
    public CharSequence text;

    public final View anchor;
    public final int styleRes;
    public PopupWindow popupWindow;

    public TooltipBuilder(View anchor, int styleRes) {
        this.anchor = anchor;
        this.styleRes = styleRes;
    }

    public PopupWindow show() {
        TextView bubble = new TextView(anchor.getContext(), null, 0, styleRes);
        bubble.setText(text);
        Drawable styled = bubble.getBackground();
        GradientDrawable background = new GradientDrawable();
        background.setColor(styled instanceof ColorDrawable ? ((ColorDrawable) styled).getColor() : 0xFF424242);
        background.setCornerRadius(cornerRadius);
        bubble.setBackground(background);

        popupWindow = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(cancelable);
        popupWindow.setFocusable(cancelable);
        if (dismissOnClick) {
            bubble.setOnClickListener(v -> popupWindow.dismiss());
        }
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOffset = gravity == Gravity.TOP ? -(anchor.getHeight() + bubble.getMeasuredHeight()) : 0;
        popupWindow.showAsDropDown(anchor, 0, yOffset);
        return popupWindow;
    }
}
