package ch.garmevio.alarmclock.events.impl;

/**
 * A message from the ringer service to its screen. Message types: 0 snooze tick, 1 dismissed,
 * 2 snoozed, 3 (re)started, 4 ringer tick. Only ticks carry a state code (see RingerState), the
 * duration of the current phase and the time remaining in it.
 */
public class RingerStateEvent {
    private int messageType;
    private int ringerStateCode;
    private long durationMillis;
    private long remainingMillis;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getRingerStateCode() {
        return ringerStateCode;
    }

    public void setRingerStateCode(int ringerStateCode) {
        this.ringerStateCode = ringerStateCode;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void setRemainingMillis(Long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }
}
