/*
 * Builds the full Victoria widget from per-widget options read out of the Bundle. These options
 * are background colour and alpha, whether to show the date, whether to show the next alarm, and
 * the allocated width and height. The layout step routes clicks on the clock container and the
 * background to one shared main intent and paints a solid tinted background bitmap. The clock is
 * drawn at the size of the allocated area, and the alarm area shows either the next alarm's time
 * or a no-alarm icon.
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
import ch.garmevio.alarmclock.widget.viewbuilder.WidgetBitmapConstructor.AnalogClockElements;

import org.joda.time.DateTime;

@ThemeResource(Theme.VICTORIA)
public class VictoriaWidgetViewBuilder extends AbstractWidgetViewBuilder
{
    /**
     * Holds the fully qualified class name of this builder as a public constant.
     */
    public static final String NAME = VictoriaWidgetViewBuilder.class.getName();

    public VictoriaWidgetViewBuilder(Context context)
    {
        super(context);
    }

	@Override
	protected void adjustLayout(RemoteViews views, Bundle options)
	{
        PendingIntent clickIntent = createMainClickIntent();

        views.setOnClickPendingIntent(R.id.container_widget_clock, clickIntent);
        views.setOnClickPendingIntent(R.id.img_widget_background, clickIntent);

		// A missing key yields 0 for both reads. With alpha 0 the background bitmap becomes fully
		// transparent whatever the colour.
		int backgroundColor = options.getInt("background_color_");
        float backgroundAlpha = options.getFloat("background_alpha_");

        views.setImageViewBitmap(R.id.img_widget_background, WidgetBitmapConstructor.createBackgroundBitmap(backgroundColor, backgroundAlpha));
	}

	@Override
	protected void adjustDateInfo(RemoteViews views, Bundle options, DateTime now)
    {
        // A missing "show_date_" key reads as false, so the date text is hidden unless the option
        // was stored.
        if (options.getBoolean("show_date_"))
        {
            views.setViewVisibility(R.id.txt_widget_date_info, View.VISIBLE);
            // Formats as abbreviated weekday, day of month and abbreviated month, then upper-cases
            // the result in the default locale. For example, a Tuesday 5 March in an English
            // locale gives "TUE, 5 MAR".
            views.setTextViewText(R.id.txt_widget_date_info, now.toString("EEE, d MMM").toUpperCase());
        }
        else
        {
            views.setViewVisibility(R.id.txt_widget_date_info, View.GONE);
        }
	}

	@Override
	protected void adjustClockTime(RemoteViews views, Bundle options, DateTime now)
	{
        float[] handAngles = TimeUtils.computeClockArrowAngles(now.toLocalTime());

        AnalogClockElements elements = new AnalogClockElements(
                R.drawable.victoria_img_clock_dial,
                R.drawable.victoria_img_arrow_hour,
                R.drawable.victoria_img_arrow_min,
                R.drawable.victoria_img_cover,
                getMaxSize(options),
                handAngles[0],
                handAngles[1]);

        views.setImageViewBitmap(R.id.img_widget_clock, WidgetBitmapConstructor.createAnalogClockBitmap(getContext().getResources(), elements));
	}

	@Override
	protected void adjustAlarmInfo(RemoteViews views, Bundle options, AlarmProfile nextAlarm)
	{
        // Like the date flag, a missing "show_alarm_" key reads as false and collapses the whole
        // alarm container.
        if (options.getBoolean("show_alarm_"))
        {
            views.setViewVisibility(R.id.container_widget_alarm_info, View.VISIBLE);

            // With an alarm, a tap opens that alarm's details and the text shows the weekday
            // abbreviation followed by the time pattern from TimeUtils. Without one, a tap falls
            // back to the main intent.
            if (nextAlarm != null)
            {
                views.setOnClickPendingIntent(R.id.container_widget_alarm_info, createAlarmDetailsClickIntent(nextAlarm));
                views.setViewVisibility(R.id.txt_widget_alarm_time, View.VISIBLE);
                views.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.victoria_widget_alarm);
                views.setTextViewText(R.id.txt_widget_alarm_time, nextAlarm.getTimeSettings().getNextExecution().toString("EEE " + TimeUtils.getTimeFormat()));
            }
            else
            {
                views.setOnClickPendingIntent(R.id.container_widget_alarm_info, createMainClickIntent());
                // INVISIBLE rather than GONE keeps the text's space in the layout, so the no-alarm
                // icon stays where the alarm icon would be.
                views.setViewVisibility(R.id.txt_widget_alarm_time, View.INVISIBLE);
                views.setImageViewResource(R.id.img_widget_alarm_icon, R.drawable.victoria_widget_no_alarm);
            }
        }
        else
        {
            views.setViewVisibility(R.id.container_widget_alarm_info, View.GONE);
        }
	}

    /**
     * Returns the smaller side of the allocated widget area, so the square clock fits both
     * directions. For example, 180 high and 250 wide give 180.
     */
    private int getMaxSize(Bundle options)
    {
        int maxSize = Math.round(Math.min(options.getInt("allocated_height_"), options.getInt("allocated_width_")));
		// A zero or negative result, including when neither allocated size was stored, falls back
		// to the minimum-height dimension resource.
		return maxSize > 0 ? maxSize : getContext().getResources().getDimensionPixelSize(R.dimen.widget_victoria_min_height);
    }
}
