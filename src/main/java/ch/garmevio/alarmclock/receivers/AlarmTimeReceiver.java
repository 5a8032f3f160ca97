/*
 * Starts RingerService for the alarm id carried in the "alarm_id" extra. If a RingerService
 * already appears among the running services, the incoming alarm is dropped rather than queued.
 * isRingerServiceRunning decides this by matching class names in the ActivityManager's running
 * service list.
 */
package ch.garmevio.alarmclock.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ch.garmevio.alarmclock.screens.alarmringer.RingerService;

import java.util.List;

/**
 * Receiver of alarm broadcasts. Starts the RingerService for the alarm unless it is already running.
 */
public class AlarmTimeReceiver extends BroadcastReceiver {

    private static final String DEBUG_TAG = AlarmTimeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Long.MIN_VALUE is the default returned when the extra is absent, so it marks a missing
        // id. A profile stored with that exact id would be rejected as well.
        Long alarmId = intent.getLongExtra("alarm_id", Long.MIN_VALUE);
        if (alarmId == Long.MIN_VALUE) {
            Log.e(DEBUG_TAG, "Alarm settings ID extracted from receiver intent is null");
            return;
        }

        Log.d(DEBUG_TAG, String.format("onReceive called for alarm with id %d", alarmId));

        // If a service for a previous alarm is currently running, do nothing
        if (!isRingerServiceRunning(context)) {
            Intent i = new Intent(context, RingerService.class);
            i.putExtra("alarm_id", alarmId);
            context.startService(i);
        }
    }

    private boolean isRingerServiceRunning(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a long list cannot cut off the
        // ringer entry.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (RingerService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                Log.w(DEBUG_TAG, "RingerService is currently running");
                return true;
            }
        }
        return false;
    }
}
