/*
 * Lists the screen modes; each constant carries the string resource id of its display name, and
 * preferences store its constant name.
 */
package ch.garmevio.alarmclock.persistence.xml.entity;

import ch.garmevio.alarmclock.R;

/**
 * Supported screen modes
 */
public enum ScreenMode {
    CHARGING(R.string.screen_on_charger), ALWAYS(R.string.screen_on_always), NEVER(R.string.screen_on_never);

    private int nameResId;

    ScreenMode(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
