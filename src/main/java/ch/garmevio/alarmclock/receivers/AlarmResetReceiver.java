/*
 * Recomputes and reschedules every active alarm when this broadcast arrives. For a time zone
 * change it first aligns the Joda-Time default zone with the platform default. Then, on a
 * background thread, it gives each active profile a fresh next execution, stores it through the
 * DAO and replaces that profile's dispatched alarm.
 */
package ch.garmevio.alarmclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import ch.garmevio.alarmclock.managers.AlarmDispatcher;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.util.TimeUtils;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AlarmResetReceiver extends BroadcastReceiver {

    private static final String DEBUG_TAG = AlarmResetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(DEBUG_TAG, "Application boot onReceived called");

        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            // Joda-Time keeps its own default zone, so it is refreshed here, before the background
            // task computes any times.
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        }

        // Execute all database related operations on an async thread
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Load all active alarm profiles from database
                for (AlarmProfile prof : AlarmProfileDAO.INSTANCE.get().loadActiveProfiles()) {

                    // The new time is stored before dispatching, so the saved profile and the
                    // dispatched alarm carry the same next execution.
                    DateTime newNextExecution = TimeUtils.computeNextExecution(prof.getTimeSettings());
                    prof.getTimeSettings().setNextExecution(newNextExecution);
                    AlarmProfileDAO.INSTANCE.get().update(prof);

                    // Cancelling by id first drops any alarm already dispatched for this profile
                    // before the new one is set.
                    AlarmDispatcher.INSTANCE.cancelFor(prof.getId());
                    AlarmDispatcher.INSTANCE.dispatchFor(prof);
                }

                return null;
            }
        }.execute();
    }
}
