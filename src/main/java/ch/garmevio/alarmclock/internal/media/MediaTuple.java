package ch.garmevio.alarmclock.internal.media;

/**
 * A sound that can be chosen: its URI and the name shown for it.
 */
public class MediaTuple {
    private final String uriString;
    private final String displayName;

    public MediaTuple(String uriString, String displayName) {
        this.uriString = uriString;
        this.displayName = displayName;
    }

    public String getUriString() {
        return uriString;
    }

    public String getDisplayName() {
        return displayName;
    }
}
