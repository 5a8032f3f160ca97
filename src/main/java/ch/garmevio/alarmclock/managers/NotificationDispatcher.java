package ch.garmevio.alarmclock.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.app.BaseAlarmClockApp;
import ch.garmevio.alarmclock.screens.alarmlist.AlarmDataActivity;
import ch.garmevio.alarmclock.screens.alarmringer.RingerActivity;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.alarmclock.util.Constants;
import ch.garmevio.common.tools.Tools;

import java.text.MessageFormat;

import org.joda.time.DateTime;

/**
 * The notification type doubles as the notification id. dispatch replaces, and cancel removes, the
 * one shown for that type.
 */
public enum NotificationDispatcher {

    INSTANCE;

    public static final int NOTIFICATION_NEXT_ALARM = 100;
    public static final int NOTIFICATION_ACTIVE_RINGER = 101;

    /**
     * Distinct request codes keep these PendingIntents from replacing one another.
     */
    private static final int INTENT_CODE_MAIN_SCREEN = 24;
    private static final int INTENT_CODE_ALARM_DISMISS = 25;
    private static final int INTENT_CODE_ALARM_SNOOZE = 26;
    private static final int INTENT_CODE_RINGER_SCREEN = 27;

    private Context mContext;
    private Resources mResources;
    private NotificationManager mNotificationManager;

    NotificationDispatcher() {
        this.mContext = BaseAlarmClockApp.getAppContext();
        this.mResources = mContext.getResources();
        this.mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Dispatches the notification instance of the given type and with the given bundle to the {@link NotificationManager}
     *
     * @param notificationType {@link Integer} Type of which this notification is
     * @param bundle {@link Bundle} containing parameters for the notification to be built
     *
     * @see NotificationDispatcher#NOTIFICATION_ACTIVE_RINGER
     * @see NotificationDispatcher#NOTIFICATION_NEXT_ALARM
     */
    public void dispatch(int notificationType, Bundle bundle) {
        // Error checking
        if(notificationType != NOTIFICATION_NEXT_ALARM &&
                notificationType != NOTIFICATION_ACTIVE_RINGER) {
            // Unknown types are rejected here, so the switch below always assigns a notification.
            throw new IllegalArgumentException(
                    MessageFormat.format("Invalid value for parameter type: {0}", notificationType));
        }

        Notification.Builder builder = new Notification.Builder(mContext);
        // An ongoing notification cannot be swiped away; only cancel removes it.
        builder.setOngoing(true).setAutoCancel(false);

        // Build notification according to type
        Notification notification = null;
        switch(notificationType) {
            // The notification showing the most recent alarm time
            case NOTIFICATION_NEXT_ALARM:
                notification = buildNextAlarmNotification(builder, bundle);
                break;
            // The notification shown when a alarm ringer is active
            case NOTIFICATION_ACTIVE_RINGER:
                notification = buildActiveRingerNotification(builder, bundle);
                break;
        }

        // Posting again with the same id replaces the existing notification.
        mNotificationManager.notify(notificationType, notification);
    }

    /**
     * Cancels the notification of the given type
     *
     * @param notificationType {@link Integer} Type of which this notification is
     *
     * @see NotificationDispatcher#NOTIFICATION_ACTIVE_RINGER
     * @see NotificationDispatcher#NOTIFICATION_NEXT_ALARM
     */
    public void cancel(int notificationType) {
        // Error checking
        if(notificationType != NOTIFICATION_NEXT_ALARM &&
                notificationType != NOTIFICATION_ACTIVE_RINGER) {
            throw new IllegalArgumentException(
                    MessageFormat.format("Invalid value for parameter type: {0}", notificationType));
        }
        mNotificationManager.cancel(notificationType);
    }

    /**
     * Build the notification object showing the next alarm time.
     *
     * @param builder {@link Notification.Builder} instance to be used
     * @param bundle {@link Bundle} passed to this builder to configure the notification
     *
     * @return {@link Notification} instance
     */
    private Notification buildNextAlarmNotification(Notification.Builder builder, Bundle bundle) {
        // Get the latest alarm time from the bundle
        DateTime nextExecution = (DateTime)bundle.getSerializable("notif_time");

        // Intent to call when clicking on it
        Intent intent = new Intent(mContext, AlarmDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Put main screen on stack when calling alarm list
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Adds the manifest-declared parents of AlarmDataActivity, so Back from the opened screen
        // returns through them.
        stackBuilder.addParentStack(AlarmDataActivity.class);
        stackBuilder.addNextIntent(intent);

        // The bundle must hold a non-null "notif_time", which is used below without a check. The
        // text shows the abbreviated weekday followed by the app's time format.
        PendingIntent taskIntent = stackBuilder.getPendingIntent(INTENT_CODE_MAIN_SCREEN, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set all attributes to notification builder
        builder.setTicker(mResources.getString(R.string.notif_alarm_set_ticker))
                .setContentTitle(mResources.getString(R.string.notif_alarm_set_title))
                .setContentText(Tools.formatMessage(R.string.notif_alarm_set_content,
                        new Object[]{nextExecution.toString("EEE " + TimeUtils.getTimeFormat())}))
                .setContentIntent(taskIntent)
                .setSmallIcon(R.drawable.ic_notif_alarm_time);

        return builder.build();
    }

    /**
     * Build the notification object shown while the ringer is active.
     *
     * @param builder {@link Notification.Builder} instance to be used
     * @param bundle {@link Bundle} passed to this builder to configure the notification
     *
     * @return {@link Notification} instance
     */
    private Notification buildActiveRingerNotification(Notification.Builder builder, Bundle bundle) {
        // Reads "attempts_left" from the bundle, which is 0 when missing. It also reads
        // "notif_light_enabled", which turns the lights on when missing.
        Resources resources = mContext.getResources();

        // Intent to call when clicking on it
        Intent notifIntent = new Intent(mContext, RingerActivity.class);
        // If RingerActivity is already in the task, the activities above it are cleared instead of
        // starting a new copy.
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent taskIntent =
                PendingIntent.getActivity(mContext, INTENT_CODE_RINGER_SCREEN, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent called when user presses snooze button
        Intent snoozeIntent = new Intent("ch.garmevio.alarmclock.action.ALARM_SNOOZING");
        PendingIntent snoozePI = 
                PendingIntent.getBroadcast(mContext, INTENT_CODE_ALARM_SNOOZE, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Intent called when dismissing the alarm
        Intent stopIntent = new Intent("ch.garmevio.alarmclock.action.ALARM_DISMISSED");
        // The receiver of the dismiss action reads this caller value, so the two must stay in
        // sync.
        stopIntent.putExtra("alarm_stop_caller", Constants.IntentExtras.EXTRA_CALLER_NOTIF);
        PendingIntent stopPI = 
                PendingIntent.getBroadcast(mContext, INTENT_CODE_ALARM_DISMISS, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The text to be displayed
        String notifText = Tools.formatMessage(R.string.notif_ringer_content,
                new Object[]{bundle.getInt("attempts_left")});

        // Set all attributes of the builder, with big text style and action buttons
        builder.setTicker(mResources.getString(R.string.notif_ringer_ticker))
                .setContentTitle(mResources.getString(R.string.notif_ringer_title))
                .setContentIntent(taskIntent)
                .setContentText(notifText)
                .setSmallIcon(R.drawable.ic_notif_ringer)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notif_ringer))
                .setStyle(new Notification.BigTextStyle().bigText(notifText))
                .addAction(R.drawable.btn_notif_sleep,
                        resources.getString(R.string.button_snooze), snoozePI)
                .addAction(R.drawable.btn_notif_stop,
                        resources.getString(R.string.button_dismiss), stopPI);

        // Add lights to notification according to preference
        if(bundle.getBoolean("notif_light_enabled", true)) {
            // The first argument is an ARGB colour; the light blinks 100 ms on and 200 ms off.
            builder.setLights(-11500640, 100, 200);
        }

        return builder.build();
    }
}
