package ch.garmevio.alarmclock.internal.media;

import android.net.Uri;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.app.AlarmClockApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sounds bundled in the app's raw resources.
 */
public class LocalMediaListProvider implements MediaListProvider {

    @Override
    public List<MediaTuple> getMediaList() {
        LocalMediaDisplayNameProvider nameProvider = new LocalMediaDisplayNameProvider();
        List<MediaTuple> mediaList = new ArrayList<>();
        for (Field field : R.raw.class.getFields()) {
            // Same form as AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI, since the selection is
            // matched by string.
            String uriString = "android.resource://" + AlarmClockApp.getAppContext().getPackageName()
                    + "/raw/" + field.getName();
            mediaList.add(new MediaTuple(uriString, nameProvider.getDisplayName(Uri.parse(uriString))));
        }
        return mediaList;
    }
}
