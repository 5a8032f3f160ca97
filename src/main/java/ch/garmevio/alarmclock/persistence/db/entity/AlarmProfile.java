/*
 * Entity stored as one row of alarm_profiles. A row holds the _id key, a label, an active flag and
 * the columns of three embedded settings groups. Value equality covers every field, including the
 * ID. clone replaces each settings reference with the result of that object's own clone. The
 * static comparators give separate orderings: by time and weekdays, by next execution, by active
 * state, or by full content. compare() turns any of them into an equality test.
 */
package ch.garmevio.alarmclock.persistence.db.entity;

import ch.garmevio.alarmclock.persistence.db.annotations.Column;
import ch.garmevio.alarmclock.persistence.db.annotations.Embedded;
import ch.garmevio.alarmclock.persistence.db.annotations.Id;
import ch.garmevio.alarmclock.persistence.db.annotations.Table;
import ch.garmevio.alarmclock.persistence.db.transformers.ResultTransformerStrategy;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

@Table(name = "alarm_profiles")
public class AlarmProfile implements Serializable, Cloneable {

    /**
     * Stays null until the profile is saved; AlarmProfileDAOImpl.save sets it from the new row ID
     * after the insert commits.
     */
    @Column(name = "_id")
    @Id
    private Long id;

    @Column(name = "label")
    private String label;

    @Embedded()
    private AlarmTimeSettings timeSettings;

    @Embedded()
    private AlarmSoundSettings soundSettings;

    @Embedded()
    private AlarmDismissalSettings dismissalSettings;

    @Column(name = "active", transformer = ResultTransformerStrategy.BOOLEAN)
    private Boolean active;

    /**
     * Uses the settings' no-arg constructors, which differ from defaultValues(). Here the sound
     * starts as the system ringtone at volume 0, and dismissal at 0 and 0. defaultValues() instead
     * gives the provided sound at 50, and dismissal at 5 and 3.
     */
    public AlarmProfile() {
        this.id = null;
        this.label = "";
        this.timeSettings = new AlarmTimeSettings();
        this.soundSettings = new AlarmSoundSettings();
        this.dismissalSettings = new AlarmDismissalSettings();
        this.active = true;
    }

    /**
     * The ID is not assigned here and stays null, as for a profile that has not been saved yet.
     */
    public AlarmProfile(String label, //
            AlarmTimeSettings timeSettings, //
            AlarmSoundSettings soundSettings, //
            AlarmDismissalSettings dismissalSettings, //
            Boolean active) {

        this.label = label;
        this.timeSettings = timeSettings;
        this.soundSettings = soundSettings;
        this.dismissalSettings = dismissalSettings;
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public AlarmTimeSettings getTimeSettings() {
        return timeSettings;
    }

    public void setTimeSettings(AlarmTimeSettings alarmTimeSettings) {
        this.timeSettings = alarmTimeSettings;
    }

    public AlarmSoundSettings getSoundSettings() {
        return soundSettings;
    }

    public void setSoundSettings(AlarmSoundSettings alarmSoundSettings) {
        this.soundSettings = alarmSoundSettings;
    }

    public AlarmDismissalSettings getDismissalSettings() {
        return dismissalSettings;
    }

    public void setDismissalSettings(AlarmDismissalSettings alarmDismissalSettings) {
        this.dismissalSettings = alarmDismissalSettings;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Returns true when the other profile's execution time or weekday set differs; changes to
     * label, sound, dismissal or active are ignored. Both profiles need non-null time settings,
     * execution times and weekday sets, or a NullPointerException follows. Example: both at 07:00
     * with weekdays {1,2} against {1,2,3} gives true.
     */
    public boolean hasTemporalChanges(AlarmProfile alarmProfile) {
        LocalTime thisTime = timeSettings.getExecutionTime();
        LocalTime otherTime = alarmProfile.timeSettings.getExecutionTime();

        Set<Integer> thisWeekdays = timeSettings.getWeekdays();
        Set<Integer> otherWeekdays = alarmProfile.timeSettings.getWeekdays();

        return !thisTime.isEqual(otherTime) //
            || !thisWeekdays.equals(otherWeekdays);
    }

    @Override
    public int hashCode() {

        return Objects.hashCode( //
            id, //
            label, //
            timeSettings, //
            soundSettings, //
            dismissalSettings, //
            active);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        AlarmProfile self = this;
        AlarmProfile obj = (AlarmProfile) other;

        // The ID takes part in the comparison, so an unsaved copy with a null ID never equals its
        // saved original, even when every other field matches.
        return Objects.equal(self.id, obj.id) //
                && Objects.equal(self.label, obj.label) //
                && Objects.equal(self.timeSettings, obj.timeSettings) //
                && Objects.equal(self.soundSettings, obj.soundSettings) //
                && Objects.equal(self.dismissalSettings, obj.dismissalSettings) //
                && Objects.equal(self.active, obj.active);
    }

    @Override
    public String toString() {
        return MoreObjects //
            .toStringHelper(this) //
            .add("id", id) //
            .add("label", label) //
            .add("timeSettings", timeSettings) //
            .add("soundSettings", soundSettings) //
            .add("dismissalSettings", dismissalSettings) //
            .add("active", active) //
            .toString();
    }

    /**
     * super.clone copies id, label and active by reference, which is fine for these immutable
     * types. The three settings fields are then replaced by the results of their own clone()
     * calls.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AlarmProfile clonedProfile = (AlarmProfile) super.clone();
        clonedProfile.timeSettings = (AlarmTimeSettings) timeSettings.clone();
        clonedProfile.dismissalSettings = (AlarmDismissalSettings) dismissalSettings.clone();
        clonedProfile.soundSettings = (AlarmSoundSettings) soundSettings.clone();
        return clonedProfile;
    }

    public static AlarmProfile defaultValues() {
        return new AlarmProfile( //
            "",
            AlarmTimeSettings.defaultValues(),
            AlarmSoundSettings.defaultValues(),
            AlarmDismissalSettings.defaultValue(),
            true);
    }

    /**
     * Returns true when the given comparator reports 0. For example, compare(a, b,
     * temporalComparator()) tests whether two profiles ring at the same time on the same weekdays.
     */
    public static boolean compare(AlarmProfile fst, AlarmProfile snd, Comparator<AlarmProfile> comparator) {
        return comparator.compare(fst, snd) == 0;
    }

    public static Comparator<AlarmProfile> temporalComparator() {
        return new Comparator<AlarmProfile>() {

            @Override
            public int compare(AlarmProfile fst, AlarmProfile snd) {
                // A null on either side gives -1, so a null profile never compares equal. The
                // other three comparators below handle null the same way.
                if (fst == null || snd == null) {
                    return -1;
                }

                LocalTime fstTime = fst.timeSettings.getExecutionTime();
                LocalTime sndTime = snd.timeSettings.getExecutionTime();

                Set<Integer> fstWeekdays = fst.timeSettings.getWeekdays();
                Set<Integer> sndWeekdays = snd.timeSettings.getWeekdays();

                // Execution time decides first. On a tie, the weekday sets are compared element by
                // element in their iteration order, and a set that is a prefix of the other comes
                // first. Example: at equal times, iteration [1, 2] against [1, 3] gives a negative
                // result, and so does [1, 2] against [1, 2, 5].
                return ComparisonChain.start() //
                    .compare(fstTime, sndTime) //
                    .compare(fstWeekdays, sndWeekdays, Ordering.<Integer>natural().lexicographical()) //
                    .result();
            }
        };
    }

    public static Comparator<AlarmProfile> fullComparator() {
        return new Comparator<AlarmProfile>() {

            @Override
            public int compare(AlarmProfile fst, AlarmProfile snd) {
                if (fst == null || snd == null) {
                    return -1;
                }

                // Equal profiles give 0. Any other pair is ordered by hashCode and then by
                // toString, so a nonzero result comes back unless both the hash and the text
                // coincide.
                return fst.equals(snd) ? 0 : ComparisonChain.start() //
                    .compare(fst.hashCode(), snd.hashCode()) //
                    .compare(fst.toString(), snd.toString()) //
                    .result();
            }
        };
    }

    public static Comparator<AlarmProfile> nextExecutionComparator() {
        return new Comparator<AlarmProfile>() {

            @Override
            public int compare(AlarmProfile fst, AlarmProfile snd) {
                if (fst == null || snd == null) {
                    return -1;
                }

                DateTime fstExecution = fst.getTimeSettings().getNextExecution();
                DateTime sndExecution = snd.getTimeSettings().getNextExecution();

                // Profiles without a next execution sort after those that have one. When both lack
                // it, the result is 1.
                if (fstExecution == null) {
                    return 1;
                } else if (sndExecution == null) {
                    return -1;
                } else {
                    return fstExecution.compareTo(sndExecution);
                }
            }
        };
    }

    public static Comparator<AlarmProfile> activeStateComparator() {
        return new Comparator<AlarmProfile>() {

            @Override
            public int compare(AlarmProfile fst, AlarmProfile snd) {
                if (fst == null || snd == null) {
                    return -1;
                }

                // Active profiles sort first: an active first profile against an inactive second
                // gives 0 - 1 = -1. A null active flag throws NullPointerException on unboxing.
                int fstOrdinal = fst.isActive() ? 1 : 0;
                int sndOrdinal = snd.isActive() ? 1 : 0;

                return sndOrdinal - fstOrdinal;
            }
        };
    }
}
