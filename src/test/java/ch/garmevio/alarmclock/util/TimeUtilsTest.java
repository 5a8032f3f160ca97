/*
 * Tests TimeUtils.computeNextExecution and getFormattedNextExecutionDay against a Joda clock fixed
 * at NOW before each test and put back on the system clock after it. The helper next() builds
 * AlarmTimeSettings from an hour, a minute and optional weekdays, where no weekdays means a
 * one-shot alarm.
 */
package ch.garmevio.alarmclock.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    /** Wednesday 2027-01-06, 10:00:30. */
    private static final DateTime NOW = new DateTime(2027, 1, 6, 10, 0, 30, 500);

    @Before
    public void fixClock() {
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
    }

    @After
    public void releaseClock() {
        // Joda's clock is process-wide, so without this the fixed time would leak into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * With no weekdays the set is empty, the one-shot case.
     */
    private static DateTime next(int hour, int minute, Integer... weekdays) {
        return TimeUtils.computeNextExecution(
                new AlarmTimeSettings(new LocalTime(hour, minute), new TreeSet<>(Arrays.asList(weekdays))));
    }

    @Test
    public void oneShotLaterTodayRingsToday() {
        assertEquals(new DateTime(2027, 1, 6, 10, 1), next(10, 1));
    }

    @Test
    public void oneShotThatHasPassedRingsTomorrow() {
        // NOW is 30.5 seconds past 10:00, so a 10:00 alarm has already passed and moves to the
        // next day, while 10:01 is still ahead.
        assertEquals(new DateTime(2027, 1, 7, 10, 0), next(10, 0));
    }

    @Test
    public void weekdaysFindTheNextChosenDay() {
        // Wednesday's 07:30 has passed: Monday and Wednesday lead to next Monday.
        assertEquals(new DateTime(2027, 1, 11, 7, 30), next(7, 30, 1, 3));
        // Wednesday itself, still ahead today.
        assertEquals(new DateTime(2027, 1, 6, 11, 0), next(11, 0, 3));
        // Sunday is 7.
        assertEquals(new DateTime(2027, 1, 10, 7, 30), next(7, 30, 7));
    }

    @Test
    public void nextDayNamesTodayAndTomorrowByDateNotWeekday() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("Today", TimeUtils.getFormattedNextExecutionDay(next(11, 0, 3), false, resources));
        // A one-shot 10:00 rings the next day, so it is named "Tomorrow".
        assertEquals("Tomorrow", TimeUtils.getFormattedNextExecutionDay(next(10, 0), false, resources));
        // Wednesday's 07:30 has passed: a week from now is Wednesday, not today.
        assertEquals("Wednesday", TimeUtils.getFormattedNextExecutionDay(next(7, 30, 3), false, resources));
    }
}
