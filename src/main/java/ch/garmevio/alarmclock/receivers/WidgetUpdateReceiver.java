/*
 * Handles widget update broadcasts in two steps. It queues the next update through
 * WidgetUpdateScheduler on the calling thread. It then refreshes all widgets through
 * WidgetUpdateManager in a background AsyncTask.
 */
package ch.garmevio.alarmclock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import ch.garmevio.alarmclock.widget.WidgetUpdateManager;
import ch.garmevio.alarmclock.widget.WidgetUpdateScheduler;

public class WidgetUpdateReceiver extends BroadcastReceiver {

    private static final String DEBUG_TAG = WidgetUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(DEBUG_TAG, "onReceived called with action " + intent.getAction());

        // Scheduling comes before the background refresh, so the next update is queued whatever
        // the refresh does.
        WidgetUpdateScheduler.INSTANCE.scheduleNext();

        // Call the widget update manager inside an async task
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                WidgetUpdateManager.INSTANCE.updateAll();
                return null;
            }
        }.execute();
    }
}
