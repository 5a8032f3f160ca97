/*
 * Stores a Boolean as "yes" or "no" and keeps null as null; on reading, any string other than
 * "yes" gives false.
 */
package ch.garmevio.alarmclock.persistence.db.transformers;

public class BooleanResultTransformer extends ResultTransformer<String, Boolean> {

    @Override
    public String asPersistentType(Boolean modelVal) {
        return modelVal != null ? modelVal.equals(Boolean.TRUE) ? "yes" : "no" : null;
    }

    @Override
    public Boolean asModelType(String persistentVal) {
        return persistentVal != null ? "yes".equals(persistentVal) : null;
    }
}
