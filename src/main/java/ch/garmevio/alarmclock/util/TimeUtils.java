/*
 * Static, stateless time helpers for the alarm UI. They pick a 12- or 24-hour pattern, turn a
 * next-execution timestamp into a day label and compute when an alarm fires next from its time and
 * weekday set. They also render a weekday list, map calendar weekday numbers to Joda's, and split
 * a time into display digits or analog hand angles. Only the current clock and the 12/24-hour flag
 * from Tools are read as outside state.
 */
package ch.garmevio.alarmclock.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;
import ch.garmevio.common.tools.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.ReadablePartial;

public final class TimeUtils {
    private static final String DEBUG_TAG = TimeUtils.class.getSimpleName();

    private TimeUtils() {
    }

    /**
     * @return The time format pattern for the current 12/24 hour setting
     */
    public static String getTimeFormat() {
        return Tools.is24HourFormat() ? Constants.TIME_FORMAT_24 : Constants.TIME_FORMAT_12;
    }

    /**
     * Format "next execution" timestamp for UI display
     */
    public static String getFormattedNextExecutionDay(DateTime nextExecutionTS, boolean singleShot,
                                                      Resources resources) {
        // A missing timestamp passes through as null, so callers must handle a null label.
        if (nextExecutionTS == null) {
            return null;
        }

        // Calendar days from today, so an execution a week ahead on today's weekday is not today.
        int days = Days.daysBetween(LocalDate.now(), nextExecutionTS.toLocalDate()).getDays();
        String retVal;

        if (days == 0) {
            retVal = resources.getString(singleShot ? R.string.time_today_only : R.string.today);
        } else
            if (days == 1) {
                retVal = resources.getString(singleShot ? R.string.time_tomorrow_only : R.string.tomorrow);
            } else {
                // Reached for timestamps two or more days ahead, and also for past ones, whose day
                // count is negative. Example: on a Monday, a Wednesday timestamp gives days = 2
                // and the full weekday name in the resources' locale.
                retVal = nextExecutionTS.dayOfWeek().getAsText(resources.getConfiguration().locale); // long text
            }

        return retVal;
    }

    /**
     * Compute the next time at which this alarm will be fired
     *
     * @return The computed next execution timestamp
     */
    public static DateTime computeNextExecution(AlarmTimeSettings alarmTimeSettings) {
        if (alarmTimeSettings == null) {
            throw new IllegalArgumentException("Parameter 'alarmTimeSettings' is null");
        }

        LocalTime nextExecutionTime = alarmTimeSettings.getExecutionTime();
        Set<Integer> nextExecutionDays = alarmTimeSettings.getWeekdays();

        // Starts from today at the alarm's hour and minute, with seconds and milliseconds zeroed;
        // the branches below only move the day forward.
        DateTime retVal = DateTime.now().
                withHourOfDay(nextExecutionTime.getHourOfDay()).
                withMinuteOfHour(nextExecutionTime.getMinuteOfHour()).
                withSecondOfMinute(0).
                withMillisOfSecond(0);

        if (!nextExecutionDays.isEmpty()) {
            // Adds one day at a time until the day is in the set and not in the past, which takes
            // at most seven steps when the set holds Joda weekday numbers 1–7 (Monday = 1).
            // Example: set {1, 5}, alarm 07:00, now Friday 08:00: Friday has passed, Saturday and
            // Sunday are skipped, and the result is Monday 07:00.
            while (!nextExecutionDays.contains(retVal.getDayOfWeek()) || retVal.isBeforeNow()) {
                retVal = retVal.withFieldAdded(DurationFieldType.days(), 1);
            }
        } else { // single shot alarm
            // Without weekdays the alarm fires once, today if the time is still ahead and
            // otherwise tomorrow at the same time.
            if (retVal.isBeforeNow()) { // if time has passed, activate on next day
                retVal = retVal.withFieldAdded(DurationFieldType.days(), 1);
            }
        }

        Log.d(DEBUG_TAG, String.format("Next execution time set for %s", retVal.toString()));

        return retVal;
    }

    public static String formatWeekdayList(Collection<Integer> indexList, Context context) {
        if (indexList == null) {
            Log.e(DEBUG_TAG, String.format("Parameter %s is null", "indexList"));
            throw new IllegalArgumentException();
        }

        Resources resources = context.getResources();
        String retVal;

        // Sizes 0 and 7 get fixed strings; any other size lists one name per entry, in the
        // collection's iteration order.
        switch (indexList.size()) {
            case 0:
                retVal = resources.getString(R.string.time_no_days);
                break;
            case 7:
                retVal = resources.getString(R.string.time_every_day);
                break;
            default:
                Collection<String> weekDays = new ArrayList<>(indexList.size());

                for (Integer day : indexList) {
                    // Resolves a resource named weekday_long_<n> at run time, so one must exist
                    // for every number passed. getIdentifier returns 0 for an unknown name, and
                    // getString then throws Resources.NotFoundException.
                    String resName = "weekday_long_" + day;
                    weekDays.add(resources.getString(resources.getIdentifier(resName, "string", context.getPackageName())));
                }

                retVal = StringUtils.join(", ", weekDays);
        }

        return retVal;
    }

    /**
     * Translate days of the week from calendar day (Sunday first) to Joda day (Monday first)
     */
    public static Collection<Integer> translateToJoda(Collection<Integer> calendarDaysList) {
        // Keeps input order and duplicates; a null list throws on size().
        Collection<Integer> retVal = new ArrayList<>(calendarDaysList.size());

        for (int calendarDay : calendarDaysList) {
            // Expects calendar days 1–7. Sunday 1 gives (1+5)%7+1 = 7, Joda's Sunday; Monday 2
            // gives (7%7)+1 = 1; Saturday 7 gives (12%7)+1 = 6.
            int correctedIndex = (calendarDay + 5) % 7 + 1; // Note the weird +5 %7 translation
            retVal.add(correctedIndex);
        }

        return retVal;
    }

    public static int[] decomposeToDigits(ReadablePartial time) {
        // In 12-hour mode clockhourOfHalfday yields 1–12, so 00:30 shows as hour 12. The time must
        // support a seconds field, or get throws IllegalArgumentException.
        DateTimeFieldType hourField = Tools.is24HourFormat() ? DateTimeFieldType.hourOfDay() : DateTimeFieldType.clockhourOfHalfday();

        int hour = time.get(hourField);
        int minute = time.get(DateTimeFieldType.minuteOfHour());
        int second = time.get(DateTimeFieldType.secondOfMinute());

        // Tens and units of hour, minute and second in that order, e.g. 9:05:30 gives 0, 9, 0, 5,
        // 3, 0.
        return new int[]{
                hour / 10,
                hour % 10,
                minute / 10,
                minute % 10,
                second / 10,
                second % 10,
        };
    }

    public static float[] computeClockArrowAngles(ReadablePartial time) {
        int seconds = time.get(DateTimeFieldType.secondOfMinute());
        int minutes = time.get(DateTimeFieldType.minuteOfHour());
        int hours = time.get(DateTimeFieldType.hourOfDay());

        float[] retVal = new float[3];
        // Angles are in degrees, with a full turn being 360. minutes / 2 and seconds / 10 are int
        // divisions done before the float store, so the hour and minute hands move in whole-degree
        // steps. Example: 15:45:30 gives 3×30+22 = 112, 45×6+3 = 273 and 30×6 = 180.
        retVal[0] = (hours % 12) * 30 + minutes / 2;
        retVal[1] = minutes * 6 + seconds / 10;
        retVal[2] = seconds * 6;

        return retVal;
    }
}
