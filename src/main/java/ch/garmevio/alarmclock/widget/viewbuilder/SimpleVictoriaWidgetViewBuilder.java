/*
 * Renders the compact Victoria widget as only an analog clock image. The layout step makes the
 * clock image respond to a click with the intent from createMainClickIntent. The clock step
 * combines dial, hour hand, minute hand and cover drawables into one bitmap. The date and alarm
 * steps leave the views untouched.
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
import ch.garmevio.alarmclock.widget.viewbuilder.WidgetBitmapConstructor.AnalogClockElements;

import org.joda.time.DateTime;

@ThemeResource(Theme.VICTORIA)
public class SimpleVictoriaWidgetViewBuilder extends AbstractWidgetViewBuilder
{
	public SimpleVictoriaWidgetViewBuilder(Context context)
	{
		super(context);
	}

	@Override
	protected void adjustLayout(RemoteViews views, Bundle options)
	{
		views.setOnClickPendingIntent(R.id.img_widget_clock, createMainClickIntent());
	}

	@Override
	protected void adjustDateInfo(RemoteViews views, Bundle options, DateTime now)
	{
		// No date info for this widget
	}

	@Override
	protected void adjustClockTime(RemoteViews views, Bundle options, DateTime now)
	{
		// Index 0 is passed on as the hour angle and index 1 as the minute angle, matching the
		// argument order of the AnalogClockElements constructor.
		float[] handAngles = TimeUtils.computeClockArrowAngles(now.toLocalTime());

		// The size does not depend on the options bundle. It is the smaller of two fixed dimension
		// resources, so a 110 px minimum height and a 146 px minimum width would give a 110 px
		// square clock.
		int requiredSize = Math.min(getContext().getResources().getDimensionPixelSize(R.dimen.widget_simple_victoria_min_height), getContext().getResources()
				.getDimensionPixelSize(R.dimen.widget_simple_victoria_min_width));

		AnalogClockElements elements = new AnalogClockElements(
				R.drawable.victoria_img_clock_dial,
				R.drawable.victoria_img_arrow_hour,
				R.drawable.victoria_img_arrow_min, 
				R.drawable.victoria_img_cover, 
				requiredSize,
				handAngles[0],
				handAngles[1]);

		views.setImageViewBitmap(R.id.img_widget_clock, WidgetBitmapConstructor.createAnalogClockBitmap(getContext().getResources(), elements));
	}

	@Override
	protected void adjustAlarmInfo(RemoteViews views, Bundle options, AlarmProfile nextAlarm)
	{
		// No alarm info for this widget
	}
}
