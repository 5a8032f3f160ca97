package ch.garmevio.alarmclock.app;

import ch.garmevio.alarmclock.R;

/**
 * The alarm clock application, named in the manifest.
 */
public class AlarmClockApp extends BaseAlarmClockApp {

    @Override
    public String getSupportEmail() {
        return getString(R.string.support_email);
    }

    @Override
    public String[] getProFeaturesAll() {
        return getResources().getStringArray(R.array.pro_features);
    }
}
