package ch.garmevio.alarmclock.internal.media;

import android.content.Context;
import android.net.Uri;

import ch.garmevio.alarmclock.app.AlarmClockApp;

/**
 * Names the sounds bundled in the app's raw resources (android.resource://[package]/raw/[name])
 * after their resource name, e.g. "Electrocoustic".
 */
public class LocalMediaDisplayNameProvider implements MediaDisplayNameProvider {

    @Override
    public String getDisplayName(Uri uri) {
        if (uri == null || uri.getLastPathSegment() == null) {
            return null;
        }
        Context context = AlarmClockApp.getAppContext();
        String name = uri.getLastPathSegment();
        if (context.getResources().getIdentifier(name, "raw", context.getPackageName()) == 0) {
            return null;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
    }
}
