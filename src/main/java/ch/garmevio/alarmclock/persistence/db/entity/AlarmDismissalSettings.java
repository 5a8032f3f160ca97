/*
 * Embeddable value holding a sleep period and a repetition count, mapped to the sleep_period and
 * repetitions columns of the owning entity's row. Equality, hashing and toString use both fields.
 * clone is a shallow field copy, which is enough because both fields are immutable Integer
 * objects.
 */
package ch.garmevio.alarmclock.persistence.db.entity;

import ch.garmevio.alarmclock.persistence.db.annotations.Column;
import ch.garmevio.alarmclock.persistence.db.annotations.Embeddable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

@Embeddable
public class AlarmDismissalSettings implements Serializable, Cloneable {

    @Column(name = "sleep_period")
    private Integer sleepPeriod;

    @Column(name = "repetitions")
    private Integer repetitions;

    /**
     * Both values start at zero here, unlike defaultValue(), which gives a sleep period of 5 and 3
     * repetitions.
     */
    public AlarmDismissalSettings() {
        sleepPeriod = 0;
        repetitions = 0;
    }

    public AlarmDismissalSettings(Integer sleepPeriod, Integer repetitions) {
        this.sleepPeriod = sleepPeriod;
        this.repetitions = repetitions;
    }

    public static AlarmDismissalSettings defaultValue() {
        return new AlarmDismissalSettings(5, 3);
    }

    public Integer getSleepPeriod() {
        return sleepPeriod;
    }

    public void setSleepPeriod(Integer sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
    }

    public Integer getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(Integer repetitions) {
        this.repetitions = repetitions;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sleepPeriod, repetitions);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Because classes are compared with getClass, a subclass instance never equals a plain
        // AlarmDismissalSettings, even with the same values.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final AlarmDismissalSettings self = this;
        final AlarmDismissalSettings obj = (AlarmDismissalSettings) other;

        return Objects.equal(self.sleepPeriod, obj.sleepPeriod) //
            && Objects.equal(self.repetitions, obj.repetitions);
    }

    @Override
    public String toString() {
        return MoreObjects //
            .toStringHelper(this) //
            .add("sleepPeriod", sleepPeriod) //
            .add("repetitions", repetitions) //
            .toString();
    }

    /**
     * Kept protected; AlarmProfile can still call it because both classes are in the same package.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
