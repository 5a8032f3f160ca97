/*
 * Edits one alarm profile passed in through the fragment arguments under "model_object". onCreate
 * inflates the preference screen, looks up every preference, registers this fragment as their
 * change listener and copies the profile's values into them. Each later change arrives in
 * onPreferenceChange, which writes the new value into the profile's time, sound or dismissal
 * settings by preference key, and refreshes the weekday summary when time or days change. The
 * sound category shows only the one media picker that matches the sound type, and the pickers are
 * swapped when the type changes. The media pickers start their chooser screens through launch and
 * get every result back through onActivityResult.
 */
package ch.garmevio.alarmclock.screens.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.util.Log;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.preferences.DaysPickerPreference;
import ch.garmevio.alarmclock.components.preferences.LabelPreference;
import ch.garmevio.alarmclock.components.preferences.MediaPreference;
import ch.garmevio.alarmclock.components.preferences.SeekbarPreference;
import ch.garmevio.alarmclock.components.preferences.SoundTypePreference;
import ch.garmevio.alarmclock.components.preferences.TimePickerPreference;
import ch.garmevio.alarmclock.internal.ActivityResultConsumer;
import ch.garmevio.alarmclock.internal.ActivityResultLauncher;
import ch.garmevio.alarmclock.managers.VibratorManager;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.SoundType;
import ch.garmevio.alarmclock.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalTime;

public class AlarmPreferenceFragment extends PreferenceFragment implements ActivityResultLauncher, Preference.OnPreferenceChangeListener {
    private static final String DEBUG_TAG = AlarmPreferenceFragment.class.getSimpleName();

    /**
     * Set in onCreate from the fragment arguments; every accepted change is written into this
     * object in place.
     */
    private AlarmProfile mAlarmProfile;

    private LabelPreference mPrefLabel;
    private TimePickerPreference mPrefTime;
    private DaysPickerPreference mPrefDays;
    private SoundTypePreference mPrefSoundType;
    private MediaPreference mPrefSoundProvided;
    private MediaPreference mPrefSoundSystem;
    private MediaPreference mPrefSoundMusicFile;
    private SeekbarPreference mPrefSleepPeriod;
    private SeekbarPreference mPrefRepetitions;
    private SeekbarPreference mPrefMaxVolume;
    private CheckBoxPreference mPrefIncrementalVolume;
    private CheckBoxPreference mPrefVibration;
    private CheckBoxPreference mPrefNotifLight;
    /**
     * Category whose media picker child is swapped according to the sound type.
     */
    private PreferenceGroup mPrefCatSoundSettings;

    /**
     * Receives every activity result this fragment gets. findPreferences fills it with the three
     * media preferences, which matches the initial capacity of 3.
     */
    private List<ActivityResultConsumer> mActivityResultConsumers = new ArrayList<>(3);

    /**
     * Flag for keeping track of screen orientation changes...
     */
    private boolean mRecreating;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreate called");

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alarm_preference_screen);
        findPreferences();
        bindListeners();

        // Must be loaded before setInitialValues, which reads it. Listeners are already bound at
        // this point, so updateWeekdaysSummary checks for null.
        mAlarmProfile = (AlarmProfile)getArguments().getSerializable("model_object");

        // Remember possible recreation of Activity due to screen rotation
        mRecreating = (savedInstanceState != null);

        setInitialValues();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Changes reported after the fragment is detached are rejected. Returning false also tells
        // the preference not to store the new value.
        if (! isAdded()) {
            return false;
        }
        switch (preference.getKey()) {
            case "alarm_time":
                mAlarmProfile.getTimeSettings().setExecutionTime((LocalTime) newValue);
                updateWeekdaysSummary();
                break;
            case "alarm_days":
                mAlarmProfile.getTimeSettings().setWeekdays((Set) newValue);
                updateWeekdaysSummary();
                break;
            case "alarm_label":
                mAlarmProfile.setLabel((String) newValue);
                break;
            case "sound_type":
                // The sound type arrives as the name of the enum constant, so valueOf turns it
                // back into the constant; an unknown name throws IllegalArgumentException.
                SoundType soundType = SoundType.valueOf(newValue.toString());
                mAlarmProfile.getSoundSettings().setSoundType(soundType);
                switch (soundType) {
                    case PROVIDED:
                        // Index 1 of the sound category is treated as the slot of the visible
                        // media picker. If it already holds the matching picker nothing moves;
                        // otherwise the other two are removed and the matching one is appended.
                        // Example: going from SYSTEM to PROVIDED removes the system and music-file
                        // pickers and adds the provided one.
                        if (mPrefCatSoundSettings.getPreference(1) != mPrefSoundProvided) {
                            mPrefCatSoundSettings.removePreference(mPrefSoundSystem);
                            mPrefCatSoundSettings.removePreference(mPrefSoundMusicFile);
                            mPrefCatSoundSettings.addPreference(mPrefSoundProvided);
                        }
                        // The media comes from the picker now shown, which still holds the value
                        // from setInitialValues or from an earlier choice. Switching the type back
                        // and forth therefore restores that picker's last selection.
                        mAlarmProfile.getSoundSettings().setSoundMedia(mPrefSoundProvided.getSelectedValue());
                        break;
                    case MUSIC_FILE:
                        if (mPrefCatSoundSettings.getPreference(1) != mPrefSoundMusicFile) {
                            mPrefCatSoundSettings.removePreference(mPrefSoundSystem);
                            mPrefCatSoundSettings.removePreference(mPrefSoundProvided);
                            mPrefCatSoundSettings.addPreference(mPrefSoundMusicFile);
                        }
                        mAlarmProfile.getSoundSettings().setSoundMedia(mPrefSoundMusicFile.getSelectedValue());
                        break;
                    case SYSTEM:
                        if (mPrefCatSoundSettings.getPreference(1) != mPrefSoundSystem) {
                            mPrefCatSoundSettings.removePreference(mPrefSoundProvided);
                            mPrefCatSoundSettings.removePreference(mPrefSoundMusicFile);
                            mPrefCatSoundSettings.addPreference(mPrefSoundSystem);
                        }
                        mAlarmProfile.getSoundSettings().setSoundMedia(mPrefSoundSystem.getSelectedValue());
                        break;
                }
                break;
            case "sound_media_provided":
                // The provided picker passes its choice as newValue, while the music-file and
                // system pickers are read back through getSelectedValue.
                mAlarmProfile.getSoundSettings().setSoundMedia(newValue.toString());
                break;
            case "sound_media_file":
                mAlarmProfile.getSoundSettings().setSoundMedia(mPrefSoundMusicFile.getSelectedValue());
                break;
            case "sound_media_system":
                mAlarmProfile.getSoundSettings().setSoundMedia(mPrefSoundSystem.getSelectedValue());
                break;
            case "max_volume":
                // Seekbar values arrive boxed as Integer and checkbox values as Boolean; the casts
                // unbox them and fail on any other type.
                mAlarmProfile.getSoundSettings().setMaxVolume((int) newValue);
                break;
            case "incremental_volume":
                mAlarmProfile.getSoundSettings().setIncrementalVolumeEnabled((boolean) newValue);
                break;
            case "vibration":
                mAlarmProfile.getSoundSettings().setVibrationEnabled((boolean) newValue);
                break;
            case "sleep_period":
                mAlarmProfile.getDismissalSettings().setSleepPeriod((int) newValue);
                break;
            case "repetitions":
                mAlarmProfile.getDismissalSettings().setRepetitions((int) newValue);
                break;
            case "notif_light":
                mAlarmProfile.getSoundSettings().setNotificationLightEnabled((boolean) newValue);
                break;
        }
        // Returning true lets the preference keep the new value, including for keys not matched
        // above.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered media preference sees every result; any filtering by requestCode is
        // left to the consumers.
        for (ActivityResultConsumer consumer : mActivityResultConsumers) {
            consumer.consume(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void launch(int requestCode, Intent intent) {
        // Media preferences start their chooser screens through this method, so the result comes
        // back to this fragment's onActivityResult and is forwarded from there.
        startActivityForResult(intent, requestCode);
    }

    private void findPreferences() {
        mPrefTime = (TimePickerPreference)findPreference("alarm_time");
        mPrefDays = (DaysPickerPreference)findPreference("alarm_days");
        mPrefLabel = (LabelPreference)findPreference("alarm_label");
        mPrefSoundType = (SoundTypePreference)findPreference("sound_type");
        mPrefSoundProvided = (MediaPreference)findPreference("sound_media_provided");
        mPrefSoundSystem = (MediaPreference)findPreference("sound_media_system");
        mPrefMaxVolume = (SeekbarPreference)findPreference("max_volume");
        mPrefIncrementalVolume = (CheckBoxPreference)findPreference("incremental_volume");
        mPrefVibration = (CheckBoxPreference)findPreference("vibration");
        mPrefRepetitions = (SeekbarPreference)findPreference("repetitions");
        mPrefSleepPeriod = (SeekbarPreference)findPreference("sleep_period");
        mPrefCatSoundSettings = (PreferenceGroup)findPreference("cat_sound_settings");
        mPrefNotifLight = (CheckBoxPreference)findPreference("notif_light");
        mPrefSoundMusicFile = (MediaPreference)findPreference("sound_media_file");
        // set double-ref between preference and screen: the screen launches sub-screens and forwards their results
        mPrefSoundMusicFile.setActivityResultLauncher(this);
        mActivityResultConsumers.add(mPrefSoundMusicFile);
        mPrefSoundProvided.setActivityResultLauncher(this);
        mActivityResultConsumers.add(mPrefSoundProvided);
        mPrefSoundSystem.setActivityResultLauncher(this);
        mActivityResultConsumers.add(mPrefSoundSystem);
    }

    private void bindListeners() {
        mPrefTime.setOnPreferenceChangeListener(this);
        mPrefDays.setOnPreferenceChangeListener(this);
        mPrefLabel.setOnPreferenceChangeListener(this);
        mPrefSoundType.setOnPreferenceChangeListener(this);
        mPrefSoundProvided.setOnPreferenceChangeListener(this);
        mPrefSoundSystem.setOnPreferenceChangeListener(this);
        mPrefMaxVolume.setOnPreferenceChangeListener(this);
        mPrefIncrementalVolume.setOnPreferenceChangeListener(this);
        mPrefVibration.setOnPreferenceChangeListener(this);
        mPrefRepetitions.setOnPreferenceChangeListener(this);
        mPrefSleepPeriod.setOnPreferenceChangeListener(this);
        mPrefNotifLight.setOnPreferenceChangeListener(this);
        mPrefSoundMusicFile.setOnPreferenceChangeListener(this);
    }

    private void setInitialValues() {
        mPrefTime.setInitialValue(mAlarmProfile.getTimeSettings().getExecutionTime());
        mPrefDays.setInitialValue(mAlarmProfile.getTimeSettings().getWeekdays());
        // The summary depends on both the time and the weekdays, so it is computed only after both
        // pickers have their values.
        updateWeekdaysSummary();

        mPrefLabel.setText(mAlarmProfile.getLabel());
        mPrefMaxVolume.setInitialValue(mAlarmProfile.getSoundSettings().getMaxVolume());
        mPrefIncrementalVolume.setChecked(mAlarmProfile.getSoundSettings().isIncrementalVolumeEnabled());

        // Without a vibrator the checkbox is only greyed out and keeps its default state, not the
        // profile's value.
        if (VibratorManager.INSTANCE.hasVibrator()) {
            mPrefVibration.setChecked(mAlarmProfile.getSoundSettings().isVibrationEnabled());
        } else {
            mPrefVibration.setEnabled(false); // grey out
        }

        mPrefRepetitions.setInitialValue(mAlarmProfile.getDismissalSettings().getRepetitions());
        mPrefSleepPeriod.setInitialValue(mAlarmProfile.getDismissalSettings().getSleepPeriod());

        mPrefSoundType.setInitialValue(mAlarmProfile.getSoundSettings().getSoundType().name());

        mPrefNotifLight.setChecked(mAlarmProfile.getSoundSettings().isNotificationLightEnabled());

        // Only the picker for the current type stays in the category. The other two are removed
        // but still get a value, a default URI or null for the music file, so onPreferenceChange
        // can read a selection from them if the type is switched later.
        switch (mAlarmProfile.getSoundSettings().getSoundType()) {
            case PROVIDED:
                mPrefCatSoundSettings.removePreference(mPrefSoundSystem);
                mPrefCatSoundSettings.removePreference(mPrefSoundMusicFile);
                mPrefSoundSystem.setInitialValue(AlarmSoundSettings.DEFAULT_SYSTEM_MEDIA_URI);
                mPrefSoundMusicFile.setInitialValue(null);
                mPrefSoundProvided.setInitialValue(mAlarmProfile.getSoundSettings().getSoundMedia());
                break;
            case MUSIC_FILE:
                mPrefCatSoundSettings.removePreference(mPrefSoundProvided);
                mPrefCatSoundSettings.removePreference(mPrefSoundSystem);
                mPrefSoundProvided.setInitialValue(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI);
                mPrefSoundSystem.setInitialValue(AlarmSoundSettings.DEFAULT_SYSTEM_MEDIA_URI);
                mPrefSoundMusicFile.setInitialValue(mAlarmProfile.getSoundSettings().getSoundMedia());
                break;
            case SYSTEM:
                mPrefCatSoundSettings.removePreference(mPrefSoundProvided);
                mPrefCatSoundSettings.removePreference(mPrefSoundMusicFile);
                mPrefSoundProvided.setInitialValue(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI);
                mPrefSoundMusicFile.setInitialValue(null);
                mPrefSoundSystem.setInitialValue(mAlarmProfile.getSoundSettings().getSoundMedia());
                break;
        }

        // The time picker opens by itself only when the profile has no id and there is no saved
        // state. An existing profile or a screen rebuilt after rotation does not reopen it.
        if (! (mAlarmProfile.getId() != null || mRecreating)) {
            mPrefTime.show();
        }
    }

    private void updateWeekdaysSummary() {
        if (mAlarmProfile == null) {
            return;
        }

        String lblWeekdays;
        // With no weekdays set, the summary names the single next execution day computed from the
        // time settings; otherwise it lists the chosen weekdays.
        if (mAlarmProfile.getTimeSettings().getWeekdays().isEmpty()) {
            lblWeekdays = TimeUtils.getFormattedNextExecutionDay(TimeUtils.computeNextExecution(mAlarmProfile.getTimeSettings()), true, getResources());
        } else {
            lblWeekdays = TimeUtils.formatWeekdayList(mAlarmProfile.getTimeSettings().getWeekdays(), getActivity());
        }
        mPrefDays.setSummary(lblWeekdays);
    }

}
