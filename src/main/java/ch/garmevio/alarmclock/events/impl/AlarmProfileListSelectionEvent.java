package ch.garmevio.alarmclock.events.impl;

import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

/**
 * An alarm profile chosen in the list, or a new one to create.
 */
public class AlarmProfileListSelectionEvent {
    public final AlarmProfile alarmProfile;

    public AlarmProfileListSelectionEvent(AlarmProfile alarmProfile) {
        this.alarmProfile = alarmProfile;
    }
}
