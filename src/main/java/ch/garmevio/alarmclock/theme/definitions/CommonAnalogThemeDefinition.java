/*
 * Shared base for analog themes. Each shows a SimpleAnalogClockFragment with a dark seekbar and
 * looks up its three clock-arrow drawables by name, using the subclass's theme id as a prefix.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.screens.main.analog.SimpleAnalogClockFragment;

public abstract class CommonAnalogThemeDefinition extends CommonThemeDefinition implements AnalogThemeDefinition {

    public CommonAnalogThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public AbstractClockFragment getHomeViewFragment() {
        return new SimpleAnalogClockFragment();
    }

    @Override
    public GhostlySeekbar.ColorMode getHomeViewSeekbarColorMode() {
        return GhostlySeekbar.ColorMode.DARK;
    }

    @Override
    public int getArrowDrawableElement(ArrowType type) {
        String resourceName;
        // For theme id "victoria" and MINUTES the name becomes "victoria_img_arrow_min".
        // getGenericResourceId then returns 0 if no drawable has that name.
        switch (type) {
            case HOURS:
                resourceName = getThemeId() + "_img_arrow_hour";
                break;
            case MINUTES:
                resourceName = getThemeId() + "_img_arrow_min";
                break;
            case SECONDS:
                resourceName = getThemeId() + "_img_arrow_sec";
                break;
            default:
                // An ArrowType not handled above throws here rather than yielding an unrelated id.
                throw new IllegalArgumentException(type + " is not known");
        }
        return getGenericResourceId(
                resourceName,
                RES_TYPE_DRAWABLE);
    }
}
