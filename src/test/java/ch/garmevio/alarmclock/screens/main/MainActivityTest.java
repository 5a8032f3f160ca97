/*
 * Robolectric tests that drive MainActivity through an ActivityController while the Joda clock is
 * held at a fixed instant and AsyncTask work is parked on a paused executor. Each test calls
 * launch, which builds, sets up and settles the activity and replaces mController and mActivity,
 * so later helpers always act on the newest instance. settle runs the main looper and the parked
 * background work in turn until nothing is left, and tick moves the fixed clock and the looper
 * together by whole seconds. Tests that relaunch first pause, stop and destroy the old controller,
 * so values read after a relaunch must come from what the activity stored.
 */
package ch.garmevio.alarmclock.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmDismissalSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;
import ch.garmevio.alarmclock.screens.alarmlist.AlarmDataActivity;
import ch.garmevio.alarmclock.screens.main.analog.SimpleAnalogClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.NixieClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.SapphireClockFragment;
import ch.garmevio.alarmclock.screens.main.digital.SimpleDigitalClockFragment;
import ch.garmevio.alarmclock.screens.settings.AppSettingsActivity;
import ch.garmevio.common.aboutbox.AboutBox;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Tuesday 10 March 2026, 09:59:58 local time. */
    private static final long NOW = new DateTime(2026, 3, 10, 9, 59, 58).getMillis();

    private Application mApp;
    /**
     * AsyncTask jobs wait here until settle calls runAll, so a test decides when database loads
     * finish and their results reach the screen.
     */
    private final PausedExecutorService mBackground = new PausedExecutorService();
    /**
     * Replaced on every launch; recreate also hands back a new activity, so mActivity has to be
     * read again from it.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the application that TestApp.reset returns; every helper that
        // reads preferences or sends broadcasts goes through it.
        mApp = TestApp.reset();
        // Must run before any launch, or the activity's tasks would go to the default executor and
        // settle could not wait for them.
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        // NOW stays fixed until tick or a test moves it, so the date, the seconds hand and the
        // digits below are fully predictable.
        DateTimeUtils.setCurrentMillisFixed(NOW);
        // The 24-hour setting makes alarm times read "07:30" rather than in a 12-hour form.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "24");
        // System brightness 102 of 255 is where the window's starting brightness of 0.4 comes
        // from: 102 / 255 = 0.4.
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
    }

    @After
    public void tearDown() {
        // Puts Joda back on the real clock so the fixed time cannot leak into other test classes.
        DateTimeUtils.setCurrentMillisSystem();
        // Drops any tasks that are still parked, so nothing from this test runs later.
        mBackground.shutdownNow();
    }

    @Test
    public void savedThemeOpensTickingWithDateNameAndNoAlarm() {
        // Index 2 is the third theme, Victoria, which here is an analog clock.
        clockPrefs().edit().putInt("last_clock_index", 2).apply();
        launch(new Intent());

        assertTrue(clock() instanceof SimpleAnalogClockFragment);
        assertEquals(2, clock().getThemeIndex());
        assertEquals("Tue, 10 March", text(R.id.txt_current_date));
        assertEquals("VICTORIA", text(R.id.txt_theme_name));
        assertEquals("No active alarms", text(R.id.txt_next_alarm_fsm));
        View second = mActivity.findViewById(R.id.img_arrow_second);
        // At 09:59:58 the seconds hand stands at 58 × 6 = 348 degrees; one tick to 59 seconds
        // gives 354.
        assertEquals(348f, second.getRotation(), 0.01f);

        tick(1);
        assertEquals(354f, second.getRotation(), 0.01f);
    }

    @Test
    public void firstStartShowsSapphire() {
        // With no stored index the activity opens Sapphire, the first entry in the theme list.
        launch(new Intent());
        assertTrue(clock() instanceof SapphireClockFragment);
        assertEquals("SAPPHIRE", text(R.id.txt_theme_name));
    }

    @Test
    public void activeAlarmShowsDayAndTimeAndIsReloadedOnReturn() {
        launch(new Intent());
        assertEquals("No active alarms", text(R.id.txt_next_alarm));

        // The repeat set holds only 3, and the next run is set directly to 07:30 on Wednesday 11
        // March, the day after NOW, so the label reads "Tomorrow".
        AlarmTimeSettings time = new AlarmTimeSettings(new LocalTime(7, 30), new TreeSet<>(Arrays.asList(3)));
        time.setNextExecution(new DateTime(2026, 3, 11, 7, 30));
        AlarmProfileDAO.INSTANCE.get().save(new AlarmProfile("Work", time,
                new AlarmSoundSettings(), new AlarmDismissalSettings(5, 3), true));
        // The full pause, stop, restart, start and resume cycle is what makes the activity reload
        // alarms on return; settle then lets the background load finish.
        mController.pause().stop().restart().start().resume();
        settle();

        // The main label puts "Next alarm" on a line of its own, while the fullscreen label shows
        // only the day and time.
        assertEquals("Next alarm\nTomorrow at 07:30", text(R.id.txt_next_alarm));
        assertEquals("Tomorrow at 07:30", text(R.id.txt_next_alarm_fsm));
    }

    @Test
    public void drawerListsThemesAndItsChoiceSwapsTheClockAndIsRemembered() {
        launch(new Intent());
        DrawerLayout drawer = mActivity.findViewById(R.id.container_drawer);

        // Robolectric draws nothing on its own, so frames has to draw for 500 ms before the drawer
        // and the bookmark have moved; the bookmark ends 200 px to the right, within 1 px.
        mActivity.findViewById(R.id.bookmark).performClick();
        frames(500);
        assertEquals(200f, mActivity.findViewById(R.id.bookmark).getTranslationX(), 1f);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        RecyclerView list = mActivity.findViewById(R.id.list_themes);
        // The adapter holds six themes, but the loop only checks the rows that are laid out as
        // children.
        assertEquals(6, list.getAdapter().getItemCount());
        String[] names = {"Sapphire", "LCD", "Victoria", "Atlantide", "Nixie", "Countdown"};
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.txt_theme_item_name)).getText().toString());
            assertNotNull(((ImageView) item.findViewById(R.id.img_theme_item_preview)).getDrawable());
        }

        // Row 1 is LCD. The swap is delayed: 150 ms after the click the Sapphire fragment is still
        // in place, and only after 400 ms more has it been replaced.
        list.getChildAt(1).performClick();
        frames(150);
        assertTrue(clock() instanceof SapphireClockFragment);
        frames(400);
        // Compares the exact class rather than using instanceof, so a fragment that merely
        // subclasses SimpleDigitalClockFragment would not pass.
        assertEquals(SimpleDigitalClockFragment.class, clock().getClass());
        assertEquals(1, clock().getThemeIndex());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Back closes an open drawer before it leaves the screen.
        drawer.openDrawer(Gravity.START);
        frames(500);
        mActivity.onBackPressed();
        frames(500);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(mActivity.isFinishing());

        // A fresh launch with no extra comes back to index 1, so the drawer's choice was saved.
        mController.pause().stop().destroy();
        launch(new Intent());
        assertEquals(1, clock().getThemeIndex());
    }

    @Test
    public void themeExtraSwitchesTheClockAndNegativeOrMissingOneDoesNot() {
        // A theme extra picks the clock and is also written to last_clock_index.
        launch(new Intent().putExtra("theme", 3));
        assertEquals(3, clock().getThemeIndex());
        assertEquals(3, clockPrefs().getInt("last_clock_index", 0));

        // newIntent delivers the extra to the running activity rather than starting a new one.
        mController.newIntent(new Intent().putExtra("theme", 4));
        settle();
        assertTrue(clock() instanceof NixieClockFragment);

        // Neither an extra of -1 nor an intent with no extra moves the clock away from index 4,
        // and neither changes the stored index.
        mController.newIntent(new Intent().putExtra("theme", -1));
        mController.newIntent(new Intent());
        settle();
        assertEquals(4, clock().getThemeIndex());
        assertEquals(4, clockPrefs().getInt("last_clock_index", 0));

        // A rotation keeps the later choice, not the launch's theme.
        mController.recreate();
        mActivity = mController.get();
        settle();
        assertEquals(4, clock().getThemeIndex());
        assertEquals(4, clockPrefs().getInt("last_clock_index", 0));

        mController.pause().stop().destroy();
        // After a full destroy, a launch with -1 falls back to the stored index 4.
        launch(new Intent().putExtra("theme", -1));
        assertEquals(4, clock().getThemeIndex());
    }

    @Test
    public void tapShowsTheControlsAndTheyHideAgain() {
        launch(new Intent());
        int[] controls = {R.id.btn_settings, R.id.container_btn_info, R.id.container_brightness_control,
                R.id.container_alarm_button};
        // All four corner controls start out GONE, before any tap.
        assertVisibility(View.GONE, controls);

        // A press and release 2 px and 1 px apart counts as a tap, not as a drag that would change
        // brightness.
        tapOverlay();
        idle(600);
        assertVisibility(View.VISIBLE, controls);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.bookmark).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.txt_theme_name).getVisibility());

        // Waits 4500 ms in all; by then the controls are GONE again, while the bookmark ends
        // INVISIBLE instead.
        idle(3000 + 400 + 1100);
        assertVisibility(View.GONE, controls);
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.bookmark).getVisibility());

        // A second tap while they show hides them at once, without waiting for the timer.
        tapOverlay();
        idle(600);
        tapOverlay();
        // 1500 ms after the second tap the controls are already gone, well short of the 4500 ms
        // the timer alone needed.
        idle(400 + 1100);
        assertVisibility(View.GONE, controls);
    }

    @Test
    public void brightnessSeekbarSetsTheWindowAndIsRestoredAtTheNextStart() throws Exception {
        launch(new Intent());
        // Starts at 102 / 255 = 0.4, taken from the system brightness set in setUp.
        assertEquals(0.4f, brightness(), 0.001f);
        tapOverlay();
        idle(600);

        mActivity.findViewById(R.id.btn_brightness).performClick();
        idle(300);
        GhostlySeekbar seekbar = mActivity.findViewById(R.id.seekbar_brightness);
        assertEquals(View.VISIBLE, seekbar.getVisibility());
        assertEquals(GhostlySeekbar.DisplayMode.NORMAL, seekbar.getDisplayMode());
        // A press a quarter of the way down the bar gives 1 − 0.25 = 0.75, so the top of the bar
        // is full brightness.
        touch(seekbar, MotionEvent.ACTION_DOWN, seekbar.getWidth() / 2f, seekbar.getHeight() * 0.25f);
        assertEquals(0.75f, brightness(), 0.01f);

        mController.pause().stop().destroy();
        // Even after TestApp.reset, the next launch starts at 0.75 and not at the system value of
        // 0.4.
        TestApp.reset();
        launch(new Intent());
        assertEquals(0.75f, brightness(), 0.01f);
    }

    @Test
    public void verticalDragWhileControlsHiddenSetsBrightnessInGhostMode() {
        launch(new Intent());
        View overlay = mActivity.findViewById(R.id.container_command_overlay);
        GhostlySeekbar seekbar = mActivity.findViewById(R.id.seekbar_brightness);

        touch(overlay, MotionEvent.ACTION_DOWN, 100, 200);
        touch(overlay, MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(GhostlySeekbar.DisplayMode.GHOST, seekbar.getDisplayMode());
        assertEquals(View.VISIBLE, seekbar.getVisibility());
        // Up from 0.4 at y 200 towards 1 at the top edge: 1 - 100 * 0.6 / 200.
        assertEquals(0.7f, brightness(), 0.001f);

        // Dragging to the bottom row of the overlay brings brightness close to zero.
        touch(overlay, MotionEvent.ACTION_MOVE, 100, overlay.getHeight() - 1);
        assertTrue(brightness() < 0.01f);
        // Lifting the finger ends ghost mode and hides the bar again, while the alarm button stays
        // GONE because the controls were never shown.
        touch(overlay, MotionEvent.ACTION_UP, 100, overlay.getHeight() - 1);
        assertEquals(GhostlySeekbar.DisplayMode.NONE, seekbar.getDisplayMode());
        assertEquals(View.INVISIBLE, seekbar.getVisibility());
        assertVisibility(View.GONE, R.id.container_alarm_button);
    }

    @Test
    public void screenOnAlwaysKeepsTheScreenOnAndDimsAfterTwentySeconds() {
        setScreenOn("ALWAYS");
        // A float stored under "MainActivity" in the default preferences becomes the window's
        // starting brightness, here 0.8 instead of 0.4.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putFloat("MainActivity", 0.8f).apply();
        launch(new Intent());
        assertTrue(keptOn());
        assertEquals(0.8f, brightness(), 0.001f);

        // Still 0.8 at 19 s; by 20.5 s the window has dimmed to 0.3.
        idle(19_000);
        assertEquals(0.8f, brightness(), 0.001f);
        idle(1_500);
        assertEquals(0.3f, brightness(), 0.001f);

        long t = SystemClock.uptimeMillis();
        // A touch sent to the activity itself, not to the overlay, is enough to restore 0.8.
        mActivity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0.8f, brightness(), 0.001f);
    }

    @Test
    public void screenOnNeverLeavesTheScreenAndBrightnessAlone() {
        setScreenOn("NEVER");
        launch(new Intent());
        assertFalse(keptOn());
        // In NEVER mode neither screen flag is set, and after 21 s the brightness is still
        // unchanged.
        idle(21_000);
        assertEquals(0.4f, brightness(), 0.001f);
    }

    @Test
    public void screenOnChargingFollowsThePowerSupply() {
        setScreenOn("CHARGING");
        // The sticky battery broadcast is what the activity reads at launch; a wireless plug
        // counts as charging.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS));
        launch(new Intent());
        assertTrue(keptOn());

        // The power-disconnected and power-connected broadcasts switch the flags while the
        // activity runs.
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        settle();
        assertFalse(keptOn());
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        settle();
        assertTrue(keptOn());

        // Stopped, the screen no longer listens to the plug.
        mController.pause().stop();
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        settle();
        assertTrue(keptOn());
    }

    @Test
    public void screenOnChargingWhileUnpluggedDoesNotKeepTheScreenOn() {
        // This test stores no screen_on value; with EXTRA_PLUGGED 0 the launch leaves the screen
        // flags unset.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        launch(new Intent());
        assertFalse(keptOn());
    }

    @Test
    public void cornerButtonsOpenAlarmsSettingsAndAbout() {
        launch(new Intent());
        // Taps first so the controls are shown, as a user would see them.
        tapOverlay();
        idle(600);

        mActivity.findViewById(R.id.container_alarm_button).performClick();
        // Each assertStarted call takes the next started intent off the queue, so the assertions
        // must follow the click order.
        assertStarted(AlarmDataActivity.class);
        mActivity.findViewById(R.id.btn_settings).performClick();
        assertStarted(AppSettingsActivity.class);
        mActivity.findViewById(R.id.btn_info).performClick();
        assertStarted(AboutBox.class);
    }

    @Test
    public void dueReviewPromptStandsInForTheInfoButtonAndATapOpensTheStore() {
        // A stored launch count of 4 makes the review prompt show on this launch, taking the info
        // button's place.
        mApp.getSharedPreferences("review_popup", 0).edit().putInt("launches", 4).apply();
        launch(new Intent());
        View review = mActivity.findViewById(R.id.review_popup_view_id);
        assertNotNull(review);
        assertEquals(View.GONE, mActivity.findViewById(R.id.btn_info).getVisibility());

        // A second tap while it fades out counts for nothing.
        review.performClick();
        review.performClick();
        // After the 300 ms fade the prompt view has been removed and the info button is back.
        idle(300);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_info).getVisibility());
        assertNull(mActivity.findViewById(R.id.review_popup_view_id));
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ch.garmevio.alarmclock", store.getDataString());
        // Only one store intent was started, so the second tap was ignored.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // Once followed, the prompt does not come back.
        mController.pause().stop().destroy();
        launch(new Intent());
        assertNull(mActivity.findViewById(R.id.review_popup_view_id));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.btn_info).getVisibility());
    }

    /** A digit view that faded out must come back fully opaque when it shows the next digit. */
    @Test
    @Config(qualifiers = "hdpi")
    public void digitsStayVisibleAfterRepeatedChanges() {
        // The default Sapphire clock; two ticks take 09:59:58 to 10:00:00.
        launch(new Intent());
        tick(2);
        // 10:00:00 - the seconds units changed twice, so both views of the pair have been used.
        assertEquals(R.drawable.sapphire_img_number_0, shownDigit(R.id.img_sec_units_0, R.id.img_sec_units_1));
        assertEquals(R.drawable.sapphire_img_number_1, shownDigit(R.id.img_hour_tens_0, R.id.img_hour_tens_1));

        mController.pause().stop().destroy();
        // tick moved the fixed clock forward, so it is set back to NOW before the Nixie run.
        DateTimeUtils.setCurrentMillisFixed(NOW);
        launch(new Intent().putExtra("theme", 4));
        tick(2);
        assertEquals(R.drawable.nixie_img_number_1, shownDigit(R.id.img_hour_tens_0, R.id.img_hour_tens_1));
        assertEquals(R.drawable.nixie_img_number_0, shownDigit(R.id.img_min_units_0, R.id.img_min_units_1));
    }

    // --- Helpers ---

    private void launch(Intent intent) {
        // setup takes the activity through create, start and resume before the first settle.
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mActivity = mController.get();
        settle();
    }

    private void settle() {
        // One idle can queue background work and finished tasks post back to the main thread, so
        // the loop repeats until runAll finds nothing left to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (mBackground.runAll() > 0);
        // The extra 50 ms lets work posted with a short delay run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Robolectric draws no frames by itself; the drawer slides only as it is drawn. */
    private void frames(long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Draws once every 50 ms, so frames(500) draws ten frames.
        for (long t = 0; t < millis; t += 50) {
            idle(50);
            mActivity.getWindow().getDecorView().draw(canvas);
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the clock tick the given number of seconds, "now" moving along. Robolectric moves the
     * clock on while an animation runs, so each step ends with the tick's animation done.
     */
    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // The clock moves before the looper, so the tick that runs during the idle already
            // sees the new second.
            DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 1000);
            idle(1000);
        }
    }

    private AbstractClockFragment clock() {
        // Uses the framework fragment manager, looking up whichever fragment currently fills the
        // main container.
        return (AbstractClockFragment) mActivity.getFragmentManager().findFragmentById(R.id.container_main_content);
    }

    private android.content.SharedPreferences clockPrefs() {
        return mApp.getSharedPreferences("screens.main.MainActivity", 0);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private float brightness() {
        // Returns the window's own brightness value, not the system setting.
        return mActivity.getWindow().getAttributes().screenBrightness;
    }

    private boolean keptOn() {
        int flags = mActivity.getWindow().getAttributes().flags;
        // Counts as kept on only when both KEEP_SCREEN_ON and TURN_SCREEN_ON are set.
        return (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
                && (flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0;
    }

    private void setScreenOn(String mode) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("screen_on", mode).apply();
    }

    private void tapOverlay() {
        View overlay = mActivity.findViewById(R.id.container_command_overlay);
        touch(overlay, MotionEvent.ACTION_DOWN, 150, 150);
        touch(overlay, MotionEvent.ACTION_UP, 152, 151);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, so each event stands alone and is not part of a
        // longer gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failing check names the view
            // that was wrong.
            assertEquals(mActivity.getResources().getResourceEntryName(id), visibility,
                    mActivity.findViewById(id).getVisibility());
        }
    }

    private void assertStarted(Class<?> activity) {
        // Throws a NullPointerException if no activity was started, since the queue then returns
        // null.
        assertEquals(activity.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The digit image on top of the pair that can be seen: visible, opaque view and image. */
    private int shownDigit(int... ids) {
        // Returns 0 when neither view of the pair can be seen; if both can, the later id in the
        // list wins.
        int shown = 0;
        for (int id : ids) {
            ImageView view = mActivity.findViewById(id);
            if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1f && view.getImageAlpha() == 255
                    && view.getDrawable() != null) {
                shown = shadowOf(view.getDrawable()).getCreatedFromResId();
            }
        }
        return shown;
    }
}
