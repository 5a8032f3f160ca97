/*
 * Base task that accepts every result and does nothing on commit or rollback, so subclasses
 * override only what they need.
 */
package ch.garmevio.alarmclock.persistence.db.dao;

public abstract class TransactionalTaskAdapter<T> implements TransactionalTask<T> {

    @Override
    public boolean isSuccessful(T result) {
        return true;
    }

    @Override
    public void onCommit(T result) {
        // nothing
    }

    @Override
    public void onRollback(T result) {
        // nothing
    }
}
