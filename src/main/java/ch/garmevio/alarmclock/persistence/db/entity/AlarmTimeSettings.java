/*
 * Holds when an alarm fires: a time of day, a set of weekday numbers and the computed next firing
 * instant, embedded as columns of a database row. Each column names a transformer that converts
 * the field for storage: the time becomes an "HH:mm" string, the weekdays a comma-separated
 * string, and the next firing a millisecond count. Equality and hash code cover all three fields,
 * and cloning gives the copy its own weekday set.
 */
package ch.garmevio.alarmclock.persistence.db.entity;

import ch.garmevio.alarmclock.persistence.db.annotations.Column;
import ch.garmevio.alarmclock.persistence.db.annotations.Embeddable;
import ch.garmevio.alarmclock.persistence.db.transformers.ResultTransformerStrategy;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

@Embeddable
public class AlarmTimeSettings implements Serializable, Cloneable {

    @Column(name = "execution_time", transformer = ResultTransformerStrategy.JODA_LOCAL_TIME)
    private LocalTime executionTime;

    @Column(name = "weekdays", transformer = ResultTransformerStrategy.TREE_SET)
    private Set<Integer> weekdays;

    @Column(name = "next_execution", transformer = ResultTransformerStrategy.JODA_DATE_TIME)
    private DateTime nextExecution;

    /**
     * Starts from the current time of day, with no weekdays chosen and no next firing computed
     * yet.
     */
    public AlarmTimeSettings() {
        this.executionTime = LocalTime.now();
        this.weekdays = new TreeSet<Integer>();
        this.nextExecution = null;
    }

    /**
     * Keeps the caller's set itself rather than a copy, so later changes to that set show up here;
     * the next firing is left null.
     */
    public AlarmTimeSettings(LocalTime executionTime, Set<Integer> dow) {
        this.weekdays = dow;
        this.executionTime = executionTime;
        this.nextExecution = null;
    }

    /**
     * Gives 08:00 with an empty weekday set and no next firing.
     */
    public static AlarmTimeSettings defaultValues() {
        /**
         * Essentially, a factory method. Creates an alarm with default values.
         */
        LocalTime executionTime = LocalTime.parse("08:00", DateTimeFormat.forPattern("HH:mm"));
        Set<Integer> weekdays = new TreeSet<Integer>();

        return new AlarmTimeSettings(executionTime, weekdays);
    }

    public LocalTime getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(LocalTime executionTime) {
        this.executionTime = executionTime;
    }

    public Set<Integer> getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(Set<Integer> weekdays) {
        this.weekdays = weekdays;
    }

    public DateTime getNextExecution() {
        return nextExecution;
    }

    public void setNextExecution(DateTime nextExecution) {
        this.nextExecution = nextExecution;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike.
        return Objects.hashCode(executionTime, weekdays, nextExecution);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AlarmTimeSettings settings = (AlarmTimeSettings) obj;
        // All three fields must match, so two settings with the same time and days but different
        // computed next firings are not equal.
        return !(!Objects.equal(executionTime, settings.executionTime) || !Objects.equal(weekdays, settings.weekdays) ||
                !Objects.equal(nextExecution, settings.nextExecution));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("executionTime", executionTime).add("weekdays", weekdays).add
                ("nextExecution", nextExecution).toString();
    }

    /**
     * Explicitly overriding clone method since we got a Set in this class (mutable collection), which needs deep
     * copying
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        AlarmTimeSettings clone = (AlarmTimeSettings) super.clone();
        // super.clone copies field references; LocalTime and DateTime are immutable Joda types and
        // can be shared, but the set is mutable and gets a fresh TreeSet so the copies never
        // change each other's weekdays.
        clone.weekdays = new TreeSet<Integer>(this.weekdays);
        return clone;
    }
}
