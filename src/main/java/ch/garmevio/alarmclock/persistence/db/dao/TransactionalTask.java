/*
 * Callback contract for doInTransaction: run the work, judge its result, then react to commit or
 * rollback.
 */
package ch.garmevio.alarmclock.persistence.db.dao;

import android.database.sqlite.SQLiteDatabase;

public interface TransactionalTask<T> {

    public T execute(SQLiteDatabase db) throws Exception;

    public boolean isSuccessful(T result);

    public void onCommit(T result);

    public void onRollback(T result);
}
