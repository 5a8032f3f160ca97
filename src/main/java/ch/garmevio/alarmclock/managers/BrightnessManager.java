package ch.garmevio.alarmclock.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import ch.garmevio.alarmclock.app.AlarmClockApp;
import ch.garmevio.alarmclock.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Simple wrapper around the brightness settings of the device.</p>
 *
 * <p>This singleton offers storing the brightness, the possibility to apply and the
 * option to revert to a state before it was applied - independent from the source
 * invoking it.</p>
 */
public enum  BrightnessManager implements Constants.PreferenceKeys {

    /**
     * Brightness is stored per activity, keyed by simple class name, so same-named classes in
     * different packages share one value. The cache reaches preferences only through save().
     */
    INSTANCE;

    private static final String DEBUG_TAG = BrightnessManager.class.getSimpleName();
    /**
     * Returned by the preference lookup when no value is stored for that key.
     */
    private static final float DEFAULT_BRIGHTNESS_VALUE = -999;

    private Context mContext;
    private SharedPreferences mPrefs;
    private Map<String, Float> mCache;

    BrightnessManager() {
        this.mContext = AlarmClockApp.getAppContext();
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Initial capacity 1; the map grows as more activities are stored.
        this.mCache = new HashMap<>(1);
    }

    /**
     * Applies the last known brightness value from either cache,
     * persistence or system settings. Uses in this order.
     *
     * @param activity {@link Activity} Activity to apply brightness to
     */
    public void restore(Activity activity) {
        String className = activity.getClass().getSimpleName();
        float valueToUse;

        // First check the cache
        if(mCache.containsKey(className)) {
            valueToUse = mCache.get(className);
        } else {
            // No cache - look up the settings
            valueToUse = fromPreference(className);

            // If that also doesn't have something, use the system brightness setting
            if(valueToUse == DEFAULT_BRIGHTNESS_VALUE) {
                // Nothing is cached or stored, so the current system brightness is used instead.
                valueToUse = fromSystem();
            }

            // Put it in the cache, no matter where it came from
            mCache.put(className, valueToUse);
        }

        apply(valueToUse, activity.getWindow());
    }

    /**
     * Applies the given brightness value to this {@link Activity} and stores it,
     * so all alother {@link Activity}s have same brightness level.
     *
     * @param brightnessValue {@link Float} Value to set
     * @param activity {@link Activity} instance to apply value to and store it for
     */
    public void applyAndStore(float brightnessValue, Activity activity) {
        // Only the cache changes here; the value survives restarts only after save().
        mCache.put(activity.getClass().getSimpleName(), brightnessValue);
        apply(brightnessValue, activity.getWindow());
    }

    /**
     * Applies the given brightness value to this {@link Activity}.
     *
     * @param brightnessValue {@link Float} Value to set
     * @param activity {@link Activity} instance to apply value to
     */
    public void apply(float brightnessValue, Activity activity) {
        apply(brightnessValue, activity.getWindow());
    }

    /**
     * Does the actual applying work, using a {@link Window} instance.
     *
     * @param brightnessValue {@link Float} Value to set
     * @param window {@link Window} instance to apply value to
     */
    private void apply(float brightnessValue, Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window brightness runs from 0 to 1; a negative value means the system setting is used.
        // setAttributes must be called for the change to take effect.
        lp.screenBrightness = brightnessValue;
        window.setAttributes(lp);
    }

    /**
     * Saves the current cache to preferences
     */
    public void save() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for(Map.Entry<String, Float> entry : mCache.entrySet()) {
            editor.putFloat(entry.getKey(), entry.getValue());
        }
        // apply() writes to disk asynchronously.
        editor.apply();
    }

    /**
     * Retrieves brightness value from cache or system settings
     *
     * @param activity {@link Activity} instance to get value for
     */
    public float retrieve(Activity activity) {
        Float valueToUse = mCache.get(activity.getClass().getSimpleName());
        // Unlike restore, this skips stored preferences and falls back to the system value.
        return valueToUse != null ? valueToUse : fromSystem();
    }

    /**
     * Retrieves brightness value saved in preferences. In case nothing is there,
     * it returns {@link BrightnessManager#DEFAULT_BRIGHTNESS_VALUE}.
     *
     * @param className simple class name of the activity to get value for
     *
     * @return {@link Float} brightness value
     */
    private float fromPreference(String className) {
        return mPrefs.getFloat(className, DEFAULT_BRIGHTNESS_VALUE);
    }

    /**
     * Retrieves brightness value from system settings.
     *
     * @return {@link Float} System brightness value
     */
    private float fromSystem() {
        // Store const for magic number -999000
        final float PREFERENCE_NOT_SET = -999000;

        // Retrieve brightness value directly from system
        float brightnessValue = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                (int) PREFERENCE_NOT_SET);

        // Adjust system value to float
        brightnessValue /= 255;
        // The system setting runs from 0 to 255 and is scaled to the window range; for example,
        // 128 gives about 0.50.
        return brightnessValue;
    }
}
