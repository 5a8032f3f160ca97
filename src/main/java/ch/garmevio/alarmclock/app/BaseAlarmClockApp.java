package ch.garmevio.alarmclock.app;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Base application of the alarm clock. The static getAppContext() inherited from
 * {@link GarmevioApp} returns the application, set in onCreate before any singleton or entity
 * class is loaded.
 */
public abstract class BaseAlarmClockApp extends GarmevioApp {
}
