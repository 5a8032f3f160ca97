/*
 * reset() walks a fixed list of singleton instances and uses reflection to overwrite each of their
 * instance fields with a value that freshValue builds for the current application. Call it before
 * a test touches any singleton, as AlarmRig.start does.
 */
package ch.garmevio.alarmclock;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.managers.AlarmDispatcher;
import ch.garmevio.alarmclock.managers.BrightnessManager;
import ch.garmevio.alarmclock.managers.DeviceActivityManager;
import ch.garmevio.alarmclock.managers.NotificationDispatcher;
import ch.garmevio.alarmclock.managers.VibratorManager;
import ch.garmevio.alarmclock.widget.WidgetSettings;
import ch.garmevio.alarmclock.widget.WidgetUpdateManager;
import ch.garmevio.alarmclock.widget.WidgetUpdateScheduler;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric builds a new application for every test but keeps static state, so the app's enum
 * singletons would still hold the first test's context and services. This points them at the
 * current application, as a fresh process would.
 */
public final class TestApp {

    /**
     * Only these instances are reset; a singleton left out keeps the previous test's state.
     */
    private static final Object[] SINGLETONS = {
            AlarmDispatcher.INSTANCE, NotificationDispatcher.INSTANCE, BrightnessManager.INSTANCE,
            VibratorManager.INSTANCE, DeviceActivityManager.INSTANCE, WidgetUpdateManager.INSTANCE,
            WidgetUpdateScheduler.INSTANCE, WidgetSettings.INSTANCE, EventBus.INSTANCE};

    private TestApp() {
    }

    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Object singleton : SINGLETONS) {
            for (Field field : singleton.getClass().getDeclaredFields()) {
                // Static constants such as tags and timeouts are left alone; only per-instance
                // state is replaced.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Lets set() write private fields, including the final Bus of EventBus.
                field.setAccessible(true);
                field.set(singleton, freshValue(app, field.getType()));
            }
        }
        return app;
    }

    /**
     * Chooses by the field's declared type, in this order: any Context subtype gets the
     * application, then resources, default preferences, an empty map, the widget manager and a new
     * bus for any thread. A wake lock becomes null, so none is held.
     */
    private static Object freshValue(Application app, Class<?> type) {
        if (Context.class.isAssignableFrom(type)) {
            return app;
        } else if (Resources.class.equals(type)) {
            return app.getResources();
        } else if (SharedPreferences.class.equals(type)) {
            return PreferenceManager.getDefaultSharedPreferences(app);
        } else if (Map.class.equals(type)) {
            return new HashMap<>();
        } else if (AppWidgetManager.class.equals(type)) {
            return AppWidgetManager.getInstance(app);
        } else if (Bus.class.equals(type)) {
            return new Bus(ThreadEnforcer.ANY);
        } else if (PowerManager.WakeLock.class.equals(type)) {
            return null;
        }
        // Any other type is asked of the application as a system service, e.g. a PowerManager
        // field gets the current PowerManager; a type that is not a service comes back null.
        return app.getSystemService(type);
    }
}
