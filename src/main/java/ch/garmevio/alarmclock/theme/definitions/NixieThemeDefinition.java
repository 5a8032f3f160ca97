package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.NixieClockFragment;
import ch.garmevio.alarmclock.theme.Theme;

/**
 * Digital theme with its own fragment and an extra set of small digit drawables.
 */
public class NixieThemeDefinition extends CommonDigitalThemeDefinition {

    private static final String THEME_ID = "nixie";

    public NixieThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public AbstractClockFragment getHomeViewFragment() {
        return new NixieClockFragment();
    }

    /**
     * Return a reference to a drawable resource element based on the given parameter.
     *
     * @param args First argument is the digit value (integer).
     * @return The id of the expected resource element.
     */
    public int getSmallDigitDrawableElement(Object... args) {
        // args[0] must be an Integer, e.g. 4 gives "nixie_img_number_small_4". Not in
        // DigitalThemeDefinition, so callers need a NixieThemeDefinition reference.
        Integer digitValue = (Integer) args[0];
        return getGenericResourceId(
                getThemeId() + "_img_number_small_" + digitValue,
                RES_TYPE_DRAWABLE);
    }

    @Override
    public int getIndex() {
        return Theme.NIXIE.getIndex();
    }

    @Override
    protected String getThemeId() {
        return THEME_ID;
    }


}
