package ch.garmevio.alarmclock.persistence.db.entity;

/**
 * The types of sound that can be associated to an alarm as ringtones. <ul> <li>"PROVIDED" : a sound that is delivered
 * inside the package of the application.</li> <li>"SYSTEM" : a standard sound from the system, e.g. a device
 * ringtone.</li> <li>"MUSIC_FILE" : a music file associated by the user.</li> </ul>
 */
public enum SoundType {
    /**
     * Where stored through the ENUM transformer, the constant names are what is saved.
     */
    PROVIDED, SYSTEM, MUSIC_FILE;
}
