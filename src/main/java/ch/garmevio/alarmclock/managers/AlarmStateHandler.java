package ch.garmevio.alarmclock.managers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.app.BaseAlarmClockApp;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.alarmclock.widget.WidgetUpdateManager;
import ch.garmevio.common.tools.Tools;

import java.io.Serializable;
import java.text.MessageFormat;

import org.joda.time.DateTime;

/**
 * Coordinates storage, alarm scheduling, the next-alarm notification and widgets. Each public
 * method rejects null on the caller's thread, then does the work in an AsyncTask.
 */
public enum AlarmStateHandler {

    INSTANCE;

    private static final String DEBUG_TAG = AlarmStateHandler.class.getSimpleName();
    // Delay for toast messages used to keep multiple toasts from stacking
    private static final long DELAY_TOAST_MESSAGE = 1500;

    private Handler mMessageQueueHandler;

    AlarmStateHandler() {
        // Handler() binds to the Looper of the constructing thread. The first access to INSTANCE
        // must happen on a looper thread, or construction throws. Toasts run on that thread.
        this.mMessageQueueHandler = new Handler();
    }

    /**
     * Handle the saving of an alarm profile
     *
     * @param alarmProfile {@link AlarmProfile} Profile to be saved
     */
    public void handleSave(AlarmProfile alarmProfile) {
        if(alarmProfile == null) {
            throw new IllegalArgumentException("Parameter 'alarmProfile' is null, aborting...");
        }

        Log.d(DEBUG_TAG, MessageFormat.format("Handling save event for {0}", alarmProfile));

        new AsyncTask<AlarmProfile, Void, DateTime>() {
            @Override
            protected DateTime doInBackground(AlarmProfile... params) {
                Log.d(DEBUG_TAG, MessageFormat.format("doInBackground called with parameters {0}", (Object[]) params));
                AlarmProfile alarmProfile = params[0];

                // The time settings might have changed - recompute the next execution
                AlarmStateHandler.this.recomputeNextExecution(alarmProfile.getTimeSettings());

                // Save the profile
                if(alarmProfile.getId() == null) {
                    // save returns the new id, and it is set before dispatchFor because
                    // dispatchFor uses the id as the PendingIntent request code.
                    alarmProfile.setId(AlarmProfileDAO.INSTANCE.get().save(alarmProfile));
                } else {
                    AlarmProfileDAO.INSTANCE.get().update(alarmProfile);
                }

                // In case the profile is active, dispatch it to the alarm manager
                if(alarmProfile.isActive()) {
                    // Runs after the save, so the notification query below sees the stored next
                    // execution.
                    AlarmDispatcher.INSTANCE.dispatchFor(alarmProfile);
                } else {
                    // Saved switched off: an alarm set earlier for it must not go off
                    AlarmDispatcher.INSTANCE.cancelFor(alarmProfile.getId());
                }
                // And also update the notification
                AlarmStateHandler.this.updateNotification();

                // Update all widgets
                WidgetUpdateManager.INSTANCE.updateAll();

                // A null result means no toast is shown.
                return alarmProfile.isActive() ?
                        alarmProfile.getTimeSettings().getNextExecution() :
                        null;
            }

            /* (non-Javadoc)
             * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
             */
            @Override
            protected void onPostExecute(DateTime nextExecution) {
                // in case an alarm was set, show info as toast
                if(nextExecution != null) {
                    AlarmStateHandler.this.showNextAlarmToast(nextExecution);
                }
            }
        }.execute(alarmProfile);
    }

    /**
     * Handle the deletion of an alarm profile
     *
     * @param alarmProfile {@link AlarmProfile} Profile to be deleted
     */
    public void handleDeletion(AlarmProfile alarmProfile) {
        if(alarmProfile == null) {
            throw new IllegalArgumentException("Parameter 'alarmProfile' is null, aborting...");
        }

        Log.d(DEBUG_TAG, MessageFormat.format("Handling delete event for {0}", alarmProfile));

        new AsyncTask<AlarmProfile, Void, Void>() {
            @Override
            protected Void doInBackground(AlarmProfile... params) {
                Log.d(DEBUG_TAG, MessageFormat.format("doInBackground called with parameters {0}", (Object[]) params));
                // Cancelling comes before the delete while the id is still usable. The
                // notification is refreshed afterwards so the deleted profile is no longer found
                // as nearest.
                AlarmProfile alarmProfile = params[0];

                // Cancel any dispatches the alarm manager had set up for this profile
                AlarmDispatcher.INSTANCE.cancelFor(alarmProfile.getId());

                // Delete the profile
                AlarmProfileDAO.INSTANCE.get().delete(alarmProfile);

                // Update the notification and widgets
                AlarmStateHandler.this.updateNotification();
                WidgetUpdateManager.INSTANCE.updateAll();

                return null;
            }
        }.execute(alarmProfile);
    }

    /**
     * Handle the event of an alarm going off
     *
     * @param alarmProfileId {@link Long} ID of the alarm profile what went off
     */
    public void handleAlarmEvent(Long alarmProfileId) {
        if(alarmProfileId == null) {
            throw new IllegalArgumentException("Parameter 'alarmProfileId' is null, aborting...");
        }

        Log.d(DEBUG_TAG, MessageFormat.format("Handling alarm event for alarm ID {0}", alarmProfileId));

        new AsyncTask<Long, Void, Void>() {
            @Override
            protected Void doInBackground(Long... params) {
                Log.d(DEBUG_TAG, MessageFormat.format("doInBackground called with parameters {0}", (Object[]) params));
                Long alarmProfileId = params[0];

                // Get the alarm profile
                AlarmProfile alarmProfile = AlarmProfileDAO.INSTANCE.get().loadProfile(alarmProfileId);
                // The id must still belong to a stored profile, since the result is used without a
                // check.
                AlarmTimeSettings timeSettings = alarmProfile.getTimeSettings();

                // In case the weekdays set is empty, this profile is not active anymore
                if(timeSettings.getWeekdays().isEmpty()) {
                    // One time alarm - no need to set the alarm again
                    timeSettings.setNextExecution(null);
                    // Deactivate as well
                    alarmProfile.setActive(false);
                } else {
                    // Repeating alarm - set the alarm again for the next execution
                    AlarmStateHandler.this.recomputeNextExecution(timeSettings);
                    // The recompute must come first, because dispatchFor reads the next execution
                    // from these settings. An empty weekday set marks a one-time alarm.
                    AlarmDispatcher.INSTANCE.dispatchFor(alarmProfile);
                }

                // Update the profile
                AlarmProfileDAO.INSTANCE.get().update(alarmProfile);

                // Update notifications and widgets
                AlarmStateHandler.this.updateNotification();
                // Runs after the update so the notification and widgets read the new state.
                WidgetUpdateManager.INSTANCE.updateAll();

                return null;
            }
        }.execute(alarmProfileId);
    }

    /**
     * Handle the event of an alarm being activated or deactivated
     *
     * @param alarmProfileId {@link Long} ID of the alarm profile to be changed
     * @param activeState     {@link Boolean} flag indicating the new state - <code>true</code> means active
     */
    public void handleActiveStatusChange(Long alarmProfileId, Boolean activeState) {
        if(alarmProfileId == null) {
            throw new IllegalArgumentException("Parameter 'alarmProfileId' is null, aborting...");
        }
        Log.d(DEBUG_TAG,
                MessageFormat.format("Handling active status change event for ID={0} and status={1}",
                        alarmProfileId, activeState));

        // Serializable is the common type of the Long and Boolean arguments. The casts below
        // depend on execute passing the id first and the state second.
        new AsyncTask<Serializable, Void, DateTime>() {
            @Override
            protected DateTime doInBackground(Serializable... parameters) {
                Log.d(DEBUG_TAG, MessageFormat.format("doInBackground called with parameters {0}", (Object[]) parameters));
                Long alarmProfileId = (Long) parameters[0];
                Boolean newState = (Boolean) parameters[1];

                // Get the profile
                AlarmProfile alarmProfile = AlarmProfileDAO.INSTANCE.get().loadProfile(alarmProfileId);
                AlarmTimeSettings timeSettings = alarmProfile.getTimeSettings();

                // Stays null when deactivating, so no toast is shown.
                DateTime nextExecution = null;

                // Unboxing a null activeState here throws inside the background task.
                if(newState) {
                    // Recompute the next execution
                    AlarmStateHandler.this.recomputeNextExecution(timeSettings);
                    // Dispatch the profile to the alarm manager
                    AlarmDispatcher.INSTANCE.dispatchFor(alarmProfile);
                    // Remember the next execution
                    nextExecution = timeSettings.getNextExecution();
                } else {
                    // Cancel any dispatches the alarm manager might have scheduled
                    AlarmDispatcher.INSTANCE.cancelFor(alarmProfileId);
                    // Clear the next execution time
                    timeSettings.setNextExecution(null);
                }

                // Update the profile
                alarmProfile.setActive(newState);
                // The active flag is set only after dispatch or cancel, then everything is stored
                // together.
                AlarmProfileDAO.INSTANCE.get().update(alarmProfile);

                // Update the notification and widgets
                AlarmStateHandler.this.updateNotification();
                WidgetUpdateManager.INSTANCE.updateAll();

                return nextExecution;
            }

            /* (non-Javadoc)
             * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
             */
            @Override
            protected void onPostExecute(DateTime nextExecution) {
                // In case an alarm was set, let the user know
                if(nextExecution != null) {
                    AlarmStateHandler.this.showNextAlarmToast(nextExecution);
                }
            }
        }.execute(alarmProfileId, activeState);
    }

    /**
     * Recompute the nextExecution field of the given time settings
     *
     * @param timeSettings {@link AlarmTimeSettings} to be recomputed
     */
    private void recomputeNextExecution(AlarmTimeSettings timeSettings) {
        // Changes the given settings in place. The caller is responsible for saving them.
        DateTime nextExecution = TimeUtils.computeNextExecution(timeSettings);
        timeSettings.setNextExecution(nextExecution);
    }

    /**
     * Display a Toast informing the user when the given alarm will go off
     *
     * @param nextExecution {@link DateTime} execution time to be displayed
     */
    private void showNextAlarmToast(DateTime nextExecution) {
        // The message reads "day, time".
        showToast(Tools.formatMessage(R.string.toast_alarm_set,
                // Get the day at least - maybe even time - to display it nicely
                new Object[]{TimeUtils.getFormattedNextExecutionDay(nextExecution, false, BaseAlarmClockApp.getAppContext().getResources())
                        + ", " + nextExecution.toString(TimeUtils.getTimeFormat())}));
    }

    /**
     * Show the given message in a toast.
     * This is clocked to the {@link #DELAY_TOAST_MESSAGE} variable to keep multiple toasts
     * from stacking when an action is performed mulitple times.
     *
     * @param message {@link String} Message to be displayed
     */
    private synchronized void showToast(final String message) {
        // Remove all existing messages from message queue - in case another is
        // still displayed
        mMessageQueueHandler.removeCallbacksAndMessages(null);

        // Queue next message after given delay time
        mMessageQueueHandler.postDelayed(new Runnable() {

            /* (non-Javadoc)
             * @see java.lang.Runnable#run()
             */
            @Override
            public void run() {
                // Runs 1500 ms after posting. showToast clears every pending post on this handler,
                // so in a burst of calls only the last message appears.
                Tools.messageToastLong(message);
            }
        }, DELAY_TOAST_MESSAGE);
    }

    /**
     * Updates the notification displaying the most recent alarm time the user has.
     * In no alarm is set, it is cancelled.
     */
    private void updateNotification() {
        // Get the nearest alarm
        AlarmProfile profile = AlarmProfileDAO.INSTANCE.get().loadNearestActiveProfile();

        // In case no alarm is set, kill the notification
        if(profile == null) {
            // No active profile is left, so the notification is removed.
            NotificationDispatcher.INSTANCE.cancel(NotificationDispatcher.NOTIFICATION_NEXT_ALARM);
        } else {
            // Get the next time the alarm will go off and create the notification
            Bundle bundle = new Bundle();
            // The "notif_time" key must match the one buildNextAlarmNotification reads.
            bundle.putSerializable("notif_time",
                    profile.getTimeSettings().getNextExecution());

            // Tell the notification manager
            NotificationDispatcher.INSTANCE.dispatch(NotificationDispatcher.NOTIFICATION_NEXT_ALARM,
                    bundle);
        }
    }
}
