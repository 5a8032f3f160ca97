package ch.garmevio.alarmclock.internal;

import android.content.Intent;

/**
 * Starts an activity for a result on behalf of a view that cannot do so itself, such as a
 * preference.
 */
public interface ActivityResultLauncher {
    void launch(int requestCode, Intent intent);
}
