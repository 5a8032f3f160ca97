/*
 * Reads and writes alarm profiles in the alarm_profiles table of the app's SQLite database. Reads
 * query the table and turn cursor rows into AlarmProfile objects through DbPersistenceResolver.
 * Writes first convert the profile to ContentValues. They then run a TransactionalTask through
 * doInTransaction, which commits only when the task's isSuccessful accepts the result. After a
 * commit, the task publishes an AlarmProfileDbEvent on the EventBus so other parts of the app
 * learn of the insert, update or delete. Exceptions raised by the work inside a transaction are
 * logged, not thrown to the caller.
 */
package ch.garmevio.alarmclock.persistence.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.garmevio.alarmclock.app.AlarmClockApp;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.impl.AlarmProfileDbEvent;
import ch.garmevio.alarmclock.events.impl.DatabaseEventType;
import ch.garmevio.alarmclock.persistence.db.DatabaseAccess;
import ch.garmevio.alarmclock.persistence.db.DbPersistenceResolver;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AlarmProfileDAOImpl implements AlarmProfileDAO {

    private static final String DEBUG_TAG = AlarmProfileDAOImpl.class.getSimpleName();

    @Override
    public List<AlarmProfile> loadList() {
        Log.d(DEBUG_TAG, "Preparing to load profile list");

        // Sorts by the active column descending, then by next_execution ascending. Rows with the
        // same active value therefore run from the earliest next execution to the latest.
        final String sortOrder = //
            "active DESC, " + //
            "next_execution ASC";

        Cursor cursor = getReadableDatabase().query( //
            "alarm_profiles",//
            null, null, null, null, null, //
            sortOrder //
        );

        // Sized to the row count so the list never regrows while rows are copied. The cursor
        // starts before the first row, so the loop visits each row once, and an empty table gives
        // an empty list.
        List<AlarmProfile> alarmProfiles = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            alarmProfiles.add(DbPersistenceResolver.toEntity(AlarmProfile.class, cursor));
        }

        cursor.close();
        return alarmProfiles;
    }

    @Override
    public AlarmProfile loadProfile(Long id) {
        Log.d(DEBUG_TAG, MessageFormat.format("Preparing to load profile with ID {0}", id));

        // Matches the row whose _id equals the given ID, bound as a string argument. A null id
        // throws NullPointerException from toString before any query runs.
        Cursor cursor = getReadableDatabase().query( //
            "alarm_profiles", //
            null,//
            "_id = ?", //
            new String[]{ id.toString() }, //
            null, null, null, null //
        );

        // The cursor is passed to toEntity without being moved first, so positioning it is left to
        // DbPersistenceResolver.
        AlarmProfile alarmProfile = DbPersistenceResolver.toEntity(AlarmProfile.class, cursor);
        cursor.close();
        return alarmProfile;
    }

    @Override
    public List<AlarmProfile> loadActiveProfiles() {
        Log.d(DEBUG_TAG, "Preparing to load all active profiles");

        // The filter binds the text "yes" for the active column. There is no order clause, so the
        // list comes back in whatever order SQLite returns.
        Cursor cursor = getReadableDatabase().query( //
            "alarm_profiles",//
            null, //
            "active = ?", //
            new String[]{ "yes" }, //
            null, null, null //
        );

        List<AlarmProfile> alarmProfiles = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            alarmProfiles.add(DbPersistenceResolver.toEntity(AlarmProfile.class, cursor));
        }

        cursor.close();
        return alarmProfiles;
    }

    @Override
    public AlarmProfile loadNearestActiveProfile() {
        Log.d(DEBUG_TAG, "Preparing to load nearest active profile");

        // Uses the same active filter as loadActiveProfiles, ordered by next_execution ascending
        // with a limit of "1". At most one row comes back, the one with the earliest next
        // execution.
        Cursor cursor = getReadableDatabase().query( //
            "alarm_profiles", //
            null, //
            "active = ?", //
            new String[]{ "yes" }, //
            null, null, //
            "next_execution ASC", //
            "1" //
        );

        AlarmProfile profile = DbPersistenceResolver.toEntity(AlarmProfile.class, cursor);
        cursor.close();
        return profile;
    }

    @Override
    public Long save(final AlarmProfile alarmProfile) {
        Log.d(DEBUG_TAG, MessageFormat.format("Preparing to insert profile {0}", alarmProfile));

        // Column values are built before the transaction starts, so the transaction holds only the
        // insert itself.
        final ContentValues contentValues = new ContentValues();
        DbPersistenceResolver.toContentValues(contentValues, alarmProfile);

        SQLiteDatabase db = getWritableDatabase();
        // Returns the new row ID after a commit. If the insert throws, the exception is logged and
        // null is returned instead.
        return doInTransaction(db, new InsertTransactionalTask() {

            @Override
            public Long execute(SQLiteDatabase db) throws Exception {
                // insertOrThrow reports errors as exceptions, which doInTransaction catches.
                // InsertTransactionalTask still rejects a -1 row ID.
                return db.insertOrThrow("alarm_profiles", //
                    null, //
                    contentValues //
                );
            }

            @Override
            public void onCommit(Long rowId) {
                // The ID is set before the event is published, so listeners receive the profile
                // with its new key.
                alarmProfile.setId(rowId);
                EventBus.INSTANCE.publishEvent(new AlarmProfileDbEvent(DatabaseEventType.INSERT, alarmProfile));
            }
        });
    }

    @Override
    public void update(final AlarmProfile alarmProfile) {
        Log.d(DEBUG_TAG, MessageFormat.format("Preparing to update profile {0}", alarmProfile));

        final ContentValues contentValues = new ContentValues();
        DbPersistenceResolver.toContentValues(contentValues, alarmProfile);

        SQLiteDatabase db = getWritableDatabase();
        // The update is kept only when exactly one row changed. If no row has this profile's ID,
        // the transaction is rolled back and no UPDATE event is sent.
        doInTransaction(db, new SingleRecordChangeTransactionalTask() {

            @Override
            public Integer execute(SQLiteDatabase db) throws Exception {
                // A profile without an ID makes getId().toString() throw inside execute. The
                // exception is logged and the transaction ends without a commit.
                return db.update("alarm_profiles", //
                    contentValues, //
                    "_id = ?", //
                    new String[]{ alarmProfile.getId().toString() } //
                );
            }

            @Override
            public void onCommit(Integer nrOfRows) {
                EventBus.INSTANCE.publishEvent(new AlarmProfileDbEvent(DatabaseEventType.UPDATE, alarmProfile));
            }
        });
    }

    @Override
    public void delete(final AlarmProfile alarmProfile) {
        Log.d(DEBUG_TAG, MessageFormat.format("Preparing to delete profile {0}", alarmProfile));

        SQLiteDatabase db = getWritableDatabase();
        // As with update, the delete commits and publishes DELETE only when exactly one row is
        // removed.
        doInTransaction(db, new SingleRecordChangeTransactionalTask() {

            @Override
            public Integer execute(SQLiteDatabase db) throws Exception {
                return db.delete("alarm_profiles", //
                    "_id = ?", //
                    new String[]{ alarmProfile.getId().toString() } //
                );
            }

            @Override
            public void onCommit(Integer nrOfRows) {
                EventBus.INSTANCE.publishEvent(new AlarmProfileDbEvent(DatabaseEventType.DELETE, alarmProfile));
            }
        });
    }

    /**
     * Each call builds a new DatabaseAccess on the application context and asks it for a handle;
     * getWritableDatabase below works the same way.
     */
    private SQLiteDatabase getReadableDatabase() {
        DatabaseAccess databaseAccess = new DatabaseAccess(AlarmClockApp.getAppContext());
        return databaseAccess.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        DatabaseAccess databaseAccess = new DatabaseAccess(AlarmClockApp.getAppContext());
        return databaseAccess.getWritableDatabase();
    }

    /**
     * Runs one task inside a database transaction. The transaction is marked successful, and
     * onCommit runs, only when execute returns and isSuccessful accepts the result. onRollback
     * runs only when an exception is thrown, with result still null if execute itself threw. The
     * raw result is returned either way, for example 0 rows when an update matched nothing.
     */
    private <T> T doInTransaction(SQLiteDatabase db, TransactionalTask<T> task) {
        T result = null;

        db.beginTransaction();
        try {
            result = task.execute(db);
            if (task.isSuccessful(result)) {
                db.setTransactionSuccessful();
                task.onCommit(result);
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Exception thrown while performing transactional task", e);
            task.onRollback(result);
        } finally {
            // Always runs. It commits when setTransactionSuccessful was reached and rolls back
            // otherwise, which includes a result that isSuccessful refused.
            db.endTransaction();
        }

        return result;
    }
}
