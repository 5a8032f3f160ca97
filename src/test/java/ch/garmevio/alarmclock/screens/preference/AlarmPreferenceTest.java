/*
 * Drives the alarm editor screen end to end under Robolectric. Each test opens
 * AlarmPreferenceActivity through editor(), changes preferences by tapping list rows and dialogs,
 * and leaves with Back, the home button or the delete menu. It then checks what AlarmRig reports
 * as stored, scheduled with the AlarmManager, posted as a notification or shown as a toast.
 * AlarmRig is started before every test and stopped after it, and settle() follows each UI step
 * before anything is asserted. The expected trigger times only hold if the rig's current time is a
 * Wednesday after 7:00 and before 11:30: a 6:45 alarm goes to Thursday, while an 11:30 one stays
 * on the same day.
 */
package ch.garmevio.alarmclock.screens.preference;

import static ch.garmevio.alarmclock.AlarmRig.delayedToast;
import static ch.garmevio.alarmclock.AlarmRig.first;
import static ch.garmevio.alarmclock.AlarmRig.nextAlarm;
import static ch.garmevio.alarmclock.AlarmRig.nextAlarmText;
import static ch.garmevio.alarmclock.AlarmRig.saved;
import static ch.garmevio.alarmclock.AlarmRig.scheduledAlarms;
import static ch.garmevio.alarmclock.AlarmRig.settle;
import static ch.garmevio.alarmclock.AlarmRig.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.AlarmClock;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.AlarmRig;
import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.preferences.MediaPreference;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.SoundType;
import ch.garmevio.alarmclock.screens.alarmlist.AlarmDataActivity;
import ch.garmevio.alarmclock.screens.main.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AlarmPreferenceTest {

    @Before
    public void setUp() throws Exception {
        AlarmRig.start();
    }

    @After
    public void tearDown() {
        AlarmRig.stop();
    }

    /**
     * Points the given intent at the editor class, changing the caller's intent in place, runs the
     * activity through create, start and resume with setup(), and settles before returning it.
     */
    private static AlarmPreferenceActivity editor(Intent intent) {
        AlarmPreferenceActivity activity = Robolectric.buildActivity(AlarmPreferenceActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), AlarmPreferenceActivity.class)).setup().get();
        settle();
        return activity;
    }

    private static AlarmPreferenceActivity editor(AlarmProfile saved) {
        // Opens an existing alarm by passing its id as the "model_id" extra; with it the editor
        // opens no time dialog by itself, unlike the empty intent of the first test.
        return editor(new Intent().putExtra("model_id", saved.getId()));
    }

    private static Preference pref(Activity activity, String key) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(key);
    }

    /** Taps the preference's row in the editor's list, and returns the dialog it opens, if any. */
    private static Dialog tap(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        Preference preference = pref(activity, key);
        // Clicks every adapter position whose item is the very same Preference object; if the key
        // has no row, nothing is clicked and the returned dialog is whichever one opened last,
        // possibly one from an earlier step.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
            }
        }
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static void setTime(Dialog timeDialog, int hour, int minute) {
        // Sets the picker and then dismisses the dialog instead of pressing a button; the summary
        // check after the first call shows the editor takes the picked time on dismissal.
        TimePicker picker = timeDialog.findViewById(R.id.timepicker_pref);
        picker.setHour(hour);
        picker.setMinute(minute);
        timeDialog.dismiss();
        settle();
    }

    private static boolean checked(RecyclerView rows, int position) {
        // Lays the list out in a 400 by 400 area so the RecyclerView creates its child views,
        // without which getChildAt has nothing to return; the position is a child index, which
        // matches the adapter position only for rows laid out from the top.
        rows.layout(0, 0, 400, 400);
        return ((RadioButton) rows.getChildAt(position).findViewById(R.id.radio)).isChecked();
    }

    @Test
    public void newAlarmOpensTimePickerAndBackStoresSchedulesAndNotifies() {
        // An empty intent creates a new alarm and opens the time dialog at once, which is why the
        // latest dialog can be used here without a tap.
        AlarmPreferenceActivity activity = editor(new Intent());

        setTime(ShadowDialog.getLatestDialog(), 6, 45);
        assertEquals("6:45 AM", pref(activity, "alarm_time").getSummary());
        activity.onBackPressed();
        settle();

        assertTrue(activity.isFinishing());
        AlarmProfile alarm = first();
        assertEquals(new LocalTime(6, 45), alarm.getTimeSettings().getExecutionTime());
        assertTrue(alarm.isActive());
        assertEquals(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI, alarm.getSoundSettings().getSoundMedia());
        assertEquals(Integer.valueOf(50), alarm.getSoundSettings().getMaxVolume());
        assertEquals(Integer.valueOf(5), alarm.getDismissalSettings().getSleepPeriod());
        assertEquals(Integer.valueOf(3), alarm.getDismissalSettings().getRepetitions());
        ShadowAlarmManager.ScheduledAlarm scheduled = scheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        // 6:45 has already passed on the rig's Wednesday, so the alarm is expected exactly at
        // Thursday 6:45, with a zero window and allowed while the device idles.
        assertEquals(new DateTime(2027, 1, 7, 6, 45).getMillis(), scheduled.getTriggerAtMs());
        assertEquals(0, scheduled.getWindowLengthMs());
        assertTrue(scheduled.isAllowWhileIdle());
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals("ch.garmevio.alarmclock.action.ALARM_TIME", fired.getAction());
        assertEquals(alarm.getId(), fired.getSerializableExtra("alarm_id"));
        // The notification names the weekday ("Thu"), while the toast from delayedToast names the
        // same day relative to now ("Tomorrow").
        assertEquals("Alarm set for Thu 6:45 AM", nextAlarmText());
        assertTrue((nextAlarm().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A tap on it opens the alarm list above the clock.
        Intent[] stack = shadowOf(nextAlarm().contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(AlarmDataActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals("Alarm set for Tomorrow, 6:45 AM", delayedToast());
    }

    @Test
    public void editingTheTimeOfASavedAlarmReschedulesIt() {
        AlarmProfile alarm = saved("Work", 7, 0, true);
        AlarmPreferenceActivity activity = editor(alarm);
        // A saved alarm must not pop the time dialog, so the dialog is reached here through tap().
        assertNull(ShadowDialog.getLatestDialog());

        setTime(tap(activity, "alarm_time"), 11, 30);
        // The toolbar home button is expected to save and finish just as Back does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();

        assertTrue(activity.isFinishing());
        assertEquals(new LocalTime(11, 30), stored(alarm.getId()).getTimeSettings().getExecutionTime());
        // The old 7:00 entry is replaced rather than joined by a second one; 11:30 is still ahead
        // on the rig's Wednesday, so the alarm rings the same day.
        assertEquals(1, scheduledAlarms().size());
        assertEquals(new DateTime(2027, 1, 6, 11, 30).getMillis(), scheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void backActivatesOnlyOnATimeOrDayChange() {
        // A label-only change on an inactive alarm must save the label but neither activate nor
        // schedule the alarm.
        AlarmProfile labelled = saved("Work", 7, 0, false);
        AlarmPreferenceActivity activity = editor(labelled);
        EditTextPreference label = (EditTextPreference) pref(activity, "alarm_label");
        tap(activity, "alarm_label");
        label.getEditText().setText("Gym");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Gym", label.getSummary());
        activity.onBackPressed();
        settle();

        assertEquals("Gym", stored(labelled.getId()).getLabel());
        assertFalse(stored(labelled.getId()).isActive());
        assertTrue(scheduledAlarms().isEmpty());

        // A second inactive alarm gets a change of days instead, which does activate and schedule
        // it.
        AlarmProfile days = saved("Work", 7, 0, false);
        activity = editor(days);
        Dialog dayDialog = tap(activity, "alarm_days");
        ViewGroup buttons = (ViewGroup) dayDialog.findViewById(android.R.id.custom);
        // Day buttons are found by their tag; tag 3 yields the summary "Wednesday".
        buttons.findViewWithTag(3).performClick();
        dayDialog.dismiss();
        settle();
        assertEquals("Wednesday", pref(activity, "alarm_days").getSummary());
        activity.onBackPressed();
        settle();

        assertEquals(new TreeSet<>(Arrays.asList(3)), stored(days.getId()).getTimeSettings().getWeekdays());
        assertTrue(stored(days.getId()).isActive());
        // Wednesday 7:00 has passed: next week.
        assertEquals(new DateTime(2027, 1, 13, 7, 0).getMillis(), scheduledAlarms().get(0).getTriggerAtMs());
    }

    /** Sends one touch event to the button that got the gesture's ACTION_DOWN. */
    private static void touch(View down, int action, View target, float yInTarget) {
        // Coordinates are given in the frame of the button that got ACTION_DOWN, because the event
        // is dispatched to that button: x is the target's centre and y is yInTarget below the
        // target's top, both shifted by the down button's own offset, so a move over another
        // button lands outside the down button's bounds. Down and event times are both 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, target.getLeft() - down.getLeft() + target.getWidth() / 2f,
                target.getTop() - down.getTop() + yInTarget, 0);
        down.dispatchTouchEvent(event);
        // Returns the event to the shared pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void dayButtonsToggleOnceOnATapAndEachOnADragAndANewDaySetActivates() {
        // The saved alarm is inactive with days 1 and 4, so Saturday starts unchecked.
        AlarmProfile alarm = saved("Work", 7, 0, false, 1, 4);
        AlarmPreferenceActivity activity = editor(alarm);
        Dialog dayDialog = tap(activity, "alarm_days");
        ViewGroup buttons = (ViewGroup) dayDialog.findViewById(android.R.id.custom);
        ToggleButton saturday = buttons.findViewWithTag(6);
        // A real height is needed for the touch coordinates to land inside the buttons; zero would
        // mean the dialog was never laid out.
        assertTrue(saturday.getHeight() > 0);

        // A tap near the top that moves a little toggles once.
        for (boolean checked : new boolean[]{true, false}) {
            // Down at 2 pixels and a move to 4 stay inside Saturday, so the gesture counts as a
            // tap; the loop runs it twice, expecting checked and then unchecked.
            touch(saturday, MotionEvent.ACTION_DOWN, saturday, 2);
            touch(saturday, MotionEvent.ACTION_MOVE, saturday, 4);
            touch(saturday, MotionEvent.ACTION_UP, saturday, 4);
            assertEquals(checked, saturday.isChecked());
        }

        // A drag from Monday to Thursday toggles all four: {1, 4} becomes {2, 3}.
        View monday = buttons.findViewWithTag(1);
        for (int day = 1; day <= 4; day++) {
            // The first step sends ACTION_DOWN over Monday and the rest send ACTION_MOVE over
            // Tuesday to Thursday, all dispatched to the Monday button that owns the gesture.
            touch(monday, day == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, buttons.findViewWithTag(day), 10);
        }
        // Lifting over Thursday must not toggle it a second time, or the result would keep day 4.
        touch(monday, MotionEvent.ACTION_UP, buttons.findViewWithTag(4), 10);
        dayDialog.dismiss();
        settle();
        activity.onBackPressed();
        settle();

        assertEquals(new TreeSet<>(Arrays.asList(2, 3)), stored(alarm.getId()).getTimeSettings().getWeekdays());
        // Another day set counts as a time change even with the same day sum.
        assertTrue(stored(alarm.getId()).isActive());
    }

    @Test
    public void everyOtherPreferenceIsStoredAndWithoutASoundTheEditorStays() {
        AlarmProfile alarm = saved("Work", 7, 0, true);
        AlarmPreferenceActivity activity = editor(alarm);

        // One DPAD_RIGHT key press on each seek bar moves it up by one step; the stored results
        // are expected to be 55, 6 and 4.
        for (String key : new String[]{"max_volume", "sleep_period", "repetitions"}) {
            Dialog dialog = tap(activity, key);
            SeekBar bar = dialog.findViewById(R.id.seekbar_pref);
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            dialog.dismiss();
        }
        // A tap flips each switch row; afterwards the first two are expected on and the
        // notification light off.
        for (String key : new String[]{"incremental_volume", "vibration", "notif_light"}) {
            tap(activity, key);
        }
        // A music file from the document picker, named by its provider.
        ShadowContentResolver.registerProviderInternal("music", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
                cursor.addRow(new Object[]{"Wake up.mp3"});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // A music file is chosen as the source, but no file yet: Back says so and stays.
        ((AlertDialog) tap(activity, "sound_type")).getListView().performItemClick(null, 2, 0);
        settle();
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        assertEquals("No sound selected", ShadowToast.getTextOfLatestToast());
        // Staying open also means nothing was written: the stored source is still PROVIDED.
        assertEquals(SoundType.PROVIDED, stored(alarm.getId()).getSoundSettings().getSoundType());

        // Tapping the file row starts the system document picker for audio; Robolectric only
        // records it, so its result is handed back with receiveResult as a URI of the registered
        // provider.
        tap(activity, "sound_media_file");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://music/7")));
        assertEquals("Wake up.mp3", pref(activity, "sound_media_file").getSummary());
        activity.onBackPressed();
        settle();

        assertTrue(activity.isFinishing());
        AlarmProfile changed = stored(alarm.getId());
        assertEquals(Integer.valueOf(55), changed.getSoundSettings().getMaxVolume());
        assertEquals(Integer.valueOf(6), changed.getDismissalSettings().getSleepPeriod());
        assertEquals(Integer.valueOf(4), changed.getDismissalSettings().getRepetitions());
        assertTrue(changed.getSoundSettings().isIncrementalVolumeEnabled());
        assertTrue(changed.getSoundSettings().isVibrationEnabled());
        assertFalse(changed.getSoundSettings().isNotificationLightEnabled());
        assertEquals(SoundType.MUSIC_FILE, changed.getSoundSettings().getSoundType());
        assertEquals("content://music/7", changed.getSoundSettings().getSoundMedia());
    }

    @Test
    public void deleteAsksFirstAndDiscardDropsANewAlarm() {
        AlarmProfile alarm = saved("Work", 7, 0, true);
        AlarmPreferenceActivity activity = editor(alarm);
        // Delete on a saved alarm only opens a confirmation; the editor stays open until the
        // positive button is pressed.
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(activity.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(activity.isFinishing());
        assertNull(stored(alarm.getId()));
        assertTrue(scheduledAlarms().isEmpty());
        assertNull(nextAlarm());

        // A new, unsaved alarm is discarded by the same menu item with no confirmation, leaving
        // nothing in the database.
        activity = editor(new Intent());
        // The time dialog that a new alarm opens is closed first.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        settle();

        assertTrue(activity.isFinishing());
        assertTrue(AlarmProfileDAO.INSTANCE.get().loadList().isEmpty());
    }

    @Test
    public void setAlarmIntentOpensANewAlarmWithItsValues() {
        // Calendar.MONDAY and Calendar.FRIDAY are 2 and 6, while the stored weekdays are expected
        // as 1 and 5, so the editor must convert from Calendar numbering.
        Intent setAlarm = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, 7)
                .putExtra(AlarmClock.EXTRA_MINUTES, 30)
                .putIntegerArrayListExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY)))
                .putExtra(AlarmClock.EXTRA_MESSAGE, "Gym")
                .putExtra(AlarmClock.EXTRA_VIBRATE, true);
        // Checks that the manifest routes ACTION_SET_ALARM to this editor.
        assertEquals(AlarmPreferenceActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(setAlarm, 0).activityInfo.name);
        AlarmPreferenceActivity activity = editor(setAlarm);
        // The time dialog still opens; dismissing it untouched keeps the intent's 7:30.
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        activity.onBackPressed();
        settle();

        AlarmProfile alarm = first();
        assertEquals(new LocalTime(7, 30), alarm.getTimeSettings().getExecutionTime());
        assertEquals(new TreeSet<>(Arrays.asList(1, 5)), alarm.getTimeSettings().getWeekdays());
        assertEquals("Gym", alarm.getLabel());
        assertTrue(alarm.getSoundSettings().isVibrationEnabled());
        assertTrue(alarm.isActive());
        // From the rig's Wednesday, the next of Monday and Friday is Friday at 7:30.
        assertEquals(new DateTime(2027, 1, 8, 7, 30).getMillis(), scheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void soundListReturnsTheTappedSoundAndBackReturnsNothing() {
        // The bundled sound of this alarm is gone: nothing is checked in the list.
        AlarmProfile alarm = AlarmProfile.defaultValues();
        alarm.getSoundSettings().setSoundMedia("android.resource://ch.garmevio.alarmclock/raw/gone");
        AlarmProfileDAO.INSTANCE.get().save(alarm);
        AlarmPreferenceActivity activity = editor(alarm);
        assertEquals("The sound is no longer available", pref(activity, "sound_media_provided").getSummary());

        tap(activity, "sound_media_provided");
        // The provided-sound row starts the list screen for a result; Robolectric only records
        // that request, so its intent is used to build SoundMediaListActivity directly.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SoundMediaListActivity list = Robolectric.buildActivity(SoundMediaListActivity.class, request.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.list_sound_media);
        assertFalse(checked(rows, 0));
        // Row 0 is the default bundled sound, as the result URI below shows; clicking it checks
        // it.
        rows.getChildAt(0).performClick();
        settle();
        assertTrue(checked(rows, 0));
        // OK must finish with RESULT_OK and the chosen URI as the result data.
        list.findViewById(R.id.btn_ok).performClick();

        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI, result.getDataString());
        // Handing that result back to the editor updates the summary to the sound's name, and Back
        // then stores the URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("Electrocoustic", pref(activity, "sound_media_provided").getSummary());
        activity.onBackPressed();
        settle();
        assertEquals(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI, stored(alarm.getId()).getSoundSettings().getSoundMedia());

        // The system list holds the default ringtone, checked as the current sound; Back returns nothing.
        SoundMediaListActivity cancelled = Robolectric.buildActivity(SoundMediaListActivity.class, new Intent(activity,
                SoundMediaListActivity.class).putExtra("media_source_type", MediaPreference.SourceType.SYSTEM)
                .putExtra("selected_media_uri", AlarmSoundSettings.DEFAULT_SYSTEM_MEDIA_URI)).setup().get();
        // With SYSTEM as the source and the default system URI passed as the current choice, row 0
        // is expected checked.
        assertTrue(checked((RecyclerView) cancelled.findViewById(R.id.list_sound_media), 0));
        // Back without OK must leave the result cancelled.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
