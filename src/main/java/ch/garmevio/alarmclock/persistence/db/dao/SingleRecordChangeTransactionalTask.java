/*
 * Task that commits only when the statement reports exactly one affected row.
 */
package ch.garmevio.alarmclock.persistence.db.dao;

public abstract class SingleRecordChangeTransactionalTask extends TransactionalTaskAdapter<Integer> {

    @Override
    public boolean isSuccessful(Integer result) {
        return result.intValue() == 1;
    }
}
