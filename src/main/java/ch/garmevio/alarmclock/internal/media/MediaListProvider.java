package ch.garmevio.alarmclock.internal.media;

import java.util.List;

/**
 * Lists the sounds of one source.
 */
public interface MediaListProvider {
    List<MediaTuple> getMediaList();
}
