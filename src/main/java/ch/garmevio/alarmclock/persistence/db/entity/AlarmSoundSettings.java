/*
 * Embeddable group of alarm sound options stored in the owning profile's row. It holds the sound
 * type and media URI, the maximum volume, and flags for incremental volume, vibration and
 * notification light. Two default media URIs are built when the class is initialized: one for a
 * raw resource in the app package and one for the system's default ringtone. Equality, hashing and
 * toString cover all six fields. clone is a shallow copy, which suffices because every field is an
 * enum, a String or a boxed value.
 */
package ch.garmevio.alarmclock.persistence.db.entity;

import android.media.RingtoneManager;

import ch.garmevio.alarmclock.app.BaseAlarmClockApp;
import ch.garmevio.alarmclock.persistence.db.annotations.Column;
import ch.garmevio.alarmclock.persistence.db.annotations.Embeddable;
import ch.garmevio.alarmclock.persistence.db.transformers.ResultTransformerStrategy;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

@Embeddable
public class AlarmSoundSettings implements Serializable, Cloneable {

    public static final String DEFAULT_PROVIDED_MEDIA_URI =
            //
            "android.resource://" //
            + BaseAlarmClockApp.getAppContext().getPackageName() //
            + "/raw/electrocoustic";

    /**
     * Asks RingtoneManager for the URI of the default ringtone setting and keeps its string form,
     * also at class initialization.
     */
    public static final String DEFAULT_SYSTEM_MEDIA_URI = RingtoneManager //
            .getDefaultUri(RingtoneManager.TYPE_RINGTONE) //
            .toString();

    /**
     * Read and written through the ENUM transformer. In the shown defaults, PROVIDED pairs with
     * the bundled resource URI and SYSTEM with the ringtone URI in soundMedia.
     */
    @Column(name = "sound_type", transformer = ResultTransformerStrategy.ENUM)
    private SoundType soundType;

    @Column(name = "sound_media")
    private String soundMedia;

    @Column(name = "max_volume")
    private Integer maxVolume;

    /**
     * This Boolean column, like the vibration and notification light columns below, goes through
     * the BOOLEAN transformer.
     */
    @Column(name = "inc_volume_enabled", transformer = ResultTransformerStrategy.BOOLEAN)
    private Boolean incrementalVolumeEnabled;

    @Column(name = "vibration_enabled", transformer = ResultTransformerStrategy.BOOLEAN)
    private Boolean vibrationEnabled;

    @Column(name = "notif_light_enabled", transformer = ResultTransformerStrategy.BOOLEAN)
    private Boolean notificationLightEnabled;

    /**
     * Starts from the system ringtone at volume 0 with only the notification light on. This
     * differs from defaultValues(), which uses the provided sound at volume 50.
     */
    public AlarmSoundSettings() {
        soundType = SoundType.SYSTEM;
        soundMedia = DEFAULT_SYSTEM_MEDIA_URI;
        maxVolume = 0;
        incrementalVolumeEnabled = false;
        vibrationEnabled = false;
        notificationLightEnabled = true;
    }

    public AlarmSoundSettings(SoundType soundType, //
            String soundMedia, //
            Integer maxVolume, //
            Boolean incrementalVolumeEnabled, //
            Boolean vibrationEnabled, //
            Boolean notificationLightEnabled) {

        this.soundType = soundType;
        this.soundMedia = soundMedia;
        this.maxVolume = maxVolume;
        this.incrementalVolumeEnabled = incrementalVolumeEnabled;
        this.vibrationEnabled = vibrationEnabled;
        this.notificationLightEnabled = notificationLightEnabled;
    }

    public static AlarmSoundSettings defaultValues() {
        return new AlarmSoundSettings( //
            SoundType.PROVIDED,
            DEFAULT_PROVIDED_MEDIA_URI,
            50,
            false,
            false,
            true);
    }

    public SoundType getSoundType() {
        return soundType;
    }

    public void setSoundType(SoundType soundType) {
        this.soundType = soundType;
    }

    public String getSoundMedia() {
        return soundMedia;
    }

    public void setSoundMedia(String soundMedia) {
        this.soundMedia = soundMedia;
    }

    public Integer getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(Integer maxVolume) {
        this.maxVolume = maxVolume;
    }

    public Boolean isIncrementalVolumeEnabled() {
        return incrementalVolumeEnabled;
    }

    public void setIncrementalVolumeEnabled(Boolean incrementalVolumeEnabled) {
        this.incrementalVolumeEnabled = incrementalVolumeEnabled;
    }

    public Boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(Boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public Boolean isNotificationLightEnabled() {
        return notificationLightEnabled;
    }

    public void setNotificationLightEnabled(Boolean notificationLightEnabled) {
        this.notificationLightEnabled = notificationLightEnabled;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode( //
            soundType, //
            soundMedia,//
            maxVolume,//
            incrementalVolumeEnabled,//
            vibrationEnabled,//
            notificationLightEnabled);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Because classes are compared with getClass, a subclass instance stays unequal to this
        // class even with matching fields.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        AlarmSoundSettings self = this;
        AlarmSoundSettings obj = (AlarmSoundSettings) other;

        return Objects.equal(self.soundType, obj.soundType) //
            && Objects.equal(self.soundMedia, obj.soundMedia) //
            && Objects.equal(self.maxVolume, obj.maxVolume) //
            && Objects.equal(self.incrementalVolumeEnabled, obj.incrementalVolumeEnabled) //
            && Objects.equal(self.vibrationEnabled, obj.vibrationEnabled) //
            && Objects.equal(self.notificationLightEnabled, obj.notificationLightEnabled);

    }

    @Override
    public String toString() {
        return MoreObjects //
            .toStringHelper(this) //
            .add("soundType", soundType) //
            .add("soundMedia", soundMedia) //
            .add("maxVolume", maxVolume) //
            .add("incrementalVolumeEnabled", incrementalVolumeEnabled) //
            .add("vibrationEnabled", vibrationEnabled) //
            .add("notificationLightEnabled", notificationLightEnabled) //
            .toString();
    }

    /**
     * Protected, but AlarmProfile.clone can call it because both classes share a package.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
