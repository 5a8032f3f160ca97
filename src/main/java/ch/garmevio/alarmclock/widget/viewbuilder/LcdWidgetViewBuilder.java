/*
 * Builds the RemoteViews content of an LCD-styled widget: a tappable tinted background, four digit
 * images for the current time, an optional upper-case date line and an optional next-alarm row. It
 * fills in the four adjust hooks of AbstractWidgetViewBuilder, and each hook reads its settings
 * from the options Bundle. Digit pictures are looked up by resource name at runtime, so a drawable
 * named lcd_img_number_ plus the digit value must exist.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.ThemeResource;
import ch.garmevio.alarmclock.util.TimeUtils;

import org.joda.time.DateTime;

@ThemeResource(Theme.LCD)
public class LcdWidgetViewBuilder extends AbstractWidgetViewBuilder {

    public LcdWidgetViewBuilder(Context context) {
        super(context);
    }

    @Override
    protected void adjustLayout(RemoteViews contentView, Bundle options) {
        // The clock container and the background image share one PendingIntent, so a tap on either
        // opens the same main target.
        PendingIntent mainClickIntent = createMainClickIntent();
        contentView.setOnClickPendingIntent(R.id.container_widget_clock, mainClickIntent);
        contentView.setOnClickPendingIntent(R.id.img_widget_background, mainClickIntent);
        // Bundle getters return 0 and 0.0f for missing keys, so an unset colour and alpha reach
        // the bitmap builder as zeros.
        contentView.setImageViewBitmap(R.id.img_widget_background,
                WidgetBitmapConstructor.createBackgroundBitmap(
                        options.getInt("background_color_"),
                        options.getFloat("background_alpha_")));
    }

    @Override
    protected void adjustClockTime(RemoteViews contentView, Bundle options, DateTime time) {
        // Indexes 0 and 1 feed the hour tens and units views, and 2 and 3 feed the minute tens and
        // units views.
        int[] digits = TimeUtils.decomposeToDigits(time.toLocalTime());
        contentView.setImageViewResource(R.id.img_hour_tens, getDigitImageViewRes(digits[0]));
        contentView.setImageViewResource(R.id.img_hour_units, getDigitImageViewRes(digits[1]));
        contentView.setImageViewResource(R.id.img_min_tens, getDigitImageViewRes(digits[2]));
        contentView.setImageViewResource(R.id.img_min_units, getDigitImageViewRes(digits[3]));
    }

    @Override
    protected void adjustDateInfo(RemoteViews contentView, Bundle options, DateTime time) {
        // A missing key reads as false, so the date stays hidden unless the option was stored.
        boolean showDateInfo = options.getBoolean("show_date_");
        if (showDateInfo) {
            contentView.setViewVisibility(R.id.txt_widget_date_info, View.VISIBLE);
            // With an English default locale, Monday 3 March becomes MONDAY, 3 MARCH.
            String dateInfo = time.toString("EEEE, d MMMM").toUpperCase();
            contentView.setTextViewText(R.id.txt_widget_date_info, dateInfo);
        } else {
            contentView.setViewVisibility(R.id.txt_widget_date_info, View.GONE);
        }
    }

    @Override
    protected void adjustAlarmInfo(RemoteViews contentView, Bundle options, AlarmProfile earliestAlarm) {
        boolean showAlarmInfo = options.getBoolean("show_alarm_");
        if (showAlarmInfo) {
            contentView.setViewVisibility(R.id.container_widget_alarm_info, View.VISIBLE);
            // With no earliest alarm the row still shows, but it uses the no-alarm icon and has no
            // time text.
            if (earliestAlarm != null) {
                contentView.setOnClickPendingIntent(R.id.container_widget_alarm_info, createAlarmDetailsClickIntent(earliestAlarm));
                contentView.setViewVisibility(R.id.txt_widget_alarm_time, View.VISIBLE);
                contentView.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.lcd_widget_alarm);
                contentView.setTextViewText(R.id.txt_widget_alarm_time,
                        earliestAlarm.getTimeSettings().getNextExecution().toString("EEE " + TimeUtils.getTimeFormat()));
            } else {
                // Without an alarm there are no details to open, so a tap on the row falls back to
                // the main intent.
                contentView.setOnClickPendingIntent(R.id.container_widget_alarm_info, createMainClickIntent());
                // INVISIBLE keeps the text's space in the layout, so the icon does not shift as
                // GONE would make it.
                contentView.setViewVisibility(R.id.txt_widget_alarm_time, View.INVISIBLE);
                contentView.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.lcd_widget_no_alarm);
            }
        } else {
            contentView.setViewVisibility(R.id.container_widget_alarm_info, View.GONE);
        }
    }

    // Resolves the digit drawable by its resource name
    private int getDigitImageViewRes(int digit) {
        Resources res = getContext().getResources();
        String resName = "lcd_img_number_" + digit;
        String packageName = getContext().getPackageName();
        // getIdentifier returns 0 when no drawable with that name exists in this package.
        return res.getIdentifier(resName, "drawable", packageName);
    }

}
