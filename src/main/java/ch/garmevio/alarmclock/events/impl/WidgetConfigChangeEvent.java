package ch.garmevio.alarmclock.events.impl;

import android.os.Bundle;

/**
 * The widget settings as changed on the config screen.
 */
public class WidgetConfigChangeEvent {
    public final Bundle widgetSettings;

    public WidgetConfigChangeEvent(Bundle widgetSettings) {
        this.widgetSettings = widgetSettings;
    }
}
