package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.CountdownClockFragment;
import ch.garmevio.alarmclock.theme.Theme;

/**
 * Digital theme that draws every digit as a top half and a bottom half, using its own fragment.
 */
public class CountdownThemeDefinition extends CommonDigitalThemeDefinition {

    private static final String THEME_ID = "countdown";

    public static final String DIGIT_POSITION_TOP = "top";
    public static final String DIGIT_POSITION_BOTTOM = "bottom";

    public CountdownThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public AbstractClockFragment getHomeViewFragment() {
        return new CountdownClockFragment();
    }

    /**
     * Identical to {@code getDigitDrawableElement} from {@link DigitalThemeDefinition}.
     *
     * @param args First argument is the digit value (integer). Second argument can be
     *             {@value #DIGIT_POSITION_TOP} or {@value #DIGIT_POSITION_BOTTOM}
     *             String.
     * @return The id of the expected resource element.
     */
    @Override
    public int getDigitDrawableElement(Object... args) {
        // args needs at least two elements: the Integer digit, then the position String.
        Integer digitValue = (Integer) args[0];
        String position = (String) args[1];
        // Only the two position constants are accepted; a null position is rejected too.
        if (!DIGIT_POSITION_BOTTOM.equals(position) &&
                !DIGIT_POSITION_TOP.equals(position)) {
            throw new IllegalArgumentException("Unknown position parameter: " + position);
        }
        // E.g. digit 3 at the top gives "countdown_img_number_3_top".
        return getGenericResourceId(
                getThemeId() + "_img_number_" + digitValue + "_" + position,
                RES_TYPE_DRAWABLE);
    }

    @Override
    public int getIndex() {
        return Theme.COUNTDOWN.getIndex();
    }

    @Override
    protected String getThemeId() {
        return THEME_ID;
    }
}
