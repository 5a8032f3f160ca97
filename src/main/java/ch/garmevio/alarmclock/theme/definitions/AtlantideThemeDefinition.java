/*
 * Analog theme with id "atlantide": the shared analog base builds its resource names from that id,
 * such as "atlantide_img_arrow_hour", and its index comes from Theme.ATLANTIDE.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

import ch.garmevio.alarmclock.theme.Theme;

public class AtlantideThemeDefinition extends CommonAnalogThemeDefinition implements AnalogThemeDefinition {

    private static final String THEME_ID = "atlantide";

    public AtlantideThemeDefinition(Context context) {
        super(context);
    }

    @Override
    public int getIndex() {
        return Theme.ATLANTIDE.getIndex();
    }

    @Override
    protected String getThemeId() {
        return THEME_ID;
    }
}
