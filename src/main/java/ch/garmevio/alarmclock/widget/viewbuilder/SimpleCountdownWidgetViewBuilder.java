/*
 * Renders a minimal Countdown widget that shows the time as flip-style digit halves: each of the
 * four digits is drawn from a top image and a bottom image. The layout hook sets the click target
 * and the tinted background, the time hook fills eight image views, and the date and alarm hooks
 * do nothing.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.ThemeResource;
import ch.garmevio.alarmclock.util.TimeUtils;

import org.joda.time.DateTime;

@ThemeResource(Theme.COUNTDOWN)
public class SimpleCountdownWidgetViewBuilder extends AbstractWidgetViewBuilder {

    public SimpleCountdownWidgetViewBuilder(Context context) {
        super(context);
    }

    @Override
    protected void adjustLayout(RemoteViews contentView, Bundle options) {
        // Only the clock container gets the click intent; the background image is not made
        // clickable here.
        contentView.setOnClickPendingIntent(R.id.container_widget_clock, createMainClickIntent());
        // Missing colour or alpha keys reach the bitmap builder as 0 and 0.0f.
        contentView.setImageViewBitmap(R.id.img_widget_background,
                WidgetBitmapConstructor.createBackgroundBitmap(
                        options.getInt("background_color_"),
                        options.getFloat("background_alpha_")));
    }

    @Override
    protected void adjustClockTime(RemoteViews contentView, Bundle options, DateTime time) {
        // Each digit drives two views, and indexes 0 to 3 are hour tens, hour units, minute tens
        // and minute units.
        int[] digits = TimeUtils.decomposeToDigits(time.toLocalTime());
        contentView.setImageViewResource(R.id.img_hour_tens_top, getDigitImageViewRes(digits[0], "top"));
        contentView.setImageViewResource(R.id.img_hour_tens_bottom, getDigitImageViewRes(digits[0], "bottom"));
        contentView.setImageViewResource(R.id.img_hour_units_top, getDigitImageViewRes(digits[1], "top"));
        contentView.setImageViewResource(R.id.img_hour_units_bottom, getDigitImageViewRes(digits[1], "bottom"));
        contentView.setImageViewResource(R.id.img_min_tens_top, getDigitImageViewRes(digits[2], "top"));
        contentView.setImageViewResource(R.id.img_min_tens_bottom, getDigitImageViewRes(digits[2], "bottom"));
        contentView.setImageViewResource(R.id.img_min_units_top, getDigitImageViewRes(digits[3], "top"));
        contentView.setImageViewResource(R.id.img_min_units_bottom, getDigitImageViewRes(digits[3], "bottom"));
    }

    /**
     * This override reads no options and leaves the date views untouched.
     */
    @Override
    protected void adjustDateInfo(RemoteViews contentView, Bundle options, DateTime time) {

    }

    @Override
    protected void adjustAlarmInfo(RemoteViews contentView, Bundle options, AlarmProfile earliestAlarm) {

    }

    // Resolves the top or bottom half of a digit drawable by its resource name
    private int getDigitImageViewRes(int digit, String part) {
        Resources res = getContext().getResources();
        // The part is appended after an underscore; digit 5 with "top" gives
        // countdown_img_number_5_top.
        String resName = "countdown_img_number_" + digit + "_" + part;
        String packageName = getContext().getPackageName();
        // getIdentifier returns 0 if no drawable has that name.
        return res.getIdentifier(resName, "drawable", packageName);
    }

}
