/*
 * Analog theme with id "victoria": the shared analog base builds its resource names from that id,
 * such as "victoria_img_arrow_sec", and its index comes from Theme.VICTORIA.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.theme.Theme;

public class VictoriaThemeDefinition extends CommonAnalogThemeDefinition implements AnalogThemeDefinition {

    private static final String THEME_ID = "victoria";

    public VictoriaThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public int getIndex() {
        return Theme.VICTORIA.getIndex();
    }

    @Override
    protected String getThemeId() {
        return THEME_ID;
    }
}
