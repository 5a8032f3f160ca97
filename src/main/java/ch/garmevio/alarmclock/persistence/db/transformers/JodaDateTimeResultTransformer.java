/*
 * Stores a DateTime as its milliseconds since the epoch and rebuilds it from that count in the
 * default time zone; null stays null both ways.
 */
package ch.garmevio.alarmclock.persistence.db.transformers;

import org.joda.time.DateTime;

public class JodaDateTimeResultTransformer extends ResultTransformer<Long, DateTime> {

    @Override
    public Long asPersistentType(DateTime modelVal) {
        return modelVal != null ? modelVal.getMillis() : null;
    }

    @Override
    public DateTime asModelType(Long persistentVal) {
        return persistentVal != null ? new DateTime(persistentVal.longValue()) : null;
    }
}
