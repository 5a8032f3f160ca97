package ch.garmevio.alarmclock.events.impl;

/**
 * Kind of change committed to the database.
 */
public enum DatabaseEventType {
    INSERT, UPDATE, DELETE
}
