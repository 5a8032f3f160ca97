/*
 * Wraps the device vibrator taken from the application context: start keeps vibrating until stop
 * cancels it, and hasVibrator lets callers check for the hardware first.
 */
package ch.garmevio.alarmclock.managers;

import android.content.Context;
import android.os.Vibrator;

import ch.garmevio.alarmclock.app.BaseAlarmClockApp;

/**
 * Simple wrapper around the vibration of the device.
 */
public enum  VibratorManager {

    INSTANCE;

    private static final long[] VIBRATION_PATTERN = new long[] {1000,1000};

    private Vibrator mVibrator;

    VibratorManager() {
        this.mVibrator = (Vibrator) BaseAlarmClockApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean hasVibrator() {
        return mVibrator.hasVibrator();
    }

    public void start() {
        // Repeat index 0 loops the whole pattern, so each cycle waits 1000 ms, then vibrates for
        // 1000 ms, until cancelled.
        mVibrator.vibrate(VIBRATION_PATTERN, 0);
    }

    public void stop() {
        mVibrator.cancel();
    }
}
