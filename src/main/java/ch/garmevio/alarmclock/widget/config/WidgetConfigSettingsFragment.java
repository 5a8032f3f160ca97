/*
 * Shows the widget options common to all providers: show date, show alarm and background
 * transparency. Each change is written into the bundle taken from the "state" argument and
 * published as a WidgetConfigChangeEvent, so other listeners can react to the new settings. In the
 * bundle, the option keys carry a trailing underscore, and "_enabled_" flags decide whether the
 * date and alarm options are offered at all.
 */
package ch.garmevio.alarmclock.widget.config;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.preferences.SeekbarPreference;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.impl.WidgetConfigChangeEvent;

/**
 * A fragment representing the generic settings of the widget.
 */
public class WidgetConfigSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private Bundle mWidgetSettings;
    private TwoStatePreference mPrefShowDate;
    private TwoStatePreference mPrefShowAlarm;
    private SeekbarPreference mPrefBackgroundAlpha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.widget_config_settings);
        // Must run before initialize, which reads flags and values from this bundle.
        mWidgetSettings = getArguments().getBundle("state");

        findPreferences();
        bindListeners();
        initialize();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "show_date": {
                // The bundle is changed in place, and the event carries that same bundle.
                mWidgetSettings.putBoolean("show_date_", (Boolean) newValue);
                dispatchEvent();
                break;
            }
            case "show_alarm": {
                mWidgetSettings.putBoolean("show_alarm_", (Boolean) newValue);
                dispatchEvent();
                break;
            }
            case "background_alpha": {
                // The seekbar shows transparency while the bundle stores opacity: a value of 25
                // gives (100 - 25) / 100 = 0.75.
                mWidgetSettings.putFloat("background_alpha_", (100 - (Integer) newValue) / 100.0f);
                dispatchEvent();
                break;
            }
        }
        // Returning true always lets the preference keep the new value, including for keys not
        // handled here.
        return true;
    }

    private void findPreferences() {
        mPrefShowDate = (TwoStatePreference) findPreference("show_date");
        mPrefShowAlarm = (TwoStatePreference) findPreference("show_alarm");
        mPrefBackgroundAlpha = (SeekbarPreference) findPreference("background_alpha");
    }

    private void bindListeners() {
        mPrefShowDate.setOnPreferenceChangeListener(this);
        mPrefShowAlarm.setOnPreferenceChangeListener(this);
        mPrefBackgroundAlpha.setOnPreferenceChangeListener(this);
    }

    private void initialize() {
        // A missing "show_alarm_enabled_" flag reads as false, so the option is hidden unless the
        // defaults turn it on.
        if (!mWidgetSettings.getBoolean("show_alarm_enabled_")) {
            getPreferenceScreen().removePreference(mPrefShowAlarm);
        }

        if (!mWidgetSettings.getBoolean("show_date_enabled_")) {
            getPreferenceScreen().removePreference(mPrefShowDate);
        }

        // Runs even for removed preferences, so a hidden option still holds the bundle's value.
        mPrefShowDate.setChecked(mWidgetSettings.getBoolean("show_date_"));
        mPrefShowAlarm.setChecked(mWidgetSettings.getBoolean("show_alarm_"));
        // Turns the stored opacity back into the seekbar value: 0.75 gives 100 - 75 = 25.
        mPrefBackgroundAlpha.setInitialValue(100 - (int) (mWidgetSettings.getFloat("background_alpha_") * 100));
    }

    private void dispatchEvent() {
        EventBus.INSTANCE.publishEvent(new WidgetConfigChangeEvent(mWidgetSettings));
    }
}
