/*
 * Stand-in for the maker's seek bar (ch.garmevio.common.components): a working vertical seek bar
 * view. The position runs from 0 (bottom) to 1 (top) and every change, by touch or by
 * setPosition, is reported to the listener.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmartSeekBar extends View {

    public interface OnSmartSeekBarChangeListener {
        void onChange(double newPercentage);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double mPosition;
    private OnSmartSeekBarChangeListener mListener;

    public SmartSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSmartSeekBarChangeListener(OnSmartSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Moves the thumb to the given position (clamped to 0..1) and reports it.
     */
    public void setPosition(double position) {
        mPosition = Math.max(0, Math.min(1, position));
        invalidate();
        if (mListener != null) {
            mListener.onChange(mPosition);
        }
    }

    /**
     * @return The colour the bar is drawn in
     */
    protected int getBarColor() {
        return Color.WHITE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float usable = getHeight() - getPaddingTop() - getPaddingBottom();
                if (usable > 0) {
                    setPosition(1 - (event.getY() - getPaddingTop()) / usable);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerX = width / 2;
        float thumbY = (float) (bottom - (bottom - top) * mPosition);
        float radius = width / 4;

        mPaint.setColor(getBarColor());
        // The track is drawn faint, the part below the thumb and the thumb itself in full.
        mPaint.setAlpha(Color.alpha(getBarColor()) / 3);
        canvas.drawRect(centerX - radius / 3, top, centerX + radius / 3, bottom, mPaint);
        mPaint.setAlpha(Color.alpha(getBarColor()));
        canvas.drawRect(centerX - radius / 3, thumbY, centerX + radius / 3, bottom, mPaint);
        canvas.drawCircle(centerX, thumbY, radius, mPaint);
    }
}
