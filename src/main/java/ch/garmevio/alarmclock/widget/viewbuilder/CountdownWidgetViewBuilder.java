/*
 * Renders the Countdown theme, drawing each of the four time digits as a top and a bottom half
 * image. Those images are picked at run time by resource name from the digit value. The background
 * bitmap, the optional upper-cased full date line and the optional alarm row follow the same
 * pattern as the Atlantide builder but use this theme's drawables. Taps on the clock and the
 * background open the main screen. Taps on the alarm row open the alarm's details, or the main
 * screen when there is no alarm.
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

@ThemeResource(Theme.COUNTDOWN)
public class CountdownWidgetViewBuilder extends AbstractWidgetViewBuilder {

    public CountdownWidgetViewBuilder(Context context) {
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
        // Indices 0 to 3 are used as hour tens, hour units, minute tens and minute units, so an
        // array {0, 9, 4, 7} shows 09:47.
        int[] digits = TimeUtils.decomposeToDigits(timeStamp.toLocalTime());

        // Each digit needs two views, its top half and its bottom half, both looked up with the
        // same digit value.
        rv.setImageViewResource(R.id.img_hour_tens_top, getDigitImageViewRes(digits[0], "top"));
        rv.setImageViewResource(R.id.img_hour_tens_bottom, getDigitImageViewRes(digits[0], "bottom"));
        rv.setImageViewResource(R.id.img_hour_units_top, getDigitImageViewRes(digits[1], "top"));
        rv.setImageViewResource(R.id.img_hour_units_bottom, getDigitImageViewRes(digits[1], "bottom"));
        rv.setImageViewResource(R.id.img_min_tens_top, getDigitImageViewRes(digits[2], "top"));
        rv.setImageViewResource(R.id.img_min_tens_bottom, getDigitImageViewRes(digits[2], "bottom"));
        rv.setImageViewResource(R.id.img_min_units_top, getDigitImageViewRes(digits[3], "top"));
        rv.setImageViewResource(R.id.img_min_units_bottom, getDigitImageViewRes(digits[3], "bottom"));
    }

    @Override
    protected void adjustDateInfo(RemoteViews rv, Bundle options, DateTime date) {
        if (options.getBoolean("show_date_")) {
            rv.setViewVisibility(R.id.txt_widget_date_info, View.VISIBLE);
            // Full names this time, so a Tuesday 5 March reads "TUESDAY, 5 MARCH" in an English
            // locale.
            rv.setTextViewText(R.id.txt_widget_date_info, date.toString("EEEE, d MMMM").toUpperCase());
        } else {
            rv.setViewVisibility(R.id.txt_widget_date_info, View.GONE);
        }
    }

    @Override
    protected void adjustAlarmInfo(RemoteViews rv, Bundle options, AlarmProfile alarmProfile) {
        // The row stays visible without an alarm and then shows the no-alarm icon; only the
        // show_alarm_ option hides it entirely.
        if (options.getBoolean("show_alarm_")) {
            rv.setViewVisibility(R.id.container_widget_alarm_info, View.VISIBLE);
            if (alarmProfile != null) {
                rv.setOnClickPendingIntent(R.id.container_widget_alarm_info, createAlarmDetailsClickIntent(alarmProfile));
                rv.setViewVisibility(R.id.txt_widget_alarm_time, View.VISIBLE);
                rv.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.countdown_widget_alarm);
                rv.setTextViewText(R.id.txt_widget_alarm_time,
                        alarmProfile.getTimeSettings().getNextExecution().toString("EEE " + TimeUtils.getTimeFormat()));
            } else {
                rv.setOnClickPendingIntent(R.id.container_widget_alarm_info, createMainClickIntent());
                // INVISIBLE keeps the text's space, so the icon does not move when no alarm
                // exists.
                rv.setViewVisibility(R.id.txt_widget_alarm_time, View.INVISIBLE);
                rv.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.countdown_widget_no_alarm);
            }
        } else {
            // GONE removes the whole alarm row from the layout.
            rv.setViewVisibility(R.id.container_widget_alarm_info, View.GONE);
        }
    }

    // Drawables are looked up by name, e.g. countdown_img_number_5_top
    private int getDigitImageViewRes(int digit, String position) {
        // getIdentifier returns 0 when no drawable has that name, so every digit from 0 to 9 needs
        // both a _top and a _bottom drawable in this package.
        return getContext().getResources().getIdentifier(
                "countdown_img_number_" + digit + "_" + position, "drawable", getContext().getPackageName());
    }
}
