package ch.garmevio.alarmclock.screens.settings;

import android.os.Bundle;

import ch.garmevio.common.activities.SMTBaseAppCompatActivity;

/**
 * Shows the app settings. Up leads back to the clock, the parent named in the manifest.
 */
public class AppSettingsActivity extends SMTBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppSettingsFragment())
                    .commit();
        }
    }
}
