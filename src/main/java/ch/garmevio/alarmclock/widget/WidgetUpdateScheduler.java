/*
 * Keeps one one-shot AlarmManager alarm that sends a WIDGET_UPDATE broadcast at the start of the
 * next minute. scheduleNext and cancel both build an equal PendingIntent, so scheduling again
 * replaces the pending alarm and cancel finds it.
 */
package ch.garmevio.alarmclock.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import ch.garmevio.alarmclock.app.AlarmClockApp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public enum WidgetUpdateScheduler
{
    INSTANCE;

    // Constants
    private static final int PENDING_INTENT_CODE = 777777;
    private static final String DEBUG_TAG = WidgetUpdateScheduler.class.getSimpleName();

    // Fields
    private AlarmManager mAlarmManager;

    private WidgetUpdateScheduler()
    {
        Context context = AlarmClockApp.getAppContext();
        mAlarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
    }

    // ---------------------------------------------
    // Public methods
    // ---------------------------------------------

    public void scheduleNext()
    {
        // Example: called at 10:15:42.300, adding a minute gives 10:16:42.300, and zeroing seconds
        // and millis gives 10:16:00.000.
        Log.d( DEBUG_TAG, "scheduleNext called" );

        // Calculate next minute
        DateTime scheduleFor = DateTime.now()
            .withFieldAdded( DurationFieldType.minutes(), 1 )
                .withField( DateTimeFieldType.secondOfMinute(), 0 )
                .withField( DateTimeFieldType.millisOfSecond(), 0 );

        // Actually schedule alarm
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
        {
            // RTC counts wall-clock time and does not wake a sleeping device.
            mAlarmManager.set( AlarmManager.RTC, scheduleFor.getMillis(), buildPendingIntent() );
        }
        else
        {
            // From KitKat on, set may be deferred and batched, so setExact keeps the minute
            // boundary.
            mAlarmManager.setExact( AlarmManager.RTC, scheduleFor.getMillis(), buildPendingIntent() );
        }
    }

    public void cancel()
    {
        Log.d( DEBUG_TAG, "cancel called" );

        mAlarmManager.cancel( buildPendingIntent() );
    }

    // ---------------------------------------------
    // Private methods
    // ---------------------------------------------

    private PendingIntent buildPendingIntent()
    {
        Intent intent = new Intent();
        intent.setAction( "ch.garmevio.alarmclock.action.WIDGET_UPDATE" );

        Context context = AlarmClockApp.getAppContext();
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code and action
        // rather than creating a second one.
        return PendingIntent.getBroadcast( context, PENDING_INTENT_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }
}
