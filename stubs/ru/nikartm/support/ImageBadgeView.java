/*
 * On top of the image, and only while the count is above zero, draws a red top-right circle of
 * radius width/5 with the count in white.
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for ImageBadgeView of ru.nikartm.support (Image-Support library). Only the member the app
 * calls: an image that keeps a badge count and draws it in its top-right corner while above zero.
 */
public class ImageBadgeView extends AppCompatImageView {

    private int badgeValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
        invalidate();
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue > 0) {
            float radius = getWidth() / 5f;
            paint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius * 1.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(badgeValue), getWidth() - radius, radius * 1.5f, paint);
        }
    }
}
