/*
 * Renders the Basic theme as plain text views. The current time is written in 12- or 24-hour form
 * from the system setting, and an AM/PM label is shown only in 12-hour mode. Weekday, month and
 * day go into separate text views. The alarm area shows the next execution's time and weekday, or
 * a disabled icon when there is no profile. None of the option keys read by the other themes are
 * used, and the layout and date steps write nothing.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.ThemeResource;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.common.tools.Tools;

import org.joda.time.DateTime;

@ThemeResource(Theme.BASIC)
public class BasicWidgetViewBuilder extends AbstractWidgetViewBuilder {

    /**
     * Fully qualified class name of this builder.
     */
    public static final String NAME = BasicWidgetViewBuilder.class.getName();

    public BasicWidgetViewBuilder(Context context) {
        super(context);
    }

    // Layout doesn't need adjustments
    @Override
    protected void adjustLayout(RemoteViews rv, Bundle options) {
    }

    @Override
    protected void adjustClockTime(RemoteViews rv, Bundle options, DateTime timeStamp) {

        boolean is24HourFormat = Tools.is24HourFormat();
        // "h:mm" drops the leading hour zero: 21:05 shows as "9:05" with "PM" in 12-hour mode and
        // as "21:05" in 24-hour mode.
        String timeFormat = is24HourFormat ? "HH:mm" : "h:mm";
        String day = timeStamp.toString("EEEE").toUpperCase();
        // The comma and space are pattern literals, so the weekday and date views read as one
        // line, for example "TUESDAY" and ", MARCH 5".
        String month = timeStamp.toString(", MMMM d").toUpperCase();
        String time = timeStamp.toString(timeFormat);

        rv.setTextViewText(R.id.txt_widget_weekday, day);
        rv.setTextViewText(R.id.txt_widget_date, month);
        rv.setTextViewText(R.id.txt_widget_time, time);
        // Only the date-and-time container opens the main screen; the alarm container gets its own
        // intent in adjustAlarmInfo.
        rv.setOnClickPendingIntent(R.id.container_widget_datetime, createMainClickIntent());

        if (is24HourFormat) {
            // The meridian label has no meaning in 24-hour mode, so it is removed from the layout.
            rv.setViewVisibility(R.id.txt_widget_meridian, View.GONE);
        } else {
            rv.setViewVisibility(R.id.txt_widget_meridian, View.VISIBLE);
            // Pattern "a" yields the locale's AM/PM marker, for example "PM".
            String amPm = timeStamp.toString("a").toUpperCase();
            rv.setTextViewText(R.id.txt_widget_meridian, amPm);
        }
    }

    @Override
    protected void adjustDateInfo(RemoteViews rv, Bundle options, DateTime date) {
        //NOT SUPPORTED FOR THIS WIDGET
    }

    @Override
    protected void adjustAlarmInfo(RemoteViews rv, Bundle options, AlarmProfile alarmProfile) {
        if (alarmProfile == null) {
            // INVISIBLE rather than GONE keeps the alarm area's size stable between the two
            // states.
            rv.setViewVisibility(R.id.txt_widget_alarm_time, View.INVISIBLE);
            rv.setViewVisibility(R.id.txt_widget_alarm_day, View.INVISIBLE);
            rv.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.img_alarm_disabled);
            // A null intent clears any click action left by an earlier build that had an alarm.
            rv.setOnClickPendingIntent(R.id.container_widget_alarm, null);
        } else {
            DateTime nextExecution = alarmProfile.getTimeSettings().getNextExecution();
            String time = nextExecution.toString(TimeUtils.getTimeFormat());
            // Abbreviated weekday of the next alarm, for example "MON", upper-cased.
            String day = nextExecution.toString("EEE").toUpperCase();
            rv.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.ic_notif_alarm_time);
            rv.setViewVisibility(R.id.txt_widget_alarm_time, View.VISIBLE);
            rv.setViewVisibility(R.id.txt_widget_alarm_day, View.VISIBLE);
            rv.setTextViewText(R.id.txt_widget_alarm_time, time);
            rv.setTextViewText(R.id.txt_widget_alarm_day, day);
            rv.setOnClickPendingIntent(R.id.container_widget_alarm, createAlarmDetailsClickIntent(alarmProfile));
        }
    }
}
