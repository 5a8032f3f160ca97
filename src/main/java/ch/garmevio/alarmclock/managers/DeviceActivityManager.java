package ch.garmevio.alarmclock.managers;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import ch.garmevio.alarmclock.app.AlarmClockApp;

/**
 * Knows whether the screen is on, and wakes it while an alarm rings.
 */
public enum DeviceActivityManager {

    INSTANCE;

    private static final String WAKE_LOCK_TAG = "alarmclock:ringer";
    /**
     * Safety net: the lock is released by itself if nobody releases it.
     */
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000L;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    DeviceActivityManager() {
        this.mPowerManager = (PowerManager) AlarmClockApp.getAppContext().getSystemService(Context.POWER_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public boolean isScreenOn() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                ? mPowerManager.isInteractive() : mPowerManager.isScreenOn();
    }

    /**
     * Turns the screen on and keeps the device awake, unless a lock is already held.
     */
    @SuppressWarnings("deprecation")
    public synchronized void requestWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            return;
        }
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);
        mWakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    public synchronized void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }
}
