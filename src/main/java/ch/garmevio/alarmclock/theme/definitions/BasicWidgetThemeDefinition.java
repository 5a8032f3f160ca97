package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;

/**
 * Theme to use when a widget is not set with the current application configuration.
 */
public class BasicWidgetThemeDefinition extends ThemeDefinitionAdapter {

    /**
     * Overrides nothing, so every ThemeDefinition method, getIndex included, throws
     * UnsupportedOperationException.
     */
    public BasicWidgetThemeDefinition(Context context) {
        super(context);
    }
}
