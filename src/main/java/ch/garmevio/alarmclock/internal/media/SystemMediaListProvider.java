/*
 * Builds the list in two steps: first one entry for the default system URI, named by
 * SystemMediaDisplayNameProvider, then one entry per cursor row of the system sounds. Each row
 * takes its URI from the row position and its title from the cursor's title column. A failure
 * while reading the cursor is logged, and the entries gathered so far are returned with the
 * default still first.
 */
package ch.garmevio.alarmclock.internal.media;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the system's alarm sounds and ringtones, the default ringtone first.
 */
public class SystemMediaListProvider implements MediaListProvider {
    private static final String DEBUG_TAG = SystemMediaListProvider.class.getSimpleName();

    private final Context mContext;

    public SystemMediaListProvider(Context context) {
        mContext = context;
    }

    @Override
    public List<MediaTuple> getMediaList() {
        List<MediaTuple> mediaList = new ArrayList<>();
        SystemMediaDisplayNameProvider nameProvider = new SystemMediaDisplayNameProvider();
        // The default entry carries the same URI as new profiles, so it shows as selected.
        String defaultUri = AlarmSoundSettings.DEFAULT_SYSTEM_MEDIA_URI;
        mediaList.add(new MediaTuple(defaultUri, nameProvider.getDisplayName(Uri.parse(defaultUri))));

        RingtoneManager ringtoneManager = new RingtoneManager(mContext);
        // The two type flags are OR'ed, so one cursor covers both alarm sounds and ringtones.
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE);
        try {
            Cursor cursor = ringtoneManager.getCursor();
            while (cursor != null && cursor.moveToNext()) {
                mediaList.add(new MediaTuple(ringtoneManager.getRingtoneUri(cursor.getPosition()).toString(),
                        cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)));
            }
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "Cannot list the system sounds", e);
        }
        return mediaList;
    }
}
