/*
 * Drives each widget provider through Robolectric's app widget and alarm manager shadows with the
 * clock fixed at NOW, then reads back the views the host holds. place binds a widget and runs its
 * enable and update broadcasts, tap clicks a view and collects the activities it started, fire
 * runs a scheduled alarm, and remove replays the host's delete and disable broadcasts. place, tap,
 * fire and remove each idle the main looper afterwards, because broadcasts, redraws and activity
 * starts are posted there; with AsyncTasks on a direct executor, that single idle finishes the
 * whole redraw. A view fetched before a redraw no longer reflects it, so tests ask the host again
 * for the current view, using the id that place keeps in the view's tag.
 */
package ch.garmevio.alarmclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmDismissalSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;
import ch.garmevio.alarmclock.persistence.db.entity.SoundType;
import ch.garmevio.alarmclock.screens.main.MainActivity;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceActivity;
import ch.garmevio.alarmclock.widget.provider.AbstractWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.AtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.BasicWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.CountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.LcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.NixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleAtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleCountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleLcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleNixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleSapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleVictoriaWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.VictoriaWidgetProvider;

import com.google.common.util.concurrent.MoreExecutors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The home-screen widgets as Robolectric's app widget manager hosts them: drawing, taps, the
 * minute tick and removal.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Monday 1 March 2027, 09:45: the digits 0, 9, 4, 5 read the same on a 12 or 24 h clock. */
    private static final DateTime NOW = new DateTime(2027, 3, 1, 9, 45, 10);

    /**
     * The application that TestApp.reset() returns for each test; system services and shared
     * preferences are all read through it.
     */
    private Application mApp;
    /**
     * Shadow of the widget manager: it creates widgets, takes widget infos, and inflates each
     * widget's latest RemoteViews into a view the tests can inspect.
     */
    private ShadowAppWidgetManager mHost;
    /**
     * Shadow of the alarm manager, where the minute tick is scheduled, peeked at and fired.
     */
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.reset();
        // Fixes the Joda clock at NOW so the drawn digits and the next tick time are predictable;
        // tests that move time call this again with a later instant.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        // The redraws run in AsyncTasks: run them at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        mHost = shadowOf(AppWidgetManager.getInstance(mApp));
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // Restores the system clock so the fixed instant does not carry over into other test
        // classes.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void everyProviderDrawsItsWidgetWithDefaultSettings() {
        // Each provider gets a freshly placed widget, and every assert carries the provider's name
        // so a failure shows which one broke.
        for (Class<? extends AbstractWidgetProvider> provider : AbstractWidgetProvider.ALL_PROVIDERS) {
            String name = provider.getSimpleName();
            View widget = place(provider);

            ImageView hourUnits = widget.findViewById(R.id.img_hour_units);
            ImageView minUnitsTop = widget.findViewById(R.id.img_min_units_top);
            ImageView clock = widget.findViewById(R.id.img_widget_clock);
            TextView basicTime = widget.findViewById(R.id.txt_widget_time);
            // Layouts differ by family, so the branch follows which view exists: per-digit images,
            // split top and bottom countdown digits, a single bitmap clock, or else the text
            // clock; at 09:45 the hour units digit is 9 and the minute units digit is 5.
            if (hourUnits != null) {
                assertTrue(name, drawableName(hourUnits).endsWith("_number_9"));
                assertTrue(name, drawableName(widget.findViewById(R.id.img_min_units)).endsWith("_number_5"));
            } else if (minUnitsTop != null) {
                // For 45 minutes, the asserts expect the minute units 5 on a top-half image and
                // the minute tens 4 on a bottom-half image.
                assertEquals(name, "countdown_img_number_5_top", drawableName(minUnitsTop));
                assertEquals(name, "countdown_img_number_4_bottom", drawableName(widget.findViewById(R.id.img_min_tens_bottom)));
            } else if (clock != null) {
                // This clock is painted into a bitmap, so the test only checks that a non-empty
                // bitmap was set.
                assertTrue(name, ((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth() > 0);
            } else {
                // Robolectric's en-US default is a 12 h clock
                assertEquals("9:45", basicTime.getText().toString());
                assertEquals("AM", text(widget, R.id.txt_widget_meridian));
                assertEquals("MONDAY", text(widget, R.id.txt_widget_weekday));
                assertEquals(", MARCH 1", text(widget, R.id.txt_widget_date));
                assertEquals("img_alarm_disabled", drawableName(widget.findViewById(R.id.img_widget_alarm_icon)));
            }

            ImageView background = widget.findViewById(R.id.img_widget_background);
            if (background != null) {
                Bitmap fill = ((BitmapDrawable) background.getDrawable()).getBitmap();
                // 0.6 of 255, truncated
                assertEquals(name, 153, Color.alpha(fill.getPixel(5, 5)));
            }

            TextView date = widget.findViewById(R.id.txt_widget_date_info);
            if (date != null) {
                boolean simple = name.startsWith("Simple");
                // Simple variants hide the date line, while the others show it.
                assertEquals(name, simple ? View.GONE : View.VISIBLE, date.getVisibility());
                if (!simple) {
                    // The pattern accepts both the short and the long day and month names, for
                    // example "MON, 1 MAR" as well as "MONDAY, 1 MARCH".
                    assertTrue(name + " " + date.getText(), date.getText().toString().matches("MON(DAY)?, 1 MAR(CH)?"));
                    // With no alarm saved, the icon is the no-alarm image and the alarm time is
                    // invisible rather than gone.
                    assertTrue(name, drawableName(widget.findViewById(R.id.img_widget_alarm_icon)).endsWith("_widget_no_alarm"));
                    assertEquals(name, View.INVISIBLE, widget.findViewById(R.id.txt_widget_alarm_time).getVisibility());
                }
            }
        }
    }

    @Test
    public void mainTapOpensTheClockInTheWidgetsTheme() {
        // Each row gives a provider, the view to tap and the expected theme extra; Basic is
        // expected to send -1.
        Object[][] table = {
                {AtlantideWidgetProvider.class, R.id.container_widget_clock, 3},
                {BasicWidgetProvider.class, R.id.container_widget_datetime, -1},
                {CountdownWidgetProvider.class, R.id.img_widget_background, 5},
                {LcdWidgetProvider.class, R.id.container_widget_clock, 1},
                {NixieWidgetProvider.class, R.id.container_widget_clock, 4},
                {SapphireWidgetProvider.class, R.id.container_widget_clock, 0},
                {VictoriaWidgetProvider.class, R.id.container_widget_clock, 2},
                {SimpleNixieWidgetProvider.class, R.id.container_widget_clock, 4},
                {SimpleCountdownWidgetProvider.class, R.id.container_widget_clock, 5},
                {SimpleLcdWidgetProvider.class, R.id.container_widget_clock, 1},
                {SimpleSapphireWidgetProvider.class, R.id.container_widget_clock, 0},
                {SimpleAtlantideWidgetProvider.class, R.id.img_widget_clock, 3},
                {SimpleVictoriaWidgetProvider.class, R.id.img_widget_clock, 2},
                // no alarm set: the alarm line opens the clock too
                {LcdWidgetProvider.class, R.id.container_widget_alarm_info, 1},
        };
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            View widget = place((Class<? extends AbstractWidgetProvider>) row[0]);
            // -99 is used as the default so that a missing theme extra fails the comparison
            // instead of matching.
            Intent started = tap(widget, (Integer) row[1], MainActivity.class);
            assertEquals(row[0].toString(), row[2], started.getIntExtra("theme", -99));
        }
    }

    @Test
    public void widgetsShowTheNextAlarmAndItsTapOpensTheEditor() {
        // save returns the new profile's id; the alarm is active and set to ring on Tuesday at
        // 07:30.
        Long id = AlarmProfileDAO.INSTANCE.get().save(alarm(true));

        View lcd = place(LcdWidgetProvider.class);
        // The pattern accepts both the 24 h form "Tue 07:30" and the 12 h form "Tue 7:30 AM".
        assertTrue(text(lcd, R.id.txt_widget_alarm_time), text(lcd, R.id.txt_widget_alarm_time).matches("Tue 0?7:30( AM)?"));
        assertEquals("lcd_widget_alarm", drawableName(lcd.findViewById(R.id.img_widget_alarm_icon)));
        assertEquals(id.longValue(), tap(lcd, R.id.container_widget_alarm_info, AlarmPreferenceActivity.class)
                .getLongExtra("model_id", -1));

        View basic = place(BasicWidgetProvider.class);
        assertEquals("TUE", text(basic, R.id.txt_widget_alarm_day));
        assertEquals("ic_notif_alarm_time", drawableName(basic.findViewById(R.id.img_widget_alarm_icon)));
        assertEquals(id.longValue(), tap(basic, R.id.container_widget_alarm, AlarmPreferenceActivity.class)
                .getLongExtra("model_id", -1));
    }

    @Test
    public void firstWidgetStartsTheMinuteTickAndEachTickRedrawsAndRearms() {
        View widget = place(LcdWidgetProvider.class);

        // Placing the first widget is enough to arm the tick; NOW is 09:45:10, so the trigger is
        // the start of the next minute, 09:46:00, not 60 s after NOW.
        ScheduledAlarm tick = mAlarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, tick.getType());
        assertEquals(new DateTime(2027, 3, 1, 9, 46).getMillis(), tick.getTriggerAtMs());
        assertEquals("ch.garmevio.alarmclock.action.WIDGET_UPDATE", shadowOf(tick.operation).getSavedIntent().getAction());
        assertEquals(777777, shadowOf(tick.operation).getRequestCode());

        // The clock is moved to exactly 09:46 before firing, so the redraw shows minute 6 and the
        // next tick is worked out from 09:46.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 3, 1, 9, 46).getMillis());
        fire(tick);

        // The host is asked again because the view from place was built before the redraw; the
        // minute units now read 6.
        assertEquals("lcd_img_number_6", drawableName(mHost.getViewFor(idOf(widget)).findViewById(R.id.img_min_units)));
        // Exactly one alarm remains after firing, so the tick replaces itself instead of adding a
        // second alarm.
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        assertEquals(new DateTime(2027, 3, 1, 9, 47).getMillis(), mAlarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void tickWhileTheScreenIsOffRearmsWithoutRedrawing() {
        View widget = place(SimpleLcdWidgetProvider.class);
        // Turns the screen off through the PowerManager shadow; the tick still fires as usual.
        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 3, 1, 9, 46).getMillis());
        fire(mAlarms.peekNextScheduledAlarm());

        // A 5 still showing proves there was no redraw, while the 09:47 trigger proves the tick
        // was armed again.
        assertEquals("lcd_img_number_5", drawableName(mHost.getViewFor(idOf(widget)).findViewById(R.id.img_min_units)));
        assertEquals(new DateTime(2027, 3, 1, 9, 47).getMillis(), mAlarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void removingWidgetsClearsTheirSettingsAndTheLastOneStopsTheTick() {
        int lcd = idOf(place(LcdWidgetProvider.class));
        int basic = idOf(place(BasicWidgetProvider.class));
        // Explicit settings are stored for both widgets so that their removal has entries to
        // clear.
        WidgetSettings.INSTANCE.store(lcd, WidgetSettings.INSTANCE.getDefaultSettings(LcdWidgetProvider.class));
        WidgetSettings.INSTANCE.store(basic, WidgetSettings.INSTANCE.getDefaultSettings(BasicWidgetProvider.class));

        remove(LcdWidgetProvider.class, lcd);
        // After the Lcd widget goes, its entries are gone; the 5 entries left are expected to
        // belong to the Basic widget.
        assertEquals(5, mApp.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).getAll().size());
        // DISABLED was sent for the Lcd provider, yet the tick must stay because a Basic widget is
        // still placed.
        assertNotNull("another widget is still placed", mAlarms.peekNextScheduledAlarm());

        remove(BasicWidgetProvider.class, basic);
        // Removing the last widget empties the preferences file and cancels the tick.
        assertTrue(mApp.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(mAlarms.peekNextScheduledAlarm());
    }

    @Test
    public void resizedWidgetRedrawsItsClockAtTheNewSize() {
        // Bound through putWidgetInfo alone, so the options-changed broadcast below is the only
        // thing that draws this widget.
        int id = 41;
        ComponentName provider = new ComponentName(mApp, VictoriaWidgetProvider.class);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        mHost.putWidgetInfo(id, info);
        Bundle options = new Bundle();
        // portrait: the minimum width and the maximum height count
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 260);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 120);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
        // The options are stored on the host as well as being sent in the broadcast.
        AppWidgetManager.getInstance(mApp).updateAppWidgetOptions(id, options);

        Intent changed = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        mApp.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();

        float density = mApp.getResources().getDisplayMetrics().density;
        ImageView clock = mHost.getViewFor(id).findViewById(R.id.img_widget_clock);
        // In portrait the counted sizes are a width of 150 and a height of 200; the bitmap width
        // is round(150 × density), the smaller of the two.
        assertEquals(Math.round(150 * density), ((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth());

        // landscape: the maximum width and the minimum height count
        RuntimeEnvironment.setQualifiers("+land");
        // The same broadcast is sent again after switching to landscape qualifiers: the counted
        // sizes are now a width of 260 and a height of 120, so the width is round(120 × density),
        // again the smaller.
        mApp.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        clock = mHost.getViewFor(id).findViewById(R.id.img_widget_clock);
        assertEquals(Math.round(120 * density), ((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void clockScreenTaskStartsTheTickOnlyWhenWidgetsArePlaced() {
        // With no widget placed, the task must leave the tick unscheduled.
        new WidgetUpdateControlTask().execute();
        assertNull(mAlarms.peekNextScheduledAlarm());

        place(SimpleVictoriaWidgetProvider.class);
        // place has already armed the tick, so it is cancelled first; otherwise the next assert
        // would pass without the task doing anything.
        WidgetUpdateScheduler.INSTANCE.cancel();
        new WidgetUpdateControlTask().execute();
        assertNotNull(mAlarms.peekNextScheduledAlarm());
    }

    @Test
    public void switchingAnAlarmOnRedrawsTheWidgets() {
        // Saved inactive with no next execution, so the widget first shows no alarm time.
        Long id = AlarmProfileDAO.INSTANCE.get().save(alarm(false));
        View widget = place(SapphireWidgetProvider.class);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.txt_widget_alarm_time).getVisibility());

        // Turns the alarm on; the idle lets the posted widget redraw run.
        AlarmStateHandler.INSTANCE.handleActiveStatusChange(id, true);
        shadowOf(Looper.getMainLooper()).idle();

        // The view is fetched again because the redraw replaced the one that place returned.
        View redrawn = mHost.getViewFor(idOf(widget));
        assertEquals(View.VISIBLE, redrawn.findViewById(R.id.txt_widget_alarm_time).getVisibility());
        assertEquals("sapphire_widget_alarm", drawableName(redrawn.findViewById(R.id.img_widget_alarm_icon)));
    }

    // ---------------------------------------------------------------------------------------------

    /** Places one widget as a home screen does: onEnabled for the first one, then onUpdate. */
    private View place(Class<? extends AbstractWidgetProvider> provider) {
        // A framework layout stands in for the initial layout, so only the app's own build can
        // fill in what the tests look for.
        int id = mHost.createWidgets(provider, android.R.layout.simple_list_item_1, 1)[0];
        // Runs the enable and update broadcasts that createWidgets posted, so the view read below
        // is the one the provider built.
        shadowOf(Looper.getMainLooper()).idle();
        View view = mHost.getViewFor(id);
        // Keeps the widget id on the view for idOf, since nothing else on the view exposes it.
        view.setTag(id);
        return view;
    }

    private static int idOf(View widget) {
        return (Integer) widget.getTag();
    }

    /** As the host removes a widget: it is gone, then DELETED and, for its provider's last, DISABLED. */
    private void remove(Class<? extends AbstractWidgetProvider> provider, int id) {
        // The shadow keeps placed widgets in a private map named widgetInfos; the entry is dropped
        // before the broadcasts so any lookup the provider makes while handling them no longer
        // finds this widget.
        Map<Integer, ?> widgets = ReflectionHelpers.getField(mHost, "widgetInfos");
        widgets.remove(id);
        ComponentName component = new ComponentName(mApp, provider);
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // DISABLED is sent on every call; in these tests each provider has a single widget, so
        // each call does remove its provider's last one.
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(component));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fire(ScheduledAlarm alarm) {
        // fireAlarm sends the alarm's PendingIntent, and the idle delivers the broadcast and runs
        // the redraw.
        mAlarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and returns the started activity of the given class. */
    private Intent tap(View widget, int viewId, Class<?> activity) {
        widget.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>();
        Intent intent;
        Intent found = null;
        // Drains every started activity because one tap may start several; the class names are
        // kept for the failure message, and the last match is the one returned.
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            seen.add(intent.getComponent().getClassName());
            if (intent.getComponent().getClassName().equals(activity.getName())) {
                found = intent;
            }
        }
        assertNotNull(activity.getSimpleName() + " not in " + seen, found);
        return found;
    }

    private String drawableName(View image) {
        // The shadow records the resource id the drawable was loaded from, and
        // getResourceEntryName turns it into a bare name such as lcd_img_number_6.
        int resId = shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
        return mApp.getResources().getResourceEntryName(resId);
    }

    private static String text(View widget, int viewId) {
        return ((TextView) widget.findViewById(viewId)).getText().toString();
    }

    /** A one-shot 07:30 alarm; when active it rings tomorrow, Tuesday. */
    private static AlarmProfile alarm(boolean active) {
        // An empty day set, matching the one-shot alarm in the doc comment.
        AlarmTimeSettings time = new AlarmTimeSettings(new LocalTime(7, 30), new TreeSet<Integer>());
        // Only an active alarm gets a next execution; an inactive one keeps null, which is the
        // state switchingAnAlarmOnRedrawsTheWidgets starts from.
        time.setNextExecution(active ? new DateTime(2027, 3, 2, 7, 30) : null);
        return new AlarmProfile("Work", time, new AlarmSoundSettings(SoundType.PROVIDED, "", 80, true, false, false),
                new AlarmDismissalSettings(10, 4), active);
    }
}
