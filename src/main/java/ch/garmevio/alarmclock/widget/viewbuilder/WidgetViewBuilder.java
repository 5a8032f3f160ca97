/*
 * Contract for building a widget's RemoteViews from id and options.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.os.Bundle;
import android.widget.RemoteViews;

public interface WidgetViewBuilder
{
	public RemoteViews build(int appWidgetId, Bundle options, boolean clockOnly);
}
