ALTER TABLE alarm_profiles ADD COLUMN notif_light_enabled TEXT
