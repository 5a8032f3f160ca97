/*
 * Digital theme with id "lcd" that changes the shared digital defaults: a dark gray tint, a dark
 * seekbar, alarm info at 0.5 instead of 0.3, and date info fully opaque instead of 0.7.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;
import android.graphics.Color;

import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.theme.Theme;

public class LcdThemeDefinition extends CommonDigitalThemeDefinition {

    private static final String THEME_ID = "lcd";

    public LcdThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public int getHomeViewTintColor() {
        // A six-digit hex string parses with full alpha, giving 0xFF2E3538.
        return Color.parseColor("#2E3538");
    }

    @Override
    public GhostlySeekbar.ColorMode getHomeViewSeekbarColorMode() {
        return GhostlySeekbar.ColorMode.DARK;
    }

    @Override
    public float getHomeViewAlarmInfoTransparency() {
        return 0.5f;
    }

    @Override
    public float getHomeViewDateInfoTransparency() {
        return 1f;
    }

    @Override
    public int getIndex() {
        return Theme.LCD.getIndex();
    }

    @Override
    protected String getThemeId() {
        return THEME_ID;
    }
}
