/*
 * Shared names for the database: the file name, the schema version, the column names and the table
 * name. DatabaseAccess implements this interface so it can use them unqualified.
 */
package ch.garmevio.alarmclock.persistence.db;

public interface DatasourceConstants {
	String DATABASE_NAME = "alarm_clock.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, whose branches key on the old
	 * version.
	 */
	int DATABASE_VERSION = 2;
	
	// Column names
	String COLUMN_ID = "_id";
	String COLUMN_ACTIVE = "active";
	String COLUMN_NEXT_EXECUTION = "next_execution";
	String COLUMN_EXECUTION_TIME = "execution_time";
	String COLUMN_LABEL = "label";
	String COLUMN_SLEEP_PERIOD = "sleep_period";
	String COLUMN_REPETITIONS = "repetitions";
	String COLUMN_WEEKDAYS = "weekdays";    
	String COLUMN_SOUND_TYPE = "sound_type";
	String COLUMN_SOUND_MEDIA = "sound_media";
	String COLUMN_MAX_VOLUME = "max_volume";
	String COLUMN_INC_VOLUME_ENABLED = "inc_volume_enabled";
	String COLUMN_VIBRATION_ENABLED = "vibration_enabled";
    String COLUMN_NOTIF_LIGHT_ENABLED = "notif_light_enabled";

	// Table names
	String TABLE_ALARM_PROFILES = "alarm_profiles";
}
