/*
 * Renders a minimal Sapphire widget: a tinted background, a clock container that opens the main
 * target and four digit images. The date and alarm hooks are empty, and each digit image is
 * resolved by the name sapphire_img_number_ plus the digit.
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

@ThemeResource(Theme.SAPPHIRE)
public class SimpleSapphireWidgetViewBuilder extends AbstractWidgetViewBuilder {

    public SimpleSapphireWidgetViewBuilder(Context context) {
        super(context);
    }

    @Override
    protected void adjustLayout(RemoteViews contentView, Bundle options) {
        // The click intent goes on the container alone; the background image is left without one.
        contentView.setOnClickPendingIntent(R.id.container_widget_clock, createMainClickIntent());
        // Missing colour or alpha options reach the bitmap builder as 0 and 0.0f.
        contentView.setImageViewBitmap(R.id.img_widget_background,
                WidgetBitmapConstructor.createBackgroundBitmap(
                        options.getInt("background_color_"),
                        options.getFloat("background_alpha_")));
    }

    @Override
    protected void adjustClockTime(RemoteViews contentView, Bundle options, DateTime time) {
        // The four array elements are hour tens, hour units, minute tens and minute units, in that
        // order.
        int[] digits = TimeUtils.decomposeToDigits(time.toLocalTime());
        contentView.setImageViewResource(R.id.img_hour_tens, getDigitImageViewRes(digits[0]));
        contentView.setImageViewResource(R.id.img_hour_units, getDigitImageViewRes(digits[1]));
        contentView.setImageViewResource(R.id.img_min_tens, getDigitImageViewRes(digits[2]));
        contentView.setImageViewResource(R.id.img_min_units, getDigitImageViewRes(digits[3]));
    }

    /**
     * This hook ignores its arguments and shows no date.
     */
    @Override
    protected void adjustDateInfo(RemoteViews contentView, Bundle options, DateTime time) {

    }

    @Override
    protected void adjustAlarmInfo(RemoteViews contentView, Bundle options, AlarmProfile earliestAlarm) {

    }

    // Resolves the digit drawable by its resource name
    private int getDigitImageViewRes(int digit) {
        Resources res = getContext().getResources();
        // Digit 0 gives sapphire_img_number_0, and getIdentifier returns 0 when no drawable has
        // that name.
        String resName = "sapphire_img_number_" + digit;
        String packageName = getContext().getPackageName();
        return res.getIdentifier(resName, "drawable", packageName);
    }

}
