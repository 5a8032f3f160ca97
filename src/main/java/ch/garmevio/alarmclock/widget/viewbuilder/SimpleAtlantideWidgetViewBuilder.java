/*
 * Renders a minimal Atlantide analog clock: each update paints a dial with hour and minute hands
 * into one bitmap and puts it in the clock image. Only the layout and time hooks of
 * AbstractWidgetViewBuilder do work; the date and alarm hooks leave the views as they are.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.ThemeResource;
import ch.garmevio.alarmclock.util.TimeUtils;

import org.joda.time.DateTime;

@ThemeResource(Theme.ATLANTIDE)
public class SimpleAtlantideWidgetViewBuilder extends AbstractWidgetViewBuilder {

    public SimpleAtlantideWidgetViewBuilder(Context context) {
        super(context);
    }

    @Override
    protected void adjustLayout(RemoteViews contentView, Bundle options) {
        // The click intent sits on the clock image itself, since this widget sets no background
        // bitmap.
        contentView.setOnClickPendingIntent(R.id.img_widget_clock, createMainClickIntent());
    }

    @Override
    protected void adjustClockTime(RemoteViews contentView, Bundle options, DateTime time) {
        // Element 0 is passed as the hour hand angle and element 1 as the minute hand angle.
        float[] arrowAngles = TimeUtils.computeClockArrowAngles(time.toLocalTime());
        // The canvas side is the smaller of the widget's minimum height and width, so the square
        // clock fits both; for example, 110 px and 180 px give 110 px.
        int canvasMinSide = Math.min(
                getContext().getResources().getDimensionPixelSize(R.dimen.widget_simple_atlantide_min_height),
                getContext().getResources().getDimensionPixelSize(R.dimen.widget_simple_atlantide_min_width));
        WidgetBitmapConstructor.AnalogClockElements clockElements = new WidgetBitmapConstructor.AnalogClockElements(
                R.drawable.atlantide_img_clock_dial_widget,
                R.drawable.atlantide_img_arrow_hour,
                R.drawable.atlantide_img_arrow_min,
                WidgetBitmapConstructor.AnalogClockElements.NONE,
                canvasMinSide,
                arrowAngles[0],
                arrowAngles[1]);
        contentView.setImageViewBitmap(R.id.img_widget_clock, WidgetBitmapConstructor.createAnalogClockBitmap(
                getContext().getResources(), clockElements));
    }

    /**
     * This override reads no options and changes no views.
     */
    @Override
    protected void adjustDateInfo(RemoteViews contentView, Bundle options, DateTime time) {

    }

    @Override
    protected void adjustAlarmInfo(RemoteViews contentView, Bundle options, AlarmProfile earliestAlarm) {

    }

}
