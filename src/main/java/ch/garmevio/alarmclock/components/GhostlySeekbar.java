package ch.garmevio.alarmclock.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.garmevio.common.components.SmartSeekBar;

/**
 * Vertical brightness seekbar of the clock screen. In NORMAL mode the user drags its thumb; in
 * GHOST mode it only shows, translucent, the position that a drag on the screen overlay sets;
 * in NONE mode it is not in use.
 */
public class GhostlySeekbar extends SmartSeekBar {

    /**
     * How the seekbar is currently used.
     */
    public enum DisplayMode {
        NONE, NORMAL, GHOST
    }

    /**
     * Light bar for dark themes, dark bar for light themes.
     */
    public enum ColorMode {
        LIGHT(Color.WHITE), DARK(Color.DKGRAY);

        private final int color;

        ColorMode(int color) {
            this.color = color;
        }
    }

    /**
     * Alpha of the bar in GHOST mode.
     */
    private static final int GHOST_ALPHA = 0x60;

    private DisplayMode mDisplayMode = DisplayMode.NONE;
    private ColorMode mColorMode = ColorMode.LIGHT;
    private double mOriginPosition;

    public GhostlySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void setColorMode(ColorMode colorMode) {
        mColorMode = colorMode;
        invalidate();
    }

    /**
     * @return The position a ghost drag starts from
     */
    public double getOriginPosition() {
        return mOriginPosition;
    }

    public void setOriginPosition(double originPosition) {
        mOriginPosition = originPosition;
    }

    @Override
    protected int getBarColor() {
        int color = mColorMode.color;
        return DisplayMode.GHOST.equals(mDisplayMode)
                ? Color.argb(GHOST_ALPHA, Color.red(color), Color.green(color), Color.blue(color))
                : color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only NORMAL mode takes the thumb; a ghost drag is driven from the overlay.
        return DisplayMode.NORMAL.equals(mDisplayMode) && super.onTouchEvent(event);
    }
}
