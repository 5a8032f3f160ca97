/*
 * Draws a white, anti-aliased arc centred in the largest square that fits the view, sweeping the
 * angle last passed to setProgress. Each setProgress call asks for a redraw, and onDraw works out
 * the stroke and bounds again from the current size.
 */
package ch.garmevio.alarmclock.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the part of a ring that stands for the progress, clockwise from the top.
 */
public class CircularProgressBar extends View {

    private static final float STROKE_FRACTION = 0.06f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * @param degrees Progress as the angle of the arc, 0 to 360
     */
    public void setProgress(int degrees) {
        mProgress = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        float stroke = side * STROKE_FRACTION;
        mPaint.setStrokeWidth(stroke);
        // The stroke is centred on the path, so the square is inset by half a stroke on each side
        // to keep the ring inside the view; e.g. a 200 by 100 view gives side 100, stroke 6, left
        // 53, top 3 and an oval from 53 to 147 across and 3 to 97 down.
        float left = (getWidth() - side + stroke) / 2;
        float top = (getHeight() - side + stroke) / 2;
        mBounds.set(left, top, left + side - stroke, top + side - stroke);
        canvas.drawArc(mBounds, -90, mProgress, false, mPaint);
    }
}
