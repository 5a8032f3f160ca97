/*
 * Groups the app's shared constants into nested interfaces by use: time-format patterns, a widget
 * id, intent action strings, extra and message codes, bundle and preference key strings, click
 * tolerances and ad timing values. Interface fields are implicitly public, static and final, and
 * nested interfaces are implicitly static. The primitive and string fields are compile-time
 * constants that are copied into each class reading them, so a changed value reaches those classes
 * only when they are recompiled.
 */
package ch.garmevio.alarmclock.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public interface Constants {
    /**
     * Zero-padded 24-hour pattern, e.g. 07:05; the 12-hour pattern below gives 7:05 with an
     * unpadded hour and a locale-dependent AM/PM marker. TimeUtils.getTimeFormat picks between the
     * two.
     */
    public static final String TIME_FORMAT_24 = "HH:mm";
    public static final String TIME_FORMAT_12 = "h:mm a";

    public static interface Widgets {
        public static final int DUMMY_APP_WIDGET_ID = -999;
    }

    public static interface IntentExtras {
        public static final int EXTRA_CALLER_UI = 1;
        public static final int EXTRA_CALLER_NOTIF = 2;
    }

    public static interface IntentActions {
        /**
         * Every action string has the package-name prefix, and a new action should follow it so
         * that it is not confused with another app's action.
         */
        public static final String INTENT_ACTION_ALARM_TIME = "ch.garmevio.alarmclock.action.ALARM_TIME";
        public static final String INTENT_ACTION_WIDGET_UPDATE = "ch.garmevio.alarmclock.action.WIDGET_UPDATE";
        public static final String INTENT_ACTION_ALARM_DISMISSED = "ch.garmevio.alarmclock.action.ALARM_DISMISSED";
        public static final String INTENT_ACTION_ALARM_SNOOZING = "ch.garmevio.alarmclock.action.ALARM_SNOOZING";
        public static final String INTENT_ACTION_SELECT_MEDIA = "ch.garmevio.alarmclock.action.SELECT_MEDIA";
        public static final String INTENT_ACTION_RINGER_MESSAGE = "ch.garmevio.alarmclock.action.RINGER_MESSAGE";
    }

    public static interface BundleKeys {
        /**
         * Two constants with the same value would read and write the same entry. A value does not
         * always echo its constant's name: NOTIF_ATTEMPTS_LEFT is "attempts_left" and
         * ALARM_STOP_EDIT is "stop_and_edit", so search by value as well as by name.
         */
        public static final String BUNDLE_KEY_MODEL_ID = "model_id";
        public static final String BUNDLE_KEY_DURATION_MILLIS = "duration_millis";
        public static final String BUNDLE_KEY_REMAINING_MILLIS = "remaining_millis";
        public static final String BUNDLE_KEY_ORIGINAL_MODEL_OBJECT = "original_model_object";
        public static final String BUNDLE_KEY_MODEL_OBJECT = "model_object";
        public static final String BUNDLE_KEY_CLOCK_MAX_HEIGHT = "clock_max_height";
        public static final String BUNDLE_KEY_CLOCK_MAX_WIDTH = "clock_max_width";
        public static final String BUNDLE_KEY_WIDGET_ID = "widget_id";
        public static final String BUNDLE_KEY_WIDGET_LAYOUT_ID = "widget_layout_id";
        public static final String BUNDLE_KEY_WIDGET_ALLOCATED_WIDTH = "widget_allocated_width";
        public static final String BUNDLE_KEY_WIDGET_ALLOCATED_HEIGHT = "widget_allocated_height";
        public static final String BUNDLE_KEY_THEME_INVENTORY = "theme_inventory";
        public static final String BUNDLE_KEY_THEME = "theme";
        public static final String BUNDLE_KEY_THEME_RESOLVER = "theme_resolver";
        public static final String BUNDLE_KEY_SEEKBAR_HEIGHT = "seekbar_height";
        public static final String BUNDLE_KEY_MESSAGE_TYPE = "message_type";
        public static final String BUNDLE_KEY_ALARM_ID = "alarm_id";
        public static final String BUNDLE_KEY_SELECTED_MEDIA_URI = "selected_media_uri";
        public static final String BUNDLE_KEY_MEDIA_SOURCE_TYPE = "media_source_type";
        public static final String BUNDLE_KEY_ALARM_STOP_CALLER = "alarm_stop_caller";
        public static final String BUNDLE_KEY_NOTIF_TIME = "notif_time";
        public static final String BUNDLE_KEY_NOTIF_ATTEMPTS_LEFT = "attempts_left";
        public static final String BUNDLE_KEY_ALARM_STOP_EDIT = "stop_and_edit";
        public static final String BUNDLE_KEY_STATE = "state";
        public static final String BUNDLE_KEY_NOTIF_LIGHT_ENABLED = "notif_light_enabled";
    }

    public static interface Messages {
        /**
         * Codes run from 0 to 4 with no repeats, and a new message needs its own unused value.
         */
        public static final int MESSAGE_SLEEP_TIMER_TICK = 0;
        public static final int MESSAGE_ALARM_DISMISSED = 1;
        public static final int MESSAGE_ALARM_SNOOZING = 2;
        public static final int MESSAGE_ALARM_RESTARTED = 3;
        public static final int MESSAGE_RINGER_TIMER_TICK = 4;
    }

    public static interface Tolerance {
        /**
         * The deviation limit is a float and the delay limit a long.
         */
        public static final float MAX_CLICK_DEVIATION = 50f;
        public static final long MAX_CLICK_DELAY = 400;
    }

    public static interface Ads {
        /**
         * The leading 1000L makes the whole product a long; 3 hours come to 10,800,000 ms.
         */
        public static final long INTERSTITIAL_INSTALL_DELAY = 1000L * 60 * 60 * 3; // 3 hours
        /**
         * The 8L operand makes the product a long, giving 8,000 ms.
         */
        public static final long INTERSTITIAL_SHOW_DELAY = 1000 * 8L; // 8 seconds
        /**
         * 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms, computed in long arithmetic because the first
         * factor is 1000L.
         */
        public static final long INTERSTITIAL_TIME_FRAME = 1000L * 60 * 60 * 24 * 3; // 3 days
        /**
         * Parsed once, when Ads is first initialized, as midnight of that day in Joda's default
         * time zone, so the instant it marks depends on the zone in effect at that moment.
         */
        public static final DateTime INTERSTITIAL_START_POINT = DateTime.parse("01.11.2015",
                DateTimeFormat.forPattern("dd.MM.yyyy"));
        public static final String INTERSTITIAL_META_KEY = "ADMOB_MEDIATION_INTERSTITIAL_ID";

        public static final String PREF_KEY_INSTALL_DATE_TIMESTAMP = "install_date";
        public static final String PREF_LAST_INTERSTITIAL_TIMESTAMP = "last_interstitial";
    }

    public static interface PreferenceKeys {
        /**
         * These fields omit public but are still public static final, since they belong to an
         * interface. Changing a value means anything stored under the old key is no longer found.
         */
        static final String PREF_KEY_TIME = "alarm_time";
        static final String PREF_KEY_DAYS = "alarm_days";
        static final String PREF_KEY_REPETITIONS = "repetitions";
        static final String PREF_KEY_SOUND_TYPE = "sound_type";
        static final String PREF_KEY_SOUND_PROVIDED = "sound_media_provided";
        static final String PREF_KEY_SOUND_FILE = "sound_media_file";
        static final String PREF_KEY_SOUND_SYSTEM = "sound_media_system";
        static final String PREF_KEY_SLEEP_PERIOD = "sleep_period";
        static final String PREF_KEY_SCREEN_ON = "screen_on";
        static final String PREF_KEY_LABEL = "alarm_label";
        static final String PREF_KEY_VIBRATION = "vibration";
        static final String PREF_KEY_INCREMENTAL_VOLUME = "incremental_volume";
        static final String PREF_KEY_MAX_VOLUME = "max_volume";
        static final String PREF_KEY_TRANSPARENT_BACKGROUND = "transparent_background";
        static final String PREF_KEY_BACKGROUND_ALPHA = "background_alpha";
        static final String PREF_KEY_LAST_CLOCK_INDEX = "last_clock_index";
        static final String PREF_CAT_KEY_SOUND_SETTINGS = "cat_sound_settings";
        static final String PREF_KEY_NOTIF_LIGHT = "notif_light";
        static final String PREF_KEY_SHOW_DATE = "show_date";
        static final String PREF_KEY_SHOW_ALARM = "show_alarm";
    }
}
