/*
 * Insert task that treats a -1 row ID as failure, so such inserts roll back.
 */
package ch.garmevio.alarmclock.persistence.db.dao;

public abstract class InsertTransactionalTask extends TransactionalTaskAdapter<Long> {

    @Override
    public boolean isSuccessful(Long result) {
        return result.longValue() != -1;
    }
}
