/*
 * Test helper meant to be used in order: start() before each test resets the singletons, freezes
 * Joda time at NOW and sends AsyncTasks to a paused executor, and stop() afterwards restores the
 * clock and drops pending tasks. In between, saved() stores profiles, settle() runs the queued
 * work, and the other helpers read the DAO, the shadow AlarmManager and NotificationManager, and
 * the latest toast.
 */
package ch.garmevio.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import ch.garmevio.alarmclock.managers.NotificationDispatcher;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.util.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Shared set-up of the alarm tests: "now" is Wednesday 2027-01-06 10:00, and AsyncTasks and
 * loaders run on a paused background executor that settle() drains together with the main looper.
 */
public final class AlarmRig {

    public static final DateTime NOW = new DateTime(2027, 1, 6, 10, 0);

    /**
     * Created anew in start(); settle() and stop() rely on start() having run first.
     */
    private static PausedExecutorService sBackground;

    private AlarmRig() {
    }

    public static void start() throws Exception {
        // Runs first so every singleton points at this test's application before any helper uses
        // it.
        TestApp.reset();
        // Code that reads the current time through Joda sees NOW until stop().
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        sBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sBackground);
    }

    public static void stop() {
        DateTimeUtils.setCurrentMillisSystem();
        // shutdownNow discards tasks that never ran, so they cannot spill into the next test.
        sBackground.shutdownNow();
    }

    /** Runs background tasks and main-looper messages until neither has work left. */
    public static void settle() {
        // Work on each side can queue work on the other, so the loop only ends after a pass in
        // which runAll ran no background task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (sBackground.runAll() > 0);
    }

    /** A stored alarm, active ones with their computed next execution. */
    public static AlarmProfile saved(String label, int hour, int minute, boolean active, Integer... days) {
        AlarmProfile profile = AlarmProfile.defaultValues();
        profile.setLabel(label);
        profile.getTimeSettings().setExecutionTime(new LocalTime(hour, minute));
        profile.getTimeSettings().setWeekdays(new TreeSet<>(Arrays.asList(days)));
        profile.setActive(active);
        // Inactive profiles keep whatever next execution defaultValues() gave them.
        if (active) {
            profile.getTimeSettings().setNextExecution(TimeUtils.computeNextExecution(profile.getTimeSettings()));
        }
        AlarmProfileDAO.INSTANCE.get().save(profile);
        return profile;
    }

    public static AlarmProfile stored(Long id) {
        return AlarmProfileDAO.INSTANCE.get().loadProfile(id);
    }

    /** The first stored alarm, active ones first. */
    public static AlarmProfile first() {
        // Throws IndexOutOfBoundsException when no profile is stored.
        return AlarmProfileDAO.INSTANCE.get().loadList().get(0);
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> scheduledAlarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The next-alarm notification (id 100), or null. */
    public static Notification nextAlarm() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationDispatcher.NOTIFICATION_NEXT_ALARM);
    }

    public static String nextAlarmText() {
        Notification notification = nextAlarm();
        // Null when no notification is posted; otherwise the text line from the notification's
        // extras.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The toast AlarmStateHandler posts 1.5 s after its work, or null. */
    public static String delayedToast() {
        // Moving the main looper's clock forward runs the delayed post before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return ShadowToast.getTextOfLatestToast();
    }
}
