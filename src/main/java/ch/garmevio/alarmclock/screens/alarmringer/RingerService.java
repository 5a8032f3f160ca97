/*
 * Runs an alarm as an Android service that rings, snoozes and dismisses it. onStartCommand loads
 * the alarm profile named by the intent's id and opens the ringer screen, and the first bind sets
 * up the notification, volume and a looping media player, then starts ringing. A single Handler
 * drives three one-second tasks (ringer countdown, snooze countdown and volume ramp), which
 * alternate ringing and snoozing until the repetition counter reaches zero or a dismiss broadcast
 * arrives. Dismissal stops timers and audio, then either tells the foreground screen or schedules
 * self-destruction, and onDestroy restores the saved music volume and reports the alarm to the
 * state handler.
 */
package ch.garmevio.alarmclock.screens.alarmringer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.impl.RingerStateEvent;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.managers.DeviceActivityManager;
import ch.garmevio.alarmclock.managers.NotificationDispatcher;
import ch.garmevio.alarmclock.managers.VibratorManager;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.screens.main.MainActivity;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceActivity;
import ch.garmevio.alarmclock.util.Constants;

public class RingerService extends Service
{
	private static final String DEBUG_TAG = RingerService.class.getSimpleName();


    /**
     * Deferred step run by mAutoDestroyTask just before the service stops itself; the dismiss
     * broadcast sets it to open another screen.
     */
    private abstract class DismissAction
    {
        public abstract void perform();
    }//end class DismissAction
    
    /**
     * Mutable timing and volume state shared by the handler tasks; onCreate creates a fresh one.
     */
    private class ValueHolder
    {
        /**
         * Ringing periods left; doSnooze counts it down and dismisses when it reaches zero.
         */
        int repeatCounter = 0;
        /**
         * Sleep period converted from minutes, e.g. 5 minutes gives 300000.
         */
        long snoozeTimeMillis = 0;
        long remainingSnoozeTimeMillis = 0;
        boolean currentlySnoozing = false;
        /**
         * Computed once per service; later ringing periods reuse it.
         */
        long optimalRingerDuration = 0;
        long remainingRingerTimeMillis = 0; 
        int maxVolume = 0;
        int currentVolumeIncrementStep = 0;
        /**
         * Music stream volume before the alarm started, restored in onDestroy.
         */
        int historicSoundVolume = 0;
    }//end class ValueHolder
    
    /**
     * Makes ringer setup run only on the first bind, and lets ScreenOnReceiver reopen the screen
     * only after that setup.
     */
    private boolean mInitialized;
    /**
     * Set by doDismiss; onUnbind then schedules destruction, and initializeRinger stops before
     * ringing.
     */
    private boolean mFinishing;
    
    private Handler mHandler;

    private DismissAction mDismissAction;

    private ValueHolder mValues;
    
    private RingerStateReceiver mRingerStateReceiver;
    private BroadcastReceiver mScreenOnReceiver; 
    
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    
    private AlarmProfile mAlarmProfile;
    
    /**
     * Number of one-second steps in the volume ramp, so a full ramp takes about 40 seconds.
     */
    private static final int VOLUME_INCREMENT_TIME_FRAME = 40;
    private static final int MIN_RINGER_DURATION = 60000;
    
    /**
     * Runs the pending dismiss action, if one was set, then stops the service, which leads to
     * onDestroy.
     */
    private Runnable mAutoDestroyTask = new Runnable()
    {
        @Override public void run()
        {
            if (mDismissAction != null) mDismissAction.perform();
            stopSelf();
        }
    };
    
    /**
     * Counts ringing down in one-second steps, reposting itself and publishing the remaining time
     * while any is left. With a 60000 ms duration, 59 ticks publish 59000 down to 1000 and the
     * 60th snoozes.
     */
    private Runnable mRingerTimerTickTask = new Runnable()
    {
        public void run() 
    	{
            mValues.remainingRingerTimeMillis -= 1000;
            if (mValues.remainingRingerTimeMillis > 0)
            {
        	    mHandler.postDelayed(mRingerTimerTickTask, 1000);
        	    sendMessage(Constants.Messages.MESSAGE_RINGER_TIMER_TICK, mValues.remainingRingerTimeMillis);
            }
            else
            {
        	    doSnooze();
            }
    	}
    };
    
    /**
     * Publishes one second less than the counter holds; with 300000 ms the first tick leaves
     * 299000 and publishes 298000. At zero it restarts ringing.
     */
    private Runnable mSnoozeTimerTickTask = new Runnable()
    {
        public void run() 
    	{
            mValues.remainingSnoozeTimeMillis -= 1000;
            if (mValues.remainingSnoozeTimeMillis > 0)
            {
        	    mHandler.postDelayed(mSnoozeTimerTickTask, 1000);
        	    sendMessage(Constants.Messages.MESSAGE_SLEEP_TIMER_TICK, mValues.remainingSnoozeTimeMillis - 1000);
            }
            else
            {
            	doRestart();
            }
    	}
    };
    
    /**
     * Stops reposting once the step reaches 40, which leaves the volume at maxVolume.
     */
    private Runnable mVolumeIncrementTask = new Runnable()
    {
        public void run() 
    	{
            mValues.currentVolumeIncrementStep++;
            updateVolume();
            if (mValues.currentVolumeIncrementStep < VOLUME_INCREMENT_TIME_FRAME)
            {
        	    mHandler.postDelayed(mVolumeIncrementTask, 1000);
            }
    	}
    };
    
    /**
     * Returns a plain Binder, so bound clients get no methods to call; binding only keeps the
     * service alive.
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
		Log.d(DEBUG_TAG, "service onBind called");
		// Relies on onStartCommand having already loaded mAlarmProfile, which initializeRinger
		// reads.
		if(!mInitialized)
		{
			mInitialized = true;
            //remove a potential previous notification
            NotificationDispatcher.INSTANCE.cancel(NotificationDispatcher.NOTIFICATION_NEXT_ALARM);

			initializeRinger();
		}
		return new Binder();
	}
    
    @Override
    public boolean onUnbind(Intent intent) 
    {
		Log.d(DEBUG_TAG, "service onUnbind called");
		// Covers a dismissal that happened while the screen was still bound.
		if(mFinishing) mHandler.postDelayed(mAutoDestroyTask, 1000);
    	// Returning true asks the system to call onRebind for later clients instead of onBind.
    	return true;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	Log.d(DEBUG_TAG, "service onStartCommand called");
    	// A null intent, as on a sticky restart, stops the service without ringing.
    	if (intent == null)
    	{
    		Log.e(DEBUG_TAG, "Service command intent is null, force closing service");
    		this.stopSelf();
    		return Service.START_NOT_STICKY;
    	}

		// Without the extra, -999 is passed to the profile loader as the id.
		Long alarmId = intent.getLongExtra("alarm_id", -999);
		mAlarmProfile = AlarmProfileDAO.INSTANCE.get().loadProfile(alarmId);

        startRingerActivity();
        
        return Service.START_STICKY;
    }
    
    @Override
    public void onCreate()
    {
    	Log.d(DEBUG_TAG, "service onCreate called");
    	
		super.onCreate();

    	mInitialized = false;
    	mFinishing   = false;

    	mValues = new ValueHolder();
    	// Created on the thread running onCreate, so every task posted to it runs there.
    	mHandler = new Handler();
        
        registerReceivers();
    }
    
    @Override
    public void onDestroy() 
    {
    	Log.d(DEBUG_TAG, "service onDestroy called");
    	// Stops timers, vibration and playback before the player is released.
    	cleanUp();
	    // The catch lets volume restoration, receiver removal and the alarm-state report still run
	    // if releasing fails.
	    try
	    {
	    	mMediaPlayer.release();
	    	mMediaPlayer = null;
	    }
	    catch(Exception e)
	    {
	    	Log.e(DEBUG_TAG, "Exception throw while clearing audio", e);
	    }
		if(mAudioManager != null) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mValues.historicSoundVolume, 0);
		
		NotificationDispatcher.INSTANCE.cancel(NotificationDispatcher.NOTIFICATION_ACTIVE_RINGER);
        unregisterReceivers();
        // Hands the finished alarm's id to the state handler as the service's last step.
        if (mAlarmProfile != null) AlarmStateHandler.INSTANCE.handleAlarmEvent(mAlarmProfile.getId());
		super.onDestroy();
    }
    
    private void registerReceivers()
    {
    	mRingerStateReceiver = new RingerStateReceiver();
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("ch.garmevio.alarmclock.action.ALARM_SNOOZING");
    	intentFilter.addAction("ch.garmevio.alarmclock.action.ALARM_DISMISSED");
    	// On API 33 and up the receiver is registered as not exported, so broadcasts from other
    	// apps do not reach it.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    	{
    		this.registerReceiver(mRingerStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    	}
    	else
    	{
    		this.registerReceiver(mRingerStateReceiver, intentFilter);
    	}

    	mScreenOnReceiver = new ScreenOnReceiver();
    	intentFilter = new IntentFilter();
    	intentFilter.addAction(Intent.ACTION_SCREEN_ON);
    	this.registerReceiver(mScreenOnReceiver, intentFilter);
    }
    
    private void unregisterReceivers()
    {
    	this.unregisterReceiver(mRingerStateReceiver);
    	this.unregisterReceiver(mScreenOnReceiver);
    }
    
    private void updateNotification()
    {
    	Bundle notificationArgs = new Bundle();
    	notificationArgs.putInt("attempts_left", mValues.repeatCounter);
    	// The light stays off during a snooze even when the profile enables it.
    	notificationArgs.putBoolean("notif_light_enabled", 
                mAlarmProfile.getSoundSettings().isNotificationLightEnabled() && !mValues.currentlySnoozing);
    	NotificationDispatcher.INSTANCE.dispatch(NotificationDispatcher.NOTIFICATION_ACTIVE_RINGER, notificationArgs);
    }
    
    /**
     * Doubles the track length until it covers at least one minute of looping, e.g. 25000 becomes
     * 50000 and then 100000, so ringing lasts 100 seconds.
     */
    private void computeOptimalDuration()
    {
    	if(mValues.optimalRingerDuration > 0) return;
    	int duration = mMediaPlayer.getDuration();
    	// unknown duration would never reach the minimum by doubling
    	if(duration <= 0) duration = MIN_RINGER_DURATION;
    	while(duration < MIN_RINGER_DURATION) duration += duration;
    	mValues.optimalRingerDuration = duration;
    }
    
    private void updateVolume()
	{
    	// Multiplies before dividing so the integer result scales. With maxVolume 15, step 1 gives
    	// 0, step 3 gives 1 and step 40 gives 15.
    	int volume = mValues.maxVolume * mValues.currentVolumeIncrementStep / VOLUME_INCREMENT_TIME_FRAME;
    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    
    private void initializeAudioStream()
    {
    	mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
    	// Saved before any change so onDestroy can restore it.
    	mValues.historicSoundVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The profile value is a percentage of the stream maximum, e.g. 50 with a maximum of 15
        // gives 7 after truncation.
        mValues.maxVolume = (int)((mAlarmProfile.getSoundSettings().getMaxVolume()/100f)*mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mValues.maxVolume, 0);
    }

    private void initializeMediaPlayer()
    {
    	mMediaPlayer = new MediaPlayer();
    	try
    	{
            mMediaPlayer.setDataSource(this, Uri.parse(mAlarmProfile.getSoundSettings().getSoundMedia()));
            mMediaPlayer.prepare();
    	}
    	catch(Exception e)
    	{
    		try 
    		{
                // A source that was set but failed to prepare must be cleared first.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(this, Uri.parse(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI));
                mMediaPlayer.prepare();
			}
    		catch (Exception e1) 
    		{
				Log.e(DEBUG_TAG, "Exception thrown while initializing audio", e);
                // When the default also fails, dismissing sets mFinishing, so initializeRinger
                // returns before ringing.
                doDismiss();
			}
    	}   	
    	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	mMediaPlayer.setLooping(true);
    }
    
    private void initializeRinger()
    {
    	// Sets the counter to the configured repetitions and the snooze length from the sleep
    	// period, then builds notification, audio and player in that order.
    	mValues.repeatCounter = mAlarmProfile.getDismissalSettings().getRepetitions();
    	mValues.snoozeTimeMillis = mAlarmProfile.getDismissalSettings().getSleepPeriod()*60*1000;
    	mValues.remainingSnoozeTimeMillis = mValues.snoozeTimeMillis;
    	
        updateNotification();
		initializeAudioStream();
		initializeMediaPlayer();
		// Without any sound the alarm was dismissed, so it does not start ringing.
		if(mFinishing) return;
		
		sendMessage(Constants.Messages.MESSAGE_ALARM_RESTARTED, null);
		
		startRinger();
    }
    
    private void startRinger()
    {
    	// With incremental volume the ramp starts at step 1, replacing the full volume set in
    	// initializeAudioStream.
    	if(mAlarmProfile.getSoundSettings().isIncrementalVolumeEnabled())
    	{
        	mValues.currentVolumeIncrementStep = 1; 
        	updateVolume();
        	mHandler.postDelayed(mVolumeIncrementTask, 1000);
    	}
    	
    	computeOptimalDuration();
     	// Each ringing period starts a full countdown, and seekTo(0) plays the track from its
     	// beginning.
     	mValues.remainingRingerTimeMillis = mValues.optimalRingerDuration;
		mHandler.postDelayed(mRingerTimerTickTask, 1000);
		
    	try
	    {
    		mMediaPlayer.seekTo(0);
    		mMediaPlayer.start();
	    }
    	catch(Exception e)
    	{
    		Log.e(DEBUG_TAG, "Exception thrown while restarting audio", e);
            doDismiss();
    	}
    	if(mAlarmProfile.getSoundSettings().isVibrationEnabled()) VibratorManager.INSTANCE.start();
    }
    
    /**
     * With 3 repetitions, the first and second timeouts snooze, and the third dismisses, giving
     * three ringing periods.
     */
    private void doSnooze()
    {
    	mValues.currentlySnoozing = true;
    	mValues.repeatCounter--;
    	if(mValues.repeatCounter == 0)
    	{
    		doDismiss();
    	}
    	else
    	{
    		if(mAlarmProfile.getSoundSettings().isVibrationEnabled()) VibratorManager.INSTANCE.stop();

            // update notification with number of attempts left
            updateNotification();
            
            // Removing the ringer tick matters when a snooze broadcast arrives mid-countdown;
            // otherwise the countdown would keep running during the snooze.
            mHandler.removeCallbacks(mRingerTimerTickTask);
            mHandler.removeCallbacks(mVolumeIncrementTask);
            
        	try
		    {
        		mMediaPlayer.pause();
		    }
        	catch(Exception e)
        	{	
        		Log.e(DEBUG_TAG, "Exception thrown while pausing audio", e);
                doDismiss();
        	}
        	sendMessage(Constants.Messages.MESSAGE_ALARM_SNOOZING, null);
        	
        	mValues.remainingSnoozeTimeMillis = mValues.snoozeTimeMillis;
        	mHandler.postDelayed(mSnoozeTimerTickTask, 1000);
    	}
    }
    
    private void doDismiss()
    {
    	// Set first so onUnbind and initializeRinger see it.
    	mFinishing = true;
    	cleanUp();
        // A foreground screen is told and the service waits for its unbind; otherwise the service
        // destroys itself after one second.
        if (RingerActivity.isInForeground())
        {
               sendMessage(Constants.Messages.MESSAGE_ALARM_DISMISSED, null);
        }
        else // activity not in foreground, service destroys itself
        {
               mHandler.postDelayed(mAutoDestroyTask, 1000);
        }
    }
    
    private void doRestart()
    {
	    // Brings the ringer screen back to the front before ringing resumes.
	    startRingerActivity();
		
    	mValues.currentlySnoozing = false;
    	sendMessage(Constants.Messages.MESSAGE_ALARM_RESTARTED, null);
    	startRinger();
        updateNotification();
    }
    
    /**
     * Called from doDismiss and again from onDestroy; removing callbacks, stopping vibration and
     * stopping only a playing player can all repeat without harm.
     */
    private void cleanUp()
    {
        mHandler.removeCallbacks(mRingerTimerTickTask);
        mHandler.removeCallbacks(mSnoozeTimerTickTask);
        mHandler.removeCallbacks(mVolumeIncrementTask);

        if(mAlarmProfile != null && mAlarmProfile.getSoundSettings().isVibrationEnabled()) VibratorManager.INSTANCE.stop();

        try
        {
    	    if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
        }
        catch(Exception e)
        {
        	Log.e(DEBUG_TAG, "Exception throw while clearing audio", e);
        }
        DeviceActivityManager.INSTANCE.releaseWakeLock();
    }
    
    // message types: 0 snooze tick, 1 dismissed, 2 snoozed, 3 started, 4 ringer tick
    private void sendMessage(int messageType, Long extra)
    {
        RingerStateEvent event = new RingerStateEvent();

        event.setMessageType(messageType);

        // Only the two tick types carry a state code, total duration and remaining time; other
        // types publish just the type.
        switch (messageType)
        {
            case Constants.Messages.MESSAGE_SLEEP_TIMER_TICK:
                event.setRingerStateCode(RingerState.SNOOZING);
                event.setDurationMillis(mValues.snoozeTimeMillis);
                event.setRemainingMillis(extra);
                break;
            case Constants.Messages.MESSAGE_RINGER_TIMER_TICK:
                event.setRingerStateCode(RingerState.RINGING);
                event.setDurationMillis(mValues.optimalRingerDuration);
                event.setRemainingMillis(extra);
                break;
        }

        EventBus.INSTANCE.publishEvent(event);
    }
    
    private void startRingerActivity()
    {
    	Log.d(DEBUG_TAG, "service preparing to start activity");
    	Intent intent = new Intent(this, RingerActivity.class);
    	// NEW_TASK is needed to start an activity from a service; SINGLE_TOP reuses an instance
    	// already on top instead of stacking another.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	startActivity(intent);
    }
    
    private class RingerStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String action = intent.getAction();

            // Closes open system dialogs such as the notification shade before acting.
            RingerService.this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        	if(action.equals("ch.garmevio.alarmclock.action.ALARM_SNOOZING"))
        	{
        	    // Ignored while snoozing, so repeated snooze presses do not use up extra
        	    // repetitions.
        	    if(!mValues.currentlySnoozing) doSnooze();
        	}
        	else if(action.equals("ch.garmevio.alarmclock.action.ALARM_DISMISSED"))
        	{
        		//check if 'Stop and Edit' was pressed
        		if(intent.getBooleanExtra("stop_and_edit", false))
        		{
        			mDismissAction = new DismissAction()
					{
						@Override
						public void perform()
						{
		    	    		Intent intent = new Intent(RingerService.this, AlarmPreferenceActivity.class);
		    	    		intent.putExtra("model_id", mAlarmProfile.getId());
		    	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	    		startActivity(intent);
						}
					};
        		}
        		else if(intent.getIntExtra("alarm_stop_caller", Constants.IntentExtras.EXTRA_CALLER_UI) == Constants.IntentExtras.EXTRA_CALLER_UI)
        		{
        			mDismissAction = new DismissAction()
					{
						@Override
						public void perform()
						{
		    	    		Intent intent = new Intent(RingerService.this, MainActivity.class);
		    	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	    		startActivity(intent);
						}
					};
        		}
        		
        		doDismiss();
        	}
        }
    }//end class RingerStateReceiver
    
    private class ScreenOnReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	Log.d(DEBUG_TAG, "service SCREEN_ON received");
        	DeviceActivityManager.INSTANCE.releaseWakeLock();
    		// Reopens the ringer screen when the device wakes, but only after setup and when the
    		// screen is not already in front.
    		if(!RingerActivity.isInForeground() && mInitialized) startRingerActivity();
        }
    }//end class ScreenOnReceiver
}
