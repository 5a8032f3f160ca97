package ch.garmevio.alarmclock.internal;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import ch.garmevio.alarmclock.app.AlarmClockApp;

/**
 * Facts about the device.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    /**
     * @return True when the device shows an on-screen navigation bar, that is when it has
     * neither a hardware menu key nor a hardware back key
     */
    public static boolean hasNavigationBar() {
        boolean hasMenuKey = ViewConfiguration.get(AlarmClockApp.getAppContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }
}
