/*
 * Sends the boot-completed and time-zone-changed broadcasts and checks that each active alarm's
 * next execution is recomputed from a fixed clock and re-armed in AlarmManager, while an inactive
 * alarm stays empty. setUp fixes Joda's clock at NOW and its default zone at UTC. It also diverts
 * AsyncTask work to a paused executor, so receive() can run that work at a known point. tearDown
 * restores the clock and both default zones, since the tests and the receiver change them.
 */
package ch.garmevio.alarmclock.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmDismissalSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AlarmResetReceiverTest {

    /** Wednesday 2027-01-06, 10:00 UTC, after the alarms' 07:00. */
    private static final DateTime NOW = new DateTime(2027, 1, 6, 10, 0, DateTimeZone.UTC);
    /** A next execution from before the reboot. */
    private static final DateTime STALE = new DateTime(2027, 1, 4, 7, 0, DateTimeZone.UTC);

    /**
     * Both defaults are captured when the instance is built, before setUp or a test changes them,
     * so tearDown can put them back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final DateTimeZone mJodaZone = DateTimeZone.getDefault();
    /**
     * Collects the work handed to AsyncTask; nothing in it runs until runAll.
     */
    private final PausedExecutorService mBackground = new PausedExecutorService();
    private Application mApp;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.reset();
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        DateTimeZone.setDefault(DateTimeZone.UTC);
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(mZone);
        DateTimeZone.setDefault(mJodaZone);
    }

    private static AlarmProfile saved(boolean active, Integer... weekdays) {
        AlarmTimeSettings time = new AlarmTimeSettings(new LocalTime(7, 0), new TreeSet<>(Arrays.asList(weekdays)));
        // Active profiles start with a stale next execution from two days earlier, so a correct
        // value proves it was recomputed rather than kept. Inactive profiles start with none.
        time.setNextExecution(active ? STALE : null);
        AlarmProfile profile = new AlarmProfile("", time, AlarmSoundSettings.defaultValues(),
                AlarmDismissalSettings.defaultValue(), active);
        AlarmProfileDAO.INSTANCE.get().save(profile);
        return profile;
    }

    /**
     * The main looper runs first so the receiver handles the broadcast and queues its background
     * work. Then that work runs, then the main looper again for whatever the work posts back.
     */
    private void receive(String action) {
        mApp.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        mBackground.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long next(AlarmProfile profile) {
        return AlarmProfileDAO.INSTANCE.get().loadProfile(profile.getId()).getTimeSettings().getNextExecution().getMillis();
    }

    /** Trigger time of each scheduled alarm by the alarm id its broadcast carries. */
    private Map<Long, Long> scheduled() {
        Map<Long, Long> byId = new HashMap<>();
        for (ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Every alarm must be an ALARM_TIME broadcast. An alarm whose extra is missing would
            // be keyed under 0.
            assertEquals("ch.garmevio.alarmclock.action.ALARM_TIME", intent.getAction());
            byId.put(intent.getLongExtra("alarm_id", 0), alarm.triggerAtTime);
        }
        return byId;
    }

    @Test
    public void bootReArmsEveryActiveAlarm() {
        AlarmProfile weekdays = saved(true, 1, 5);
        AlarmProfile once = saved(true);
        AlarmProfile off = saved(false, 3);

        receive(Intent.ACTION_BOOT_COMPLETED);

        // From Wednesday 10:00, past the 07:00 alarm time, the Monday/Friday alarm next fires on
        // Friday the 8th. The alarm with no weekdays fires tomorrow, Thursday the 7th.
        long friday = new DateTime(2027, 1, 8, 7, 0, DateTimeZone.UTC).getMillis();
        long thursday = new DateTime(2027, 1, 7, 7, 0, DateTimeZone.UTC).getMillis();
        assertEquals(friday, next(weekdays));
        assertEquals(thursday, next(once));
        // The inactive profile gets no next execution and no alarm; the expected map holds only
        // the two active ids.
        assertNull(AlarmProfileDAO.INSTANCE.get().loadProfile(off.getId()).getTimeSettings().getNextExecution());
        Map<Long, Long> expected = new HashMap<>();
        expected.put(weekdays.getId(), friday);
        expected.put(once.getId(), thursday);
        assertEquals(expected, scheduled());
    }

    @Test
    public void timeZoneChangeReArmsInTheNewZone() {
        AlarmProfile once = saved(true);
        // Only java.util's default changes here. Joda's default stays at UTC until the receiver
        // handles the broadcast.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));

        receive(Intent.ACTION_TIMEZONE_CHANGED);

        // 19:00 in Tokyo: the next 07:00 there is the next morning.
        long tokyoMorning = new DateTime(2027, 1, 7, 7, 0, DateTimeZone.forID("Asia/Tokyo")).getMillis();
        // The receiver must carry the new default over to Joda. The expected trigger is 07:00 on
        // the 7th in Tokyo (UTC+9), which is 22:00 UTC on the 6th.
        assertEquals(DateTimeZone.forID("Asia/Tokyo"), DateTimeZone.getDefault());
        assertEquals(tokyoMorning, next(once));
        assertEquals(Long.valueOf(tokyoMorning), scheduled().get(once.getId()));
    }
}
