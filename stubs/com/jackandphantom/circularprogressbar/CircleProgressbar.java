/*
 * Each setter stores its value and redraws: a grey ring, then a teal arc from the top that sweeps
 * 360 × progress/maximum, capped at a full turn, so progress 25 of 100 gives 90 degrees.
 */
package com.jackandphantom.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircleProgressbar view of com.jackandphantom.android:circularprogressbar (not on
 * Maven Central). Only the members the app calls: it keeps the maximum and the progress and draws
 * the progress as an arc.
 */
public class CircleProgressbar extends View {

    private float maxProgress = 100;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(4, 4, getWidth() - 4, getHeight() - 4);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.rgb(0, 121, 107));
        float sweep = maxProgress > 0 ? 360 * Math.min(progress / maxProgress, 1) : 0;
        canvas.drawArc(bounds, -90, sweep, false, paint);
    }
}
