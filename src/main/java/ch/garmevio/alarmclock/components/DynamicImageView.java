/*
 * Spins the image at a constant speed, one full turn every ROTATION_DURATION milliseconds,
 * repeating without end. stopAnimation puts it back upright, and the animator field doubles as the
 * flag that says it is turning.
 */
package ch.garmevio.alarmclock.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Ring image of the ringer screen that turns while its state is shown.
 */
public class DynamicImageView extends ImageView {

    private static final long ROTATION_DURATION = 4000;

    private ObjectAnimator mAnimator;

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts turning, unless already turning.
     */
    public void startAnimation() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0, 360);
        mAnimator.setDuration(ROTATION_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Clearing the field lets the next startAnimation build a new animator instead of
            // returning early.
            mAnimator = null;
        }
        // Cancelling leaves the view at whatever angle it had reached, so the rotation is reset
        // here, even when nothing was running.
        setRotation(0);
    }
}
