/*
 * Pairs the kind of change with the affected profile, both public final fields set once by the
 * constructor.
 */
package ch.garmevio.alarmclock.events.impl;

import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

/**
 * A committed change of one alarm profile.
 */
public class AlarmProfileDbEvent {
    public final DatabaseEventType type;
    public final AlarmProfile alarmProfile;

    public AlarmProfileDbEvent(DatabaseEventType type, AlarmProfile alarmProfile) {
        this.type = type;
        this.alarmProfile = alarmProfile;
    }
}
