/*
 * Holds the app-wide settings read from SharedPreferences; XmlPersistenceResolver fills the
 * annotated field through its implicit no-argument constructor.
 */
package ch.garmevio.alarmclock.persistence.xml.entity;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.xml.annotation.XmlPreference;

import com.google.common.base.MoreObjects;

/**
 * Class to map global application settings in the data layer.
 */
public class AppSettings {

    /**
     * When the preference is absent, the text "CHARGING" is turned into ScreenMode.CHARGING.
     */
    @XmlPreference(key = R.string.pref_key_screen_on, defaultStringValue = "CHARGING")
    private ScreenMode screenMode;

    public ScreenMode getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(ScreenMode screenMode) {
        this.screenMode = screenMode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("screenMode", screenMode).toString();
    }

}
