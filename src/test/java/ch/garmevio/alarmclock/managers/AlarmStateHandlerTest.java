/*
 * Drives AlarmStateHandler through saves and switch-on/off changes against AlarmRig's stubbed app.
 * It checks the three things the handler keeps in step with the stored profiles: the AlarmManager
 * alarms, the next-alarm notification text and the confirmation toast. Each handler call is
 * followed by settle(), so its effects are in place before the next call or check. setUp and
 * tearDown start and stop the rig around every test.
 */
package ch.garmevio.alarmclock.managers;

import static ch.garmevio.alarmclock.AlarmRig.delayedToast;
import static ch.garmevio.alarmclock.AlarmRig.nextAlarmText;
import static ch.garmevio.alarmclock.AlarmRig.saved;
import static ch.garmevio.alarmclock.AlarmRig.scheduledAlarms;
import static ch.garmevio.alarmclock.AlarmRig.settle;
import static ch.garmevio.alarmclock.AlarmRig.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ch.garmevio.alarmclock.AlarmRig;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmStateHandlerTest {

    @Before
    public void setUp() throws Exception {
        AlarmRig.start();
    }

    @After
    public void tearDown() {
        AlarmRig.stop();
    }

    @Test
    public void onlyActiveAlarmsAreScheduledTheNotificationNamesTheNearestAndABurstToastsOnlyTheLast() {
        // Both profiles are stored switched off, so the first checks find two rows but nothing
        // scheduled, no notification and no toast.
        AlarmProfile early = saved("early", 6, 0, false);
        AlarmProfile late = AlarmProfile.defaultValues();
        late.getTimeSettings().setExecutionTime(new LocalTime(11, 0));
        late.setActive(false);
        AlarmStateHandler.INSTANCE.handleSave(late);
        settle();
        assertEquals(2, AlarmProfileDAO.INSTANCE.get().loadList().size());
        assertTrue(scheduledAlarms().isEmpty());
        assertNull(nextAlarmText());
        assertNull(delayedToast());

        // The two switch-ons come one after the other with only settle() between them, which makes
        // them one burst for the toast.
        AlarmStateHandler.INSTANCE.handleActiveStatusChange(early.getId(), true);
        settle();
        AlarmStateHandler.INSTANCE.handleActiveStatusChange(late.getId(), true);
        settle();

        assertEquals(2, scheduledAlarms().size());
        // After 1.4 s of main-looper time, exactly one toast has been counted, and it names the
        // later switch-on (11:00 today), not the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Alarm set for Today, 11:00 AM", delayedToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // The notification names the nearest of the two.
        assertEquals("Alarm set for Wed 11:00 AM", nextAlarmText());

        // Off, the nearest one's alarm alone goes and the notification moves on to the other.
        AlarmStateHandler.INSTANCE.handleActiveStatusChange(late.getId(), false);
        settle();
        // Switching off clears the stored next execution as well as cancelling the alarm. The one
        // alarm left is the one whose broadcast carries early's id in its alarm_id extra.
        assertNull(stored(late.getId()).getTimeSettings().getNextExecution());
        assertEquals(1, scheduledAlarms().size());
        assertEquals(early.getId(), shadowOf(scheduledAlarms().get(0).operation).getSavedIntent()
                .getSerializableExtra("alarm_id"));
        assertEquals("Alarm set for Thu 6:00 AM", nextAlarmText());

        // Saved switched off, as an editor opened before it was switched on does: its alarm and
        // the notification go.
        AlarmProfile off = stored(early.getId());
        off.setActive(false);
        AlarmStateHandler.INSTANCE.handleSave(off);
        settle();
        assertTrue(scheduledAlarms().isEmpty());
        assertNull(nextAlarmText());
    }
}
