/*
 * Shows the app settings screen from an XML resource and keeps the "screen_on" list preference's
 * summary in step with the chosen ScreenMode. onCreate loads the resource, then finds the
 * preference, registers this fragment as its change listener, and fills in its labels, values and
 * first summary. After that, each change the user makes rewrites the summary.
 */
package ch.garmevio.alarmclock.screens.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.xml.entity.ScreenMode;

public class AppSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ListPreference mPrefScreenOn;
    private Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        // Must run before findPreferences, because findPreference returns null for a key that is
        // not yet inflated.
        addPreferencesFromResource(R.xml.app_settings_screen);
        findPreferences();
        bindListeners();
        init();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String prefKey = preference.getKey();
        switch (prefKey) {
            case "screen_on":
                // The stored value is an enum name set by init's entry values, so "ALWAYS" maps
                // back to ScreenMode.ALWAYS and its label resource.
                ScreenMode newScreenMode = ScreenMode.valueOf(newValue.toString());
                preference.setSummary(mResources.getString(newScreenMode.getNameResId()));
                break;
        }
        // Returning true lets the preference persist the new value.
        return true;
    }

    private void findPreferences() {
        mPrefScreenOn = (ListPreference) findPreference("screen_on");
    }

    private void bindListeners() {
        mPrefScreenOn.setOnPreferenceChangeListener(this);
    }

    private void init() {
        String[] prefEntries = new String[]{
                mResources.getString(R.string.screen_on_charger),
                mResources.getString(R.string.screen_on_always),
                mResources.getString(R.string.screen_on_never)
        };
        mPrefScreenOn.setEntries(prefEntries);
        // Parallel to prefEntries by position, so the charger label at index 0 stores "CHARGING".
        String[] prefEntryValues = new String[]{
                ScreenMode.CHARGING.name(),
                ScreenMode.ALWAYS.name(),
                ScreenMode.NEVER.name()
        };
        mPrefScreenOn.setEntryValues(prefEntryValues);
        // The stored value must be one of the three enum names, since valueOf throws
        // IllegalArgumentException for anything else.
        mPrefScreenOn.setSummary(mResources.getString(
                ScreenMode.valueOf(mPrefScreenOn.getValue()).getNameResId())
        );
    }

}
