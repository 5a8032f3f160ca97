/*
 * Creates and migrates the app's SQLite database by running SQL scripts from the assets folder
 * "sql/". SQLiteOpenHelper calls onCreate when no database file exists yet, and calls onUpgrade
 * when the stored version is lower than DATABASE_VERSION. Both hand each script name to
 * executeSqlScript, which reads the whole file as UTF-8 and passes it to execSQL.
 */
package ch.garmevio.alarmclock.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseAccess extends SQLiteOpenHelper implements DatasourceConstants {
    private static final String DEBUG_TAG = DatabaseAccess.class.getSimpleName();

    private Context mContext;

    public DatabaseAccess(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A fresh install runs the create script and then the column-adding script, so it ends at
        // the same schema as a database upgraded from version 1.
        executeSqlScript(sqLiteDatabase, "initial_create.sql");
        executeSqlScript(sqLiteDatabase, "alter_add_notif_light.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled; any other old version leaves the schema untouched.
        if(oldVersion == 1) {
            executeSqlScript(sqLiteDatabase, "alter_add_notif_light.sql");
            executeSqlScript(sqLiteDatabase, "update_notif_light_false.sql");
        }
    }

    private void executeSqlScript(SQLiteDatabase db, String pathToScript) {
        try (InputStream in = mContext.getAssets().open("sql/"+pathToScript)) {
            String text = CharStreams.toString(new InputStreamReader(in, "UTF-8"));
            db.execSQL(text);

        } catch (IOException e) {
            // A missing or unreadable script is logged and swallowed, so opening the database
            // still succeeds without that script's changes.
            Log.e(DEBUG_TAG, "", e);
        }
    }
}
