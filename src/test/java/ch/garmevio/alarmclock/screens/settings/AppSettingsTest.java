/*
 * Checks that the screen-on setting chosen in the settings screen reaches the clock. The test
 * opens MainActivity, follows its settings button into AppSettingsActivity, picks an entry in the
 * "screen_on" list dialog, and brings the clock back to read its window flags. TestApp.reset()
 * runs before each test, and the main looper is idled after each step so posted work runs before
 * assertions.
 */
package ch.garmevio.alarmclock.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.screens.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * The application from TestApp.reset(), used to read the default shared preferences.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.reset();
    }

    @Test
    public void choosingAlwaysIsStoredAndTheClockKeepsTheScreenOnWhenBack() {
        ActivityController<MainActivity> clock = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(keptOn(clock.get()));

        clock.get().findViewById(R.id.btn_settings).performClick();
        Intent started = shadowOf(clock.get()).getNextStartedActivity();
        // The clock is paused and stopped as it would be behind the settings screen, so coming
        // back runs restart, start and resume, where the new choice has to take effect.
        clock.pause().stop();
        // Robolectric records the intent from the settings button instead of launching it, so the
        // settings activity is built from that intent.
        ActivityController<AppSettingsActivity> settings = Robolectric.buildActivity(AppSettingsActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListPreference screenOn = screenOnPreference(settings.get());
        assertEquals("While charging", screenOn.getSummary());

        // Position 1 is expected to be the entry stored as "ALWAYS" and shown as "Always".
        choose(settings.get(), 1);
        assertEquals("ALWAYS", PreferenceManager.getDefaultSharedPreferences(mApp).getString("screen_on", null));
        assertEquals("Always", screenOn.getSummary());

        settings.pause().stop().destroy();
        clock.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keptOn(clock.get()));
    }

    private static ListPreference screenOnPreference(AppSettingsActivity activity) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        return (ListPreference) fragment.findPreference("screen_on");
    }

    /** Taps the "screen_on" row, then the entry at the given position in its dialog. */
    private static void choose(AppSettingsActivity activity, int position) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        // Clicks the first row, so this relies on "screen_on" being the first preference on the
        // screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the entry's view, passing its position both as position and as id.
        entries.performItemClick(entries.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean keptOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
