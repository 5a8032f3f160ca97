/*
 * Runs the screen that configures a home-screen widget. It reads the widget id from the launching
 * intent and looks up the widget's provider class. It then shows a provider-specific preview
 * fragment next to the shared settings fragment, both seeded with that provider's default
 * settings. The result stays cancelled until saveAndExit stores the preview fragment's bundle,
 * starts a background widget update and returns the id as RESULT_OK. After recreation the
 * fragments are found again in the fragment manager instead of being rebuilt.
 */
package ch.garmevio.alarmclock.widget.config;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.widget.WidgetSettings;
import ch.garmevio.alarmclock.widget.WidgetUpdateManager;
import ch.garmevio.alarmclock.widget.provider.AbstractWidgetProvider;
import ch.garmevio.common.activities.SMTBaseAppCompatActivity;

/**
 * The widget configuration activity.
 */
public class WidgetConfigActivity extends SMTBaseAppCompatActivity {

    // ========= Members ==========
    private int mAppWidgetId;
    /**
     * Held so that a saved-state restore can look it up again by container id; it is not read
     * anywhere else here.
     */
    private WidgetConfigSettingsFragment mWidgetConfigSettingsFragment;
    /**
     * The fragment whose settings bundle saveAndExit stores, so it must be set, either newly built
     * or found again, before the save menu item can be used.
     */
    private WidgetConfigPreviewFragment mWidgetConfigPreviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before adjustActionBar and applyWallpaper look up views and
        // the action bar.
        setContentView(R.layout.activity_widget_config);

        adjustActionBar();
        applyWallpaper();
        // Set before anything can fail, so that back navigation, the cancel item or an error in
        // launchFragments all leave the host with a cancelled configuration.
        setResult(RESULT_CANCELED);

        mAppWidgetId = getAppWidgetId();

        // Only a fresh start builds the fragments; after recreation the fragment manager has
        // already restored them into their containers, and adding them again would create
        // duplicates.
        if (savedInstanceState == null) {
            launchFragments();
        } else {
            mWidgetConfigSettingsFragment = (WidgetConfigSettingsFragment) getFragmentManager()
                    .findFragmentById(R.id.container_fragment_widget_settings);

            mWidgetConfigPreviewFragment = (WidgetConfigPreviewFragment) getFragmentManager()
                    .findFragmentById(R.id.container_fragment_widget_preview);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add items to the action bar.
        getMenuInflater().inflate(R.menu.widget_config_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Saving is the only path that changes the result to RESULT_OK.
            case R.id.menu_item_save: {
                saveAndExit();
                return true;
            }
            case R.id.menu_item_cancel: {
                // Closes with the RESULT_CANCELED set in onCreate, so nothing is stored.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyWallpaper() {
        ImageView imgWallpaper = (ImageView) findViewById(R.id.img_wallpaper);
        // Layouts without an img_wallpaper view are skipped, so the wallpaper backdrop is
        // optional.
        if (imgWallpaper != null) {
            imgWallpaper.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
        }
    }

    private void adjustActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private int getAppWidgetId() {
        Intent intent = getIntent();
        // Without the extra, the id is AppWidgetManager.INVALID_APPWIDGET_ID.
        return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    private void launchFragments() {
        // Any failure here, including the IllegalArgumentException from WidgetPreviewFragments for
        // an unknown provider, is logged and the screen closes. No fragments are added and the
        // result stays cancelled.
        try {
            Class<? extends AbstractWidgetProvider> widgetProviderClass = WidgetUpdateManager.INSTANCE.getProvider(mAppWidgetId);

            // Each fragment is built with its own call to getDefaultSettings, so both start from
            // the same provider defaults.
            initPreviewFragment(widgetProviderClass);
            initSettingsFragment(widgetProviderClass);

            // Both fragments are added in one transaction, so they appear together.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_fragment_widget_settings, mWidgetConfigSettingsFragment)
                    .replace(R.id.container_fragment_widget_preview, mWidgetConfigPreviewFragment)
                    .commit();

        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
            finish();
        }
    }

    private void initPreviewFragment(Class<? extends AbstractWidgetProvider> widgetProviderClass) {

        mWidgetConfigPreviewFragment = WidgetPreviewFragments.getFragment(widgetProviderClass);

        Bundle args = new Bundle();
        args.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The preview reads this under "state" on a first start; after recreation it reads its own
        // saved state instead.
        args.putBundle("state", WidgetSettings.INSTANCE.getDefaultSettings(widgetProviderClass));
        mWidgetConfigPreviewFragment.setArguments(args);
    }

    private void initSettingsFragment(Class<? extends AbstractWidgetProvider> widgetProviderClass) {
        mWidgetConfigSettingsFragment = new WidgetConfigSettingsFragment();

        Bundle args = new Bundle();
        args.putBundle("state", WidgetSettings.INSTANCE.getDefaultSettings(widgetProviderClass));
        mWidgetConfigSettingsFragment.setArguments(args);
    }

    private void saveAndExit() {
        // Storing comes first so that the update started next runs after the settings for this id
        // are written.
        mWidgetConfigPreviewFragment.saveConfig();
        updateWidgetLayout();

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The result intent carries the widget id back to the host, as the app widget
        // configuration protocol expects.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Update widget layout on a background thread to avoid blocking the UI.
     */
    private void updateWidgetLayout() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; the activity may already be finishing when it runs,
                // since finish is called straight after execute.
                WidgetUpdateManager.INSTANCE.update(mAppWidgetId);
                return null;
            }

        }.execute();
    }
}
