/*
 * Looks the URI up through RingtoneManager and returns the ringtone's title; a null URI, or one
 * for which no Ringtone comes back, yields null.
 */
package ch.garmevio.alarmclock.internal.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import ch.garmevio.alarmclock.app.AlarmClockApp;

/**
 * Names the system's ringtones and alarm sounds.
 */
public class SystemMediaDisplayNameProvider implements MediaDisplayNameProvider {

    @Override
    public String getDisplayName(Uri uri) {
        Context context = AlarmClockApp.getAppContext();
        Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        return ringtone == null ? null : ringtone.getTitle(context);
    }
}
