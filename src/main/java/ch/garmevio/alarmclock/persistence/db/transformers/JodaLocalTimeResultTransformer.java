/*
 * Stores a LocalTime as "HH:mm" text and parses it back with the same pattern, so seconds and
 * milliseconds are dropped: 07:30:45 is written as "07:30" and read back as 07:30:00. Null on
 * write, and null or empty text on read, give null.
 */
package ch.garmevio.alarmclock.persistence.db.transformers;

import android.text.TextUtils;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaLocalTimeResultTransformer extends ResultTransformer<String, LocalTime> {

    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("HH:mm");

    @Override
    public String asPersistentType(LocalTime modelVal) {
        return modelVal != null ? modelVal.toString(FORMATTER) : null;
    }

    @Override
    public LocalTime asModelType(String persistentVal) {
        return !TextUtils.isEmpty(persistentVal) ? LocalTime.parse(persistentVal, FORMATTER) : null;
    }
}
