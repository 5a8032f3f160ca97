/*
 * Base class for the home-screen widget providers, turning each platform lifecycle callback into a
 * call on shared singletons. When the first widget is enabled, it schedules the next update
 * through WidgetUpdateScheduler. Update requests and size or option changes ask
 * WidgetUpdateManager to redraw, either every widget of the calling provider class or one widget
 * id. Deleting widgets clears their stored WidgetSettings. The scheduler is cancelled only when
 * the last widget goes and the manager reports no active widgets across providers.
 */
package ch.garmevio.alarmclock.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import ch.garmevio.alarmclock.widget.WidgetSettings;
import ch.garmevio.alarmclock.widget.WidgetUpdateManager;
import ch.garmevio.alarmclock.widget.WidgetUpdateScheduler;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractWidgetProvider extends AppWidgetProvider {

    /**
     * Every concrete provider class, filled once in the static block so code elsewhere can walk
     * all widget types.
     */
    public static final Collection<Class<? extends AbstractWidgetProvider>> ALL_PROVIDERS;

    static {
        ALL_PROVIDERS = new ArrayList<>();
        ALL_PROVIDERS.add(AtlantideWidgetProvider.class);
        ALL_PROVIDERS.add(BasicWidgetProvider.class);
        ALL_PROVIDERS.add(CountdownWidgetProvider.class);
        ALL_PROVIDERS.add(LcdWidgetProvider.class);
        ALL_PROVIDERS.add(NixieWidgetProvider.class);
        ALL_PROVIDERS.add(SapphireWidgetProvider.class);
        ALL_PROVIDERS.add(VictoriaWidgetProvider.class);
        ALL_PROVIDERS.add(SimpleNixieWidgetProvider.class);
        ALL_PROVIDERS.add(SimpleCountdownWidgetProvider.class);
        ALL_PROVIDERS.add(SimpleLcdWidgetProvider.class);
        ALL_PROVIDERS.add(SimpleSapphireWidgetProvider.class);
        ALL_PROVIDERS.add(SimpleAtlantideWidgetProvider.class);
        ALL_PROVIDERS.add(SimpleVictoriaWidgetProvider.class);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetUpdateScheduler.INSTANCE.scheduleNext();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Passes the concrete subclass, so only widgets of this provider type are redrawn.
        WidgetUpdateManager.INSTANCE.update(getClass());
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // onDisabled fires per provider class, so widgets of another provider may still need the
        // shared scheduler.
        if (!WidgetUpdateManager.INSTANCE.hasActiveWidgets()) {
            WidgetUpdateScheduler.INSTANCE.cancel();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Drops the stored settings of each removed widget; an empty array clears nothing.
            WidgetSettings.INSTANCE.clear(appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize or option change redraws just this one widget, not its whole provider class.
        WidgetUpdateManager.INSTANCE.update(appWidgetId);
    }
}
