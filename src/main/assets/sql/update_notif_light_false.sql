UPDATE alarm_profiles SET notif_light_enabled = 'no'
