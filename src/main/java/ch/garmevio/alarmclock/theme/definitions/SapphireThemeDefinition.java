/*
 * Digital theme with id "sapphire" that keeps the shared digital defaults except the home view,
 * which shows SapphireClockFragment instead of the plain digital fragment.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.SapphireClockFragment;
import ch.garmevio.alarmclock.theme.Theme;

public class SapphireThemeDefinition extends CommonDigitalThemeDefinition {

    private static final String THEME_ID = "sapphire";

    public SapphireThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public AbstractClockFragment getHomeViewFragment() {
        // Each call builds a new fragment instance.
        return new SapphireClockFragment();
    }

    @Override
    public int getIndex() {
        return Theme.SAPPHIRE.getIndex();
    }

    @Override
    protected String getThemeId() {
        return THEME_ID;
    }
}
