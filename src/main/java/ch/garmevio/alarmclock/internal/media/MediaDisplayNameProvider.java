package ch.garmevio.alarmclock.internal.media;

import android.net.Uri;

/**
 * Names a sound of one source.
 */
public interface MediaDisplayNameProvider {

    /**
     * @return The name to show, or null or an empty string when the sound cannot be found
     */
    String getDisplayName(Uri uri);
}
