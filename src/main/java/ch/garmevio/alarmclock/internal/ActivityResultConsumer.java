package ch.garmevio.alarmclock.internal;

import android.content.Intent;

/**
 * Takes the result of an activity started through an {@link ActivityResultLauncher}. Each
 * consumer ignores request codes that are not its own.
 */
public interface ActivityResultConsumer {
    void consume(int requestCode, int resultCode, Intent data);
}
