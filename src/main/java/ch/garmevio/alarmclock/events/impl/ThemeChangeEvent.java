package ch.garmevio.alarmclock.events.impl;

/**
 * The clock theme chosen in the sidebar, by theme index.
 */
public class ThemeChangeEvent {
    public final int themeId;

    public ThemeChangeEvent(int themeId) {
        this.themeId = themeId;
    }
}
