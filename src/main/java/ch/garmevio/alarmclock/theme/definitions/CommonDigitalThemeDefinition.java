/*
 * Shared base for digital themes: a SimpleDigitalClockFragment home view, a light seekbar, and
 * digit drawables named from the theme id plus the digit value.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.SimpleDigitalClockFragment;

public abstract class CommonDigitalThemeDefinition extends CommonThemeDefinition implements DigitalThemeDefinition {

    public CommonDigitalThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public AbstractClockFragment getHomeViewFragment() {
        return new SimpleDigitalClockFragment();
    }

    @Override
    public GhostlySeekbar.ColorMode getHomeViewSeekbarColorMode() {
        return GhostlySeekbar.ColorMode.LIGHT;
    }

    @Override
    public int getDigitDrawableElement(Object... args) {
        // Only the first argument is read, and it must be an Integer or the cast throws
        // ClassCastException. For example, id "lcd" with 7 gives "lcd_img_number_7".
        Integer digitValue = (Integer) args[0];
        return getGenericResourceId(
                getThemeId() + "_img_number_" + digitValue,
                RES_TYPE_DRAWABLE);
    }
}
