/*
 * Drives AlarmDataActivity on Robolectric with AlarmRig's stubbed app. It covers the cards' text
 * and order, the empty message, the add button, tapping a row, the row switch and swipe-to-delete.
 * On an sw600dp-land screen it also covers the editor pane beside the list with its save and
 * delete menu items. Rows are looked up by position after a forced layout. Every change is
 * followed by settle(), so the list, the scheduled alarms and the next-alarm notification are
 * checked only after they have caught up. Handler calls made while the list is open show that it
 * follows database changes without being reopened.
 */
package ch.garmevio.alarmclock.screens.alarmlist;

import static ch.garmevio.alarmclock.AlarmRig.delayedToast;
import static ch.garmevio.alarmclock.AlarmRig.first;
import static ch.garmevio.alarmclock.AlarmRig.nextAlarm;
import static ch.garmevio.alarmclock.AlarmRig.saved;
import static ch.garmevio.alarmclock.AlarmRig.scheduledAlarms;
import static ch.garmevio.alarmclock.AlarmRig.settle;
import static ch.garmevio.alarmclock.AlarmRig.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.AlarmRig;
import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceActivity;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceFragment;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    private AlarmDataActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        AlarmRig.start();
    }

    @After
    public void tearDown() {
        AlarmRig.stop();
    }

    private void openList() {
        // setup() takes the activity to resumed; settle lets its first load of the list finish
        // before rows are read.
        mActivity = Robolectric.buildActivity(AlarmDataActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.list_saved_alarms);
        settle();
    }

    private View row(int position) {
        // Forces a layout pass so the RecyclerView has child views for the current data.
        // getChildAt then maps child index to row position, which holds while the list is
        // unscrolled.
        mList.layout(mList.getLeft(), mList.getTop(), mList.getRight(), mList.getBottom());
        return mList.getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private SwitchCompat switchOf(int position) {
        return row(position).findViewById(R.id.switch_alarm_active);
    }

    private Fragment prefsPane() {
        return mActivity.getFragmentManager().findFragmentById(R.id.container_fragment_prefs);
    }

    private boolean emptyMessageShown() {
        return mActivity.findViewById(R.id.txt_no_alarm_items).getVisibility() == View.VISIBLE;
    }

    /**
     * Drags from x 10 across the row's middle to the right edge in 30 px steps, with 10 ms of
     * looper time between moves, so the gesture has both distance and duration. The final second
     * lets the row's swipe-away finish before the deletion is checked.
     */
    private void swipe(View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 10, y);
        for (int x = 30; x < mList.getWidth(); x += 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, mList.getWidth() - 1, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private void touch(int action, float x, float y) {
        // Uses down time 0 and meta state 0. The event is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        mList.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The latest dialog is the time dialog opened with the editor. The hour is set on its picker
     * and the dialog is dismissed; the 6:00 checks afterwards show the editor takes the hour from
     * there.
     */
    private static void setHourInTimePicker(int hour) {
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        ((TimePicker) timeDialog.findViewById(R.id.timepicker_pref)).setHour(hour);
        timeDialog.dismiss();
        settle();
    }

    private Menu actionBarMenu() {
        // Settles first, so the menu read is the one rebuilt after the last change.
        settle();
        return ((Toolbar) mActivity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void cardsShowTimeLabelAndDaysWithActiveAlarmsFirst() {
        // With the 24-hour format, times read zero-padded, as 18:30 and 06:05.
        ShadowSettings.set24HourTimeFormat(true);
        saved("", 6, 5, false);
        saved("Gym", 18, 30, true, 1, 5);

        openList();

        assertFalse(emptyMessageShown());
        // The active Gym alarm comes first even though its time is later. The unnamed alarm shows
        // "Alarm" as its label and, having no weekdays, "Tomorrow only".
        assertEquals("18:30", text(0, R.id.txt_alarm_time));
        assertEquals("Gym: Monday, Friday", text(0, R.id.txt_compound_label));
        assertTrue(switchOf(0).isChecked());
        assertEquals("06:05", text(1, R.id.txt_alarm_time));
        assertEquals("Alarm: Tomorrow only", text(1, R.id.txt_compound_label));
        assertFalse(switchOf(1).isChecked());
    }

    @Test
    public void emptyListShowsItsMessageAndFollowsEveryDatabaseChange() {
        openList();
        assertTrue(emptyMessageShown());

        // Both alarms are saved while the list is open. The 6:00 one is off, so at first it sorts
        // below the active one.
        AlarmProfile later = AlarmProfile.defaultValues();
        later.setLabel("later");
        AlarmStateHandler.INSTANCE.handleSave(later);
        AlarmProfile off = AlarmProfile.defaultValues();
        off.setLabel("off");
        off.getTimeSettings().setExecutionTime(new LocalTime(6, 0));
        off.setActive(false);
        AlarmStateHandler.INSTANCE.handleSave(off);
        settle();
        assertFalse(emptyMessageShown());
        assertEquals("later: Tomorrow only", text(0, R.id.txt_compound_label));
        assertEquals("off: Tomorrow only", text(1, R.id.txt_compound_label));

        // Turned on, the 6:00 alarm rings first and moves to the top.
        AlarmStateHandler.INSTANCE.handleActiveStatusChange(off.getId(), true);
        settle();
        // Without the 24-hour setting, the time reads in 12-hour form.
        assertEquals("6:00 AM", text(0, R.id.txt_alarm_time));
        assertTrue(switchOf(0).isChecked());

        // Two deletions follow each other with one settle: the list empties and the message comes
        // back.
        AlarmStateHandler.INSTANCE.handleDeletion(off);
        AlarmStateHandler.INSTANCE.handleDeletion(later);
        settle();
        assertEquals(0, mList.getAdapter().getItemCount());
        assertTrue(emptyMessageShown());
    }

    @Test
    public void addButtonAndTapOpenTheEditorAndTheSwitchTurnsTheAlarmOffAndOn() {
        openList();
        // On a narrow screen the add button starts the editor activity. The missing model_id extra
        // marks the alarm as new.
        mActivity.findViewById(R.id.fab_add_alarm).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AlarmPreferenceActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("model_id"));

        // The editor is built from that very intent. The back press saves the new 6:00 alarm,
        // which is then armed and gets a next-alarm notification.
        AlarmPreferenceActivity editor = Robolectric.buildActivity(AlarmPreferenceActivity.class, started).setup().get();
        settle();
        setHourInTimePicker(6);
        editor.onBackPressed();
        settle();
        Long id = first().getId();
        assertEquals("6:00 AM", text(0, R.id.txt_alarm_time));
        assertEquals(1, scheduledAlarms().size());
        assertNotNull(nextAlarm());

        // Tapping a card passes its id as model_id.
        row(0).performClick();
        started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(id, started.getSerializableExtra("model_id"));

        // Switching off clears the active flag, cancels the alarm and removes the notification.
        // Switching back on re-arms it and confirms with a toast for tomorrow at 6:00.
        switchOf(0).performClick();
        settle();
        assertFalse(stored(id).isActive());
        assertFalse(switchOf(0).isChecked());
        assertTrue(scheduledAlarms().isEmpty());
        assertNull(nextAlarm());

        switchOf(0).performClick();
        settle();
        assertTrue(stored(id).isActive());
        assertEquals(1, scheduledAlarms().size());
        assertNotNull(nextAlarm());
        assertEquals("Alarm set for Tomorrow, 6:00 AM", delayedToast());
    }

    @Test
    public void aSwipeDeletesTheAlarm() {
        // The row is armed through the handler so the swipe has a scheduled alarm to cancel.
        AlarmProfile alarm = saved("Work", 7, 0, true);
        AlarmStateHandler.INSTANCE.handleActiveStatusChange(alarm.getId(), true);
        openList();
        assertEquals(1, scheduledAlarms().size());

        // A swipe deletes without asking: the row, the alarm and the notification all go.
        swipe(row(0));

        assertNull(stored(alarm.getId()));
        assertEquals(0, mList.getAdapter().getItemCount());
        assertTrue(emptyMessageShown());
        assertTrue(scheduledAlarms().isEmpty());
        assertNull(nextAlarm());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void wideScreenSavesANewAlarmBesideTheListAndDeletesAfterConfirmation() {
        // The qualifier selects the two-pane layout. With nothing selected, the placeholder shows
        // and Save is hidden.
        openList();
        View noSelection = mActivity.findViewById(R.id.txt_no_item_selected);
        assertFalse(actionBarMenu().findItem(R.id.menu_item_save).isVisible());

        // The add button opens the editor as a fragment beside the list, not as a new activity.
        // While the alarm is unsaved, the delete item is titled Discard.
        mActivity.findViewById(R.id.fab_add_alarm).performClick();
        settle();
        assertTrue(prefsPane() instanceof AlarmPreferenceFragment);
        assertEquals(View.GONE, noSelection.getVisibility());
        assertTrue(actionBarMenu().findItem(R.id.menu_item_save).isVisible());
        assertEquals("Discard", actionBarMenu().findItem(R.id.menu_item_delete).getTitle());
        setHourInTimePicker(6);
        // Save stores the alarm as active and armed, closes the pane and brings the placeholder
        // back. A further 200 ms of main-looper time pass before the pane is checked.
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_save);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertNull(prefsPane());
        assertEquals(View.VISIBLE, noSelection.getVisibility());
        AlarmProfile alarm = first();
        assertEquals(new LocalTime(6, 0), alarm.getTimeSettings().getExecutionTime());
        assertTrue(alarm.isActive());
        assertEquals(1, scheduledAlarms().size());

        // A selected saved alarm gets Delete instead of Discard, and its card gets the active
        // background colour.
        row(0).performClick();
        settle();
        assertEquals("Delete", actionBarMenu().findItem(R.id.menu_item_delete).getTitle());
        assertEquals(mActivity.getResources().getColor(R.color.card_background_active),
                ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());
        // Delete asks first: the row is still stored while the dialog is open. Only the positive
        // button removes it, closes the pane and cancels the alarm.
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(stored(alarm.getId()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(stored(alarm.getId()));
        assertNull(prefsPane());
        assertTrue(scheduledAlarms().isEmpty());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void wideScreenDiscardDropsANewAlarmSaveKeepsAnUnchangedOneAndASwipeClosesIt() {
        // The alarm is stored switched off, so saving it unchanged must keep it off and
        // unscheduled.
        AlarmProfile alarm = saved("Work", 7, 0, false);
        openList();

        mActivity.findViewById(R.id.fab_add_alarm).performClick();
        settle();
        // The new alarm's time dialog is dismissed untouched, and Discard then closes the pane
        // without adding a row.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_delete);
        settle();
        assertNull(prefsPane());
        assertEquals(1, AlarmProfileDAO.INSTANCE.get().loadList().size());

        row(0).performClick();
        settle();
        // Saving closes the pane, and the card drops back to the normal background because nothing
        // is selected any more.
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_save);
        settle();
        assertNull(prefsPane());
        assertFalse(stored(alarm.getId()).isActive());
        assertTrue(scheduledAlarms().isEmpty());
        assertEquals(mActivity.getResources().getColor(R.color.card_background),
                ((CardView) row(0)).getCardBackgroundColor().getDefaultColor());

        // Swiping the selected row deletes the alarm and also closes its open pane.
        row(0).performClick();
        settle();
        assertNotNull(prefsPane());
        swipe(row(0));

        assertNull(prefsPane());
        assertNull(stored(alarm.getId()));
    }
}
