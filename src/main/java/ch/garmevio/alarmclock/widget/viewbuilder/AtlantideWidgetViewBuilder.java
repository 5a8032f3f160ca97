/*
 * Renders the Atlantide theme as an analog clock. Hour and minute hands are rotated from the
 * current time onto a dial bitmap sized to the widget. A translucent background bitmap is built
 * from the color and alpha options. An optional upper-cased short date line and an optional alarm
 * row follow. Taps on the clock or the background open the main screen. Taps on the alarm row open
 * the alarm's details, or the main screen when no alarm is set.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.ThemeResource;
import ch.garmevio.alarmclock.util.TimeUtils;

import org.joda.time.DateTime;

@ThemeResource(Theme.ATLANTIDE)
public class AtlantideWidgetViewBuilder extends AbstractWidgetViewBuilder {

    public AtlantideWidgetViewBuilder(Context context) {
        super(context);
    }

    @Override
    protected void adjustLayout(RemoteViews rv, Bundle options) {
        // One intent instance serves both views, because both should open the same main screen.
        PendingIntent mainClickIntent = createMainClickIntent();
        rv.setOnClickPendingIntent(R.id.container_widget_clock, mainClickIntent);
        rv.setOnClickPendingIntent(R.id.img_widget_background, mainClickIntent);
        rv.setImageViewBitmap(R.id.img_widget_background,
                WidgetBitmapConstructor.createBackgroundBitmap(
                        options.getInt("background_color_"),
                        options.getFloat("background_alpha_")));
    }

    @Override
    protected void adjustClockTime(RemoteViews rv, Bundle options, DateTime timeStamp) {

        // The first two angles go to the hour and the minute arrow drawables, in that order, in
        // the constructor call below.
        float[] clockRotations = TimeUtils.computeClockArrowAngles(timeStamp.toLocalTime());
        WidgetBitmapConstructor.AnalogClockElements clockElements = new WidgetBitmapConstructor.AnalogClockElements(
                R.drawable.atlantide_img_clock_dial_widget,
                R.drawable.atlantide_img_arrow_hour, R.drawable.atlantide_img_arrow_min, WidgetBitmapConstructor.AnalogClockElements.NONE,
                getMaxSize(options),
                clockRotations[0], clockRotations[1]);
        rv.setImageViewBitmap(R.id.img_widget_clock,
                WidgetBitmapConstructor.createAnalogClockBitmap(getContext().getResources(), clockElements));
    }

    @Override
    protected void adjustDateInfo(RemoteViews rv, Bundle options, DateTime date) {
        if (options.getBoolean("show_date_")) {
            rv.setViewVisibility(R.id.txt_widget_date_info, View.VISIBLE);
            // With an English locale, a Tuesday 5 March renders as "TUE, 5 MAR" after
            // upper-casing.
            rv.setTextViewText(R.id.txt_widget_date_info, date.toString("EEE, d MMM").toUpperCase());
        } else {
            // GONE removes the line from the layout, so the remaining views close up the space.
            rv.setViewVisibility(R.id.txt_widget_date_info, View.GONE);
        }
    }

    @Override
    protected void adjustAlarmInfo(RemoteViews rv, Bundle options, AlarmProfile alarmProfile) {
        // The row stays visible even without an alarm and then shows the no-alarm icon; only the
        // show_alarm_ option hides it entirely.
        if (options.getBoolean("show_alarm_")) {
            rv.setViewVisibility(R.id.container_widget_alarm_info, View.VISIBLE);
            if (alarmProfile != null) {
                rv.setOnClickPendingIntent(R.id.container_widget_alarm_info, createAlarmDetailsClickIntent(alarmProfile));
                rv.setViewVisibility(R.id.txt_widget_alarm_time, View.VISIBLE);
                rv.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.atlantide_widget_alarm);
                // Abbreviated weekday followed by the time in TimeUtils' format, taken from the
                // profile's next execution.
                rv.setTextViewText(R.id.txt_widget_alarm_time,
                        alarmProfile.getTimeSettings().getNextExecution().toString("EEE " + TimeUtils.getTimeFormat()));
            } else {
                rv.setOnClickPendingIntent(R.id.container_widget_alarm_info, createMainClickIntent());
                // INVISIBLE keeps the text's space, so the icon does not shift when no alarm
                // exists.
                rv.setViewVisibility(R.id.txt_widget_alarm_time, View.INVISIBLE);
                rv.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.atlantide_widget_no_alarm);
            }
        } else {
            rv.setViewVisibility(R.id.container_widget_alarm_info, View.GONE);
        }
    }

    private int getMaxSize(Bundle options) {
        // The smaller side is taken so the square clock fits: for a height of 300 and a width of
        // 200 the clock is 200 px.
        int maxSize = Math.round(Math.min(options.getInt("allocated_height_"), options.getInt("allocated_width_")));
        // Bundle.getInt returns 0 for absent keys, so a missing size falls back to the theme's
        // minimum height dimension.
        if (maxSize <= 0) {
            maxSize = getContext().getResources().getDimensionPixelSize(R.dimen.widget_atlantide_min_height);
        }
        return maxSize;
    }
}
