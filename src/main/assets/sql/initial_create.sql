CREATE TABLE alarm_profiles (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    label TEXT,
    active TEXT,
    execution_time TEXT,
    weekdays TEXT,
    next_execution INTEGER,
    sound_type TEXT,
    sound_media TEXT,
    max_volume INTEGER,
    inc_volume_enabled TEXT,
    vibration_enabled TEXT,
    sleep_period INTEGER,
    repetitions INTEGER
)
