/*
 * Exercises AlarmProfileDAO against a fresh Robolectric database: saving and reading back every
 * setting, the ordering and filtering queries, update and delete, the events the DAO publishes on
 * EventBus, and the upgrade of a first-version database file. Before each test, TestApp.reset()
 * runs and the Events receiver is registered on the bus, so every database event lands in its list
 * in the order it was published. Profiles are built by profile(), which fixes the time, weekdays,
 * sound and dismissal values, so only the label, the active flag and the next execution vary.
 */
package ch.garmevio.alarmclock.persistence.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.EventReceiver;
import ch.garmevio.alarmclock.events.impl.AlarmProfileDbEvent;
import ch.garmevio.alarmclock.events.impl.DatabaseEventType;
import ch.garmevio.alarmclock.persistence.db.DatasourceConstants;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmDismissalSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;
import ch.garmevio.alarmclock.persistence.db.entity.SoundType;

import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AlarmProfileDAOTest {

    private Application mApp;
    private AlarmProfileDAO mDao;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty event list.
     */
    private final Events mEvents = new Events();

    /**
     * An Otto subscriber that records each AlarmProfileDbEvent in arrival order. The event tests
     * read its list by index, so that order must match the order of the DAO calls.
     */
    public static class Events implements EventReceiver {
        final List<AlarmProfileDbEvent> received = new ArrayList<>();

        @Subscribe
        public void onDbEvent(AlarmProfileDbEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.reset();
        mDao = AlarmProfileDAO.INSTANCE.get();
        EventBus.INSTANCE.registerReceiver(mEvents);
    }

    /**
     * Uses 07:30 on weekdays 1 and 5. next may be null for a profile with no pending execution.
     */
    private static AlarmProfile profile(String label, boolean active, DateTime next) {
        AlarmTimeSettings time = new AlarmTimeSettings(new LocalTime(7, 30), new TreeSet<>(Arrays.asList(1, 5)));
        time.setNextExecution(next);
        // After the type and media come max volume 80, incremental volume on, and vibration and
        // notification light off, as the checks in the first test confirm.
        AlarmSoundSettings sound = new AlarmSoundSettings(SoundType.MUSIC_FILE, "content://music/42", 80, true, false, false);
        return new AlarmProfile(label, time, sound, new AlarmDismissalSettings(10, 4), active);
    }

    @Test
    public void savedProfileComesBackWithAllSettings() {
        DateTime next = new DateTime(2027, 1, 4, 7, 30);
        AlarmProfile saved = profile("Work", true, next);

        // save returns the new row id and also sets it on the passed profile; the later update and
        // delete calls on the same object rely on that.
        Long id = mDao.save(saved);

        assertNotNull(id);
        assertEquals(id, saved.getId());
        AlarmProfile loaded = mDao.loadProfile(id);
        assertEquals("Work", loaded.getLabel());
        assertEquals(new LocalTime(7, 30), loaded.getTimeSettings().getExecutionTime());
        assertEquals(new TreeSet<>(Arrays.asList(1, 5)), loaded.getTimeSettings().getWeekdays());
        // DateTime.equals also compares chronology and zone, so the stored instant is compared
        // through its millis.
        assertEquals(next.getMillis(), loaded.getTimeSettings().getNextExecution().getMillis());
        assertEquals(SoundType.MUSIC_FILE, loaded.getSoundSettings().getSoundType());
        assertEquals("content://music/42", loaded.getSoundSettings().getSoundMedia());
        assertEquals(Integer.valueOf(80), loaded.getSoundSettings().getMaxVolume());
        assertEquals(true, loaded.getSoundSettings().isIncrementalVolumeEnabled());
        assertEquals(false, loaded.getSoundSettings().isVibrationEnabled());
        assertEquals(false, loaded.getSoundSettings().isNotificationLightEnabled());
        assertEquals(Integer.valueOf(10), loaded.getDismissalSettings().getSleepPeriod());
        assertEquals(Integer.valueOf(4), loaded.getDismissalSettings().getRepetitions());
        assertEquals(true, loaded.isActive());
    }

    @Test
    public void oneShotProfileWithoutNextExecutionIsStoredEmpty() {
        AlarmProfile saved = profile("Once", false, null);
        // An empty weekday set and a null next execution must both survive the round trip as
        // empty.
        saved.getTimeSettings().setWeekdays(new TreeSet<Integer>());

        AlarmProfile loaded = mDao.loadProfile(mDao.save(saved));

        assertEquals(0, loaded.getTimeSettings().getWeekdays().size());
        assertNull(loaded.getTimeSettings().getNextExecution());
        assertEquals(false, loaded.isActive());
    }

    @Test
    public void listPutsActiveProfilesFirstThenSoonest() {
        // "off" has the earliest next execution and is saved first, yet it comes last. The active
        // flag outranks the time, and among active profiles the sooner one comes first regardless
        // of insertion order.
        mDao.save(profile("off", false, new DateTime(2027, 1, 1, 6, 0)));
        mDao.save(profile("later", true, new DateTime(2027, 1, 3, 6, 0)));
        mDao.save(profile("sooner", true, new DateTime(2027, 1, 2, 6, 0)));

        List<String> labels = new ArrayList<>();
        for (AlarmProfile p : mDao.loadList()) {
            labels.add(p.getLabel());
        }
        assertEquals(Arrays.asList("sooner", "later", "off"), labels);
    }

    @Test
    public void activeAndNearestActiveProfiles() {
        // An empty table yields null, not an exception.
        assertNull(mDao.loadNearestActiveProfile());

        mDao.save(profile("off", false, new DateTime(2027, 1, 1, 6, 0)));
        mDao.save(profile("later", true, new DateTime(2027, 1, 3, 6, 0)));
        mDao.save(profile("sooner", true, new DateTime(2027, 1, 2, 6, 0)));

        // The inactive profile is left out even though its next execution is the earliest.
        assertEquals(2, mDao.loadActiveProfiles().size());
        assertEquals("sooner", mDao.loadNearestActiveProfile().getLabel());
    }

    @Test
    public void updateAndDeleteChangeTheRowAndPublishEvents() {
        AlarmProfile p = profile("Work", true, new DateTime(2027, 1, 4, 7, 30));
        Long id = mDao.save(p);

        p.setLabel("Gym");
        p.setActive(false);
        p.getTimeSettings().setNextExecution(null);
        // Updating to a null next execution clears the stored value.
        mDao.update(p);
        AlarmProfile updated = mDao.loadProfile(id);
        assertEquals("Gym", updated.getLabel());
        assertEquals(false, updated.isActive());
        assertNull(updated.getTimeSettings().getNextExecution());

        mDao.delete(p);
        assertNull(mDao.loadProfile(id));

        // Save, update and delete each publish exactly one event of the matching type. The delete
        // event carries the very instance that was passed to delete.
        assertEquals(3, mEvents.received.size());
        assertEquals(DatabaseEventType.INSERT, mEvents.received.get(0).type);
        assertEquals(DatabaseEventType.UPDATE, mEvents.received.get(1).type);
        assertEquals(DatabaseEventType.DELETE, mEvents.received.get(2).type);
        assertSame(p, mEvents.received.get(2).alarmProfile);
    }

    @Test
    public void updateOfUnsavedProfileChangesNothing() {
        // The profile has no id, so update finds no row: nothing is inserted and no event goes
        // out.
        mDao.update(profile("never saved", true, null));

        assertEquals(0, mDao.loadList().size());
        assertEquals(0, mEvents.received.size());
    }

    @Test
    public void saveFromBackgroundThreadPublishesItsEvent() throws Exception {
        // Save runs on a separate thread, and join waits for it. The count is checked straight
        // after, without idling any looper, so the event must already be recorded by then.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                mDao.save(profile("Work", true, null));
            }
        });
        worker.start();
        worker.join();

        assertEquals(1, mEvents.received.size());
        assertEquals(DatabaseEventType.INSERT, mEvents.received.get(0).type);
        assertNotNull(mEvents.received.get(0).alarmProfile.getId());
    }

    @Test
    public void upgradeFromVersionOneTurnsNotificationLightOff() throws Exception {
        // A version 1 database: the first schema, without the notification light column.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath(DatasourceConstants.DATABASE_NAME), null);
        // The asset script holds the first schema. A Scanner with the "\\A" delimiter reads the
        // whole stream as one token, so the script reaches execSQL in one piece.
        try (InputStream in = mApp.getAssets().open("sql/initial_create.sql")) {
            db.execSQL(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Only the columns this check needs are filled; the others take whatever the first schema
        // gives them.
        ContentValues row = new ContentValues();
        row.put("label", "old");
        row.put("active", "yes");
        row.put("execution_time", "06:15");
        row.put("sound_type", "PROVIDED");
        long id = db.insert("alarm_profiles", null, row);
        // The file is marked as version 1 and closed, so when the DAO next opens it, it sees the
        // old version. That version has to be upgraded before loadProfile can read the row, and
        // the upgrade must leave the new light setting off.
        db.setVersion(1);
        db.close();

        AlarmProfile loaded = mDao.loadProfile(id);

        assertEquals("old", loaded.getLabel());
        assertFalse(loaded.getSoundSettings().isNotificationLightEnabled());
    }
}
