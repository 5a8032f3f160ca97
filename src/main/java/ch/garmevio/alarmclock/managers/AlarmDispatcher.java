package ch.garmevio.alarmclock.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ch.garmevio.alarmclock.app.BaseAlarmClockApp;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

import org.joda.time.DateTime;

/**
 * The alarm clock implementation relies heavily on the {@link AlarmManager} - this enum
 * represents one layer on top of the alarm manager. Its sole purpose is to properly schedule
 * alarms on any device.
 */
public enum AlarmDispatcher {

    /**
     * Enum singleton: the constructor runs once, on first access, so the app context must already
     * be set by then.
     */
    INSTANCE;

    private Context mContext;
    private AlarmManager mAlarmManager;

    AlarmDispatcher() {
        // The application context is kept so this long-lived singleton holds no activity.
        this.mContext = BaseAlarmClockApp.getAppContext();
        this.mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Dispatch the given profile to the {@link AlarmManager}
     *
     * @param alarmProfile {@link AlarmProfile} Profile to be dispatched
     */
    public void dispatchFor(AlarmProfile alarmProfile) {
        // Create a pending intent for this specific alarm profile
        Long alarmProfileId = alarmProfile.getId();
        // dispatchFor needs a computed next execution; a null value throws at getMillis below.
        DateTime dateTime = alarmProfile.getTimeSettings().getNextExecution();

        Intent intent = new Intent();
        intent.setAction("ch.garmevio.alarmclock.action.ALARM_TIME");
        intent.putExtra("alarm_id", alarmProfileId);
        // The action plus the int request code identify this PendingIntent. Extras do not count in
        // that match. FLAG_UPDATE_CURRENT reuses the existing one, so dispatching a profile again
        // replaces its alarm instead of adding a second one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, alarmProfileId.intValue(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Dispatch to the alarm manager
        setAlarmManager(dateTime.getMillis(), pendingIntent);
    }

    /**
     * Cancel any scheduled action for the given profile
     *
     * @param alarmProfileId {@link Long} ID of the alarm profile to be cancelled
     */
    public void cancelFor(Long alarmProfileId) {
        // Create a pending intent for this specific alarm profile
        Intent intent = new Intent();
        // The action and request code must match dispatchFor exactly, or cancel finds nothing to
        // remove.
        intent.setAction("ch.garmevio.alarmclock.action.ALARM_TIME");
        intent.putExtra("alarm_id", alarmProfileId);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, alarmProfileId.intValue(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Take care of dispatching
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules the given pending intent with the {@link AlarmManager}
     *
     * @param alarmTime       {@link Long} Timestamp when the call should be made
     * @param alarmProfilePI  {@link PendingIntent} Prepared pending intent for same profile
     */
    private void setAlarmManager(long alarmTime, PendingIntent alarmProfilePI) {
        // Check the SDK version -
        // Before 4.4 alarm times are only approximations, 4.4+ offers exact ones
        // Before 6.0 alarm can not be triggered in Doze mode, 6.0+ can
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device. The
            // checks run from the oldest API level upward, so each call is only reached where it
            // exists.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmProfilePI);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmProfilePI);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmProfilePI);
        }
    }
}
