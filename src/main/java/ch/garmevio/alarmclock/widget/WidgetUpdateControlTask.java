/*
 * Runs off the main thread and arms the next minute's widget refresh, but only while at least one
 * widget is placed.
 */
package ch.garmevio.alarmclock.widget;

import android.os.AsyncTask;

public class WidgetUpdateControlTask extends AsyncTask<Void, Void, Void>
{
    @Override
    protected Void doInBackground( Void... params )
    {
        if ( WidgetUpdateManager.INSTANCE.hasActiveWidgets() )
        {
            WidgetUpdateScheduler.INSTANCE.scheduleNext();
        }
        return null;
    }
}
