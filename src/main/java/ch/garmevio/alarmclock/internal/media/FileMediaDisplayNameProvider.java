package ch.garmevio.alarmclock.internal.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import ch.garmevio.alarmclock.app.AlarmClockApp;

/**
 * Names a music file chosen through the document picker, by its display name.
 */
public class FileMediaDisplayNameProvider implements MediaDisplayNameProvider {
    private static final String DEBUG_TAG = FileMediaDisplayNameProvider.class.getSimpleName();

    @Override
    public String getDisplayName(Uri uri) {
        if (uri == null) {
            return null;
        }
        // The file may be gone or no longer readable: it then has no name.
        try (Cursor cursor = AlarmClockApp.getAppContext().getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "Cannot read the name of " + uri, e);
            return null;
        }
    }
}
