/*
 * Follows one alarm from its AlarmManager broadcast through RingerService and RingerActivity to
 * its end. It covers sound, vibration, light, volume, snooze rounds, dismiss, stop-and-edit, sound
 * fallback and the screen going off and on. run() advances the main looper in 20 ms frames and
 * calls playSystem() after each frame; settle() and advance() are its short and long forms. arm()
 * stores and schedules a profile, and ring() fires it, so most tests start from a ringing alarm.
 * playSystem keeps its state between frames in mService, mActivity, mEverBound, mStartId and
 * mScreenStarts.
 */
package ch.garmevio.alarmclock.screens.alarmringer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.TestApp;
import ch.garmevio.alarmclock.managers.AlarmDispatcher;
import ch.garmevio.alarmclock.managers.NotificationDispatcher;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmDismissalSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmSoundSettings;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmTimeSettings;
import ch.garmevio.alarmclock.persistence.db.entity.SoundType;
import ch.garmevio.alarmclock.screens.main.MainActivity;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceActivity;
import ch.garmevio.alarmclock.util.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The alarm from its broadcast to its end. The test plays the system's part the way Android does:
 * it creates the service that was started, hands it the bindings the screen makes and takes them
 * back, destroys it once it stopped itself, and opens the screens that were started. Media files
 * are registered as the device would provide them.
 */
@RunWith(RobolectricTestRunner.class)
public class RingerTest {

    /** Wednesday 2027-01-06, half a minute after the alarms' 07:00. */
    private static final DateTime NOW = new DateTime(2027, 1, 6, 7, 0, 30);
    /**
     * The alarm's own sound, which setUp registers with the player shadow as a 20 s file.
     */
    private static final Uri SOUND = Uri.parse("content://media/external/audio/media/7");
    /** 20 s of sound, doubled until it rings at least a minute: 80 s. */
    private static final int SOUND_MILLIS = 20000;
    /** A divisor of the ringer's one-second ticks, so that they keep their time. */
    private static final long FRAME_MILLIS = 20;

    private Application mApp;
    private AudioManager mAudio;
    private NotificationManager mNotifications;
    private ShadowAlarmManager mAlarms;
    private final PausedExecutorService mBackground = new PausedExecutorService();

    private MediaPlayer mPlayer;
    private ServiceController<RingerService> mService;
    private ActivityController<RingerActivity> mActivity;
    /**
     * Whether the current service has had its first bind; later screens get rebind instead. It is
     * reset whenever a new service is created.
     */
    private boolean mEverBound;
    /**
     * Start ids handed to startCommand, counting up across the test.
     */
    private int mStartId;
    /**
     * Counts ringer screens started so far, whether newly built or delivered to a live screen. The
     * snooze test expects 2 after one ring comes back.
     */
    private int mScreenStarts;

    @Before
    public void setUp() throws Exception {
        mApp = TestApp.reset();
        // Joda's now stays at NOW however far run() moves the looper's clock.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        // Frames come with the clock, every 20 ms, so the turning rings do not push it on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MILLIS));
        // AsyncTask work goes to mBackground, which playSystem drains on each pass.
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // A maximum of 15 makes the alarm's 60 % equal volume 9. The music stream starts at 3, the
        // value assertEnded expects back.
        shadowOf(mAudio).setStreamMaxVolume(15);
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Keeps the most recently created player, so player() and shadowPlayer() see the ringer's
        // player.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                mPlayer = player;
            }
        });
        // Both the alarm's own sound and the bundled default are registered as 20 s files, so the
        // fallback tests have something to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, SOUND), new MediaInfo(SOUND_MILLIS, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Uri.parse(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI)),
                new MediaInfo(SOUND_MILLIS, 0));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** 07:00 on the given days: own sound at 60 %, vibration and light, snooze 5 min, 3 rounds. */
    private static AlarmProfile alarm(Integer... weekdays) {
        return new AlarmProfile("Wake", new AlarmTimeSettings(new LocalTime(7, 0), new TreeSet<>(Arrays.asList(weekdays))),
                new AlarmSoundSettings(SoundType.MUSIC_FILE, SOUND.toString(), 60, false, true, true),
                new AlarmDismissalSettings(5, 3), true);
    }

    /** Saves and arms the alarm as the editor does. */
    private AlarmProfile arm(AlarmProfile profile) {
        // Computes the next execution from the fixed clock before saving, then hands the profile
        // to AlarmDispatcher to schedule.
        profile.getTimeSettings().setNextExecution(TimeUtils.computeNextExecution(profile.getTimeSettings()));
        AlarmProfileDAO.INSTANCE.get().save(profile);
        AlarmDispatcher.INSTANCE.dispatchFor(profile);
        return profile;
    }

    /** Arms the alarm and lets it go off. */
    private AlarmProfile ring(AlarmProfile profile) {
        arm(profile);
        // Fires the earliest scheduled alarm; settle lets the broadcast start the service and the
        // screen.
        mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
        settle();
        return profile;
    }

    /** Lets the app and the system run for a few frames. */
    private void settle() {
        // Five frames, 100 ms.
        run(5 * FRAME_MILLIS);
    }

    private void advance(int seconds) {
        // advance(1) runs 50 frames of 20 ms each.
        run(seconds * 1000L);
    }

    private void run(long millis) {
        // Idles the main looper one frame at a time and runs playSystem after each frame, so
        // services and screens started within a frame take effect before the next one.
        for (long t = 0; t < millis; t += FRAME_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
            playSystem();
        }
    }

    /** Starts what was started, hands bindings over and takes them back, destroys what stopped. */
    private void playSystem() {
        ShadowApplication app = shadowOf(mApp);
        // Repeats until a whole pass finds nothing to do, since one step can lead to another, such
        // as a service start that opens the screen.
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = mBackground.runAll() > 0;
            // The first start creates the service. Later starts go to the same running instance as
            // new commands.
            Intent started = app.getNextStartedService();
            if (started != null) {
                if (mService == null) {
                    mService = Robolectric.buildService(RingerService.class, started).create();
                    mEverBound = false;
                }
                mService.withIntent(started).startCommand(0, ++mStartId);
                busy = true;
            }
            // Only RingerActivity starts are consumed here. Other starts stay queued, so tests can
            // read them with getNextStartedActivity.
            Intent screen = app.peekNextStartedActivity();
            if (screen != null && RingerActivity.class.getName().equals(screen.getComponent().getClassName())) {
                app.getNextStartedActivity();
                mScreenStarts++;
                // A live screen that is not finishing gets the intent through newIntent; otherwise
                // a new screen is built and set up.
                if (mActivity != null && !mActivity.get().isFinishing()) {
                    mActivity.newIntent(screen);
                } else {
                    mActivity = Robolectric.buildActivity(RingerActivity.class, screen).setup();
                    // The screen binds without creating (Robolectric lists the binding among the
                    // started services): the running service gets the binding.
                    assertEquals(1, app.getBoundServiceConnections().size());
                    assertEquals(RingerService.class.getName(), app.getNextStartedService().getComponent().getClassName());
                    if (mService != null) {
                        // A service that has been bound and unbound once gets rebind; a service
                        // never bound gets bind.
                        if (mEverBound) {
                            mService.rebind();
                        } else {
                            mService.bind();
                        }
                        mEverBound = true;
                    }
                }
                busy = true;
            }
            // A finishing screen is taken through pause, stop and destroy, and must have released
            // its binding by then. Only after that is the service unbound.
            if (mActivity != null && mActivity.get().isFinishing() && !mActivity.get().isDestroyed()) {
                mActivity.pause().stop().destroy();
                assertEquals(0, app.getBoundServiceConnections().size());
                if (mService != null) {
                    mService.unbind();
                }
                busy = true;
            }
            // A service that stopped itself is destroyed and dropped, so the next start creates a
            // new one.
            if (mService != null && shadowOf(mService.get()).isStoppedBySelf()) {
                mService.destroy();
                mService = null;
                busy = true;
            }
        }
    }

    private View view(int id) {
        return mActivity.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Notification ringer() {
        return shadowOf(mNotifications).getNotification(NotificationDispatcher.NOTIFICATION_ACTIVE_RINGER);
    }

    private String roundsLeft(int rounds) {
        return MessageFormat.format(mApp.getString(R.string.notif_ringer_content), rounds);
    }

    private static boolean lightOn(Notification notification) {
        return (notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private ShadowMediaPlayer shadowPlayer() {
        return Shadow.extract(mPlayer);
    }

    private State player() {
        return shadowPlayer().getState();
    }

    private int progress() {
        // Reads the progress bar's private field by reflection.
        return (Integer) ReflectionHelpers.getField(view(R.id.pb_timer), "mProgress");
    }

    private AlarmProfile stored(AlarmProfile profile) {
        return AlarmProfileDAO.INSTANCE.get().loadProfile(profile.getId());
    }

    /**
     * Checks that the service is gone, the screen destroyed, the ringer notification removed,
     * vibration off, the player ended and the music volume back at its value from before ringing.
     */
    private void assertEnded(int volumeBefore) {
        assertNull(mService);
        assertTrue(mActivity.get().isDestroyed());
        assertNull(ringer());
        assertFalse(vibrating());
        assertEquals(State.END, player());
        assertEquals(volumeBefore, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void alarmBroadcastStartsServiceAndRingerScreen() {
        AlarmProfile profile = arm(alarm());

        // Only the main looper idles here, without playSystem, so the service start is still
        // queued to be inspected.
        mAlarms.fireAlarm(mAlarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(mApp).peekNextStartedService();
        assertEquals(RingerService.class.getName(), service.getComponent().getClassName());
        assertEquals(profile.getId().longValue(), service.getLongExtra("alarm_id", 0));
        settle();
        // After settle the screen exists. It was started with FLAG_ACTIVITY_NEW_TASK, and its
        // window shows over the lock screen, turns the screen on and keeps it on.
        assertTrue((mActivity.get().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        int flags = mActivity.get().getWindow().getAttributes().flags;
        int lockScreen = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(lockScreen, flags & lockScreen);
        assertEquals(State.STARTED, player());
    }

    @Test
    public void alarmWithoutIdOrWhileRingerRunsIsDropped() {
        // Without an alarm_id extra nothing starts. Once the activity manager reports
        // RingerService as running, even a broadcast with an id starts nothing.
        Intent alarm = new Intent("ch.garmevio.alarmclock.action.ALARM_TIME");
        mApp.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, RingerService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        mApp.sendBroadcast(alarm.putExtra("alarm_id", 4L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void ringingPostsNotificationAndStartsSoundAndVibration() {
        // A next-alarm notification posted first must be cancelled once the alarm rings.
        Bundle next = new Bundle();
        next.putSerializable("notif_time", NOW.plusDays(1));
        NotificationDispatcher.INSTANCE.dispatch(NotificationDispatcher.NOTIFICATION_NEXT_ALARM, next);

        ring(alarm());

        assertNull(shadowOf(mNotifications).getNotification(NotificationDispatcher.NOTIFICATION_NEXT_ALARM));
        Notification notification = ringer();
        assertEquals(roundsLeft(3), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(mApp.getString(R.string.button_snooze), notification.actions[0].title);
        assertEquals(mApp.getString(R.string.button_dismiss), notification.actions[1].title);
        assertTrue(lightOn(notification));
        // 60 % of 15 is 9. The player loops the alarm's own file, and vibration alternates one
        // second on, one second off.
        assertEquals(9, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(State.STARTED, player());
        assertTrue(mPlayer.isLooping());
        assertEquals(DataSource.toDataSource(mApp, SOUND),
                shadowPlayer().getDataSource());
        assertTrue(vibrating());
        assertArrayEquals(new long[] {1000, 1000}, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // 20 s into an 80 s ring, the screen shows 01:00 left.
        advance(20);
        assertEquals(View.VISIBLE, view(R.id.container_holder_active).getVisibility());
        assertEquals("01:00", text(R.id.txt_remaining_ringer));
        assertEquals(90, progress());
    }

    @Test
    public void snoozeShowsCountdownAndRingsAgain() {
        ring(alarm());
        advance(2);

        // Snooze pauses the player, stops vibration, counts one round down in the notification and
        // turns its light off.
        view(R.id.btn_snooze).performClick();
        settle();

        assertEquals(State.PAUSED, player());
        assertFalse(vibrating());
        assertEquals(roundsLeft(2), ringer().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(lightOn(ringer()));
        // 60 s into the 5-minute snooze, the countdown panel has replaced the ringing panel.
        advance(60);
        assertEquals(View.VISIBLE, view(R.id.container_holder_sleep).getVisibility());
        assertEquals(View.GONE, view(R.id.container_holder_active).getVisibility());
        assertEquals("03:59", text(R.id.txt_remaining_sleep));
        assertEquals(73, progress());

        // Just under 300 s of snooze the player is still paused. At 300 s it rings again, which
        // starts the screen a second time. One second into the new 80 s ring, 01:19 remains.
        advance(239);
        assertEquals(State.PAUSED, player());
        advance(1);
        assertEquals(State.STARTED, player());
        assertEquals(2, mScreenStarts);
        assertTrue(vibrating());
        assertTrue(lightOn(ringer()));
        advance(1);
        assertEquals(View.VISIBLE, view(R.id.container_holder_active).getVisibility());
        assertEquals("01:19", text(R.id.txt_remaining_ringer));
    }

    @Test
    public void volumeKeyAndNotificationActionSnoozeOneRoundEach() throws Exception {
        ring(alarm());

        // Down and up each ask for a snooze; the second comes while snoozing and is ignored.
        mActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        mActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        assertEquals(State.PAUSED, player());
        assertEquals(roundsLeft(2), ringer().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After the 300 s snooze ringing resumes, and the notification's first action snoozes
        // another round, leaving 1.
        advance(300);
        assertEquals(State.STARTED, player());
        ringer().actions[0].actionIntent.send();
        settle();
        assertEquals(State.PAUSED, player());
        assertEquals(roundsLeft(1), ringer().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dismissOfOneShotAlarmTurnsItOffAndReturnsToClock() {
        AlarmProfile profile = ring(alarm());
        advance(3);

        // After the dismiss button and 2 s, the service and screen are gone and the volume is back
        // at 3.
        view(R.id.btn_dismiss).performClick();
        advance(2);

        assertEnded(3);
        // The one-shot alarm is turned off with no next execution. Nothing stays scheduled, no
        // next-alarm notification remains, and MainActivity is started.
        assertFalse(stored(profile).isActive());
        assertNull(stored(profile).getTimeSettings().getNextExecution());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(mNotifications).getNotification(NotificationDispatcher.NOTIFICATION_NEXT_ALARM));
        Intent clock = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), clock.getComponent().getClassName());
    }

    @Test
    public void stopAndEditOfWeekdayAlarmSchedulesNextDayAndOpensEditor() {
        // Weekdays 3 and 4 are Wednesday and Thursday. NOW is past 07:00 on Wednesday, so stopping
        // keeps the alarm active and schedules Thursday 07:00. It also posts the next-alarm
        // notification and opens the editor for this profile.
        AlarmProfile profile = ring(alarm(3, 4));

        view(R.id.btn_edit_alarm).performClick();
        advance(2);

        assertEnded(3);
        DateTime thursday = new DateTime(2027, 1, 7, 7, 0);
        assertTrue(stored(profile).isActive());
        assertEquals(thursday.getMillis(), stored(profile).getTimeSettings().getNextExecution().getMillis());
        assertEquals(thursday.getMillis(), mAlarms.peekNextScheduledAlarm().triggerAtTime);
        assertNotNull(shadowOf(mNotifications).getNotification(NotificationDispatcher.NOTIFICATION_NEXT_ALARM));
        Intent editor = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlarmPreferenceActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(profile.getId(), editor.getSerializableExtra("model_id"));
    }

    @Test
    public void notificationDismissActionEndsAlarmWithoutNavigation() throws Exception {
        AlarmProfile profile = ring(alarm());

        // The notification's second action ends the alarm like the dismiss button but starts no
        // screen.
        ringer().actions[1].actionIntent.send();
        advance(2);

        assertEnded(3);
        assertFalse(stored(profile).isActive());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void ringingOutSnoozesAndTheLastRoundDismisses() {
        // With two rounds, ringing out counts as a snooze.
        AlarmProfile profile = alarm();
        profile.getDismissalSettings().setRepetitions(2);
        ring(profile);

        // At 79 s the alarm still rings; at 80 s, the doubled sound length, it is paused with one
        // round left.
        advance(79);
        assertEquals(State.STARTED, player());
        advance(1);
        assertEquals(State.PAUSED, player());
        assertEquals(roundsLeft(1), ringer().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // After 300 s of snooze and 79 s of the second ring it still rings. Three seconds more and
        // the last round ends the alarm as a dismiss, which turns the one-shot alarm off and opens
        // nothing.
        advance(300 + 79);
        assertEquals(State.STARTED, player());
        advance(3);

        assertEnded(3);
        assertFalse(stored(profile).isActive());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void risingVolumeWithoutVibrationOrLight() {
        AlarmProfile profile = alarm();
        profile.getSoundSettings().setIncrementalVolumeEnabled(true);
        profile.getSoundSettings().setVibrationEnabled(false);
        profile.getSoundSettings().setNotificationLightEnabled(false);
        ring(profile);

        // Rising volume starts at 0. 9 * 21 / 40 is integer arithmetic, 189 / 40 = 4, the value
        // expected after 20 s; by 40 s the volume reaches the full 9.
        assertEquals(0, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        advance(20);
        assertEquals(9 * 21 / 40, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        advance(20);
        assertEquals(9, mAudio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(vibrating());
        assertFalse(lightOn(ringer()));
    }

    @Test
    public void missingSoundFallsBackToBundledSound() {
        // Setting the alarm's own sound throws IOException, so the player must end up started on
        // the bundled default.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mApp, SOUND), new IOException("deleted"));

        ring(alarm());

        assertEquals(State.STARTED, player());
        assertEquals(DataSource.toDataSource(mApp, Uri.parse(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI)),
                shadowPlayer().getDataSource());
    }

    /**
     * A player on which the alarm's own sound is there but can't be prepared. As on a device, the
     * failure leaves it in its error state, which takes no new source until a reset.
     */
    @Implements(MediaPlayer.class)
    public static class ShadowUnplayableSoundPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepare() {
            // Only the alarm's own sound fails; prepare runs as usual for any other source.
            if (DataSource.toDataSource(RuntimeEnvironment.getApplication(), SOUND).equals(getDataSource())) {
                setState(State.ERROR);
                throw new IllegalStateException("prepare failed");
            }
            super.prepare();
        }

        @Override
        public void setDataSource(DataSource dataSource) throws IOException {
            // The fallback test passes only if the player is reset out of ERROR before the bundled
            // source is set.
            if (getState() == State.ERROR) {
                throw new IllegalStateException("setDataSource in the error state");
            }
            super.setDataSource(dataSource);
        }
    }

    @Test
    @Config(shadows = ShadowUnplayableSoundPlayer.class)
    public void unplayableSoundFallsBackToBundledSound() {
        ring(alarm());

        assertEquals(State.STARTED, player());
        assertEquals(DataSource.toDataSource(mApp, Uri.parse(AlarmSoundSettings.DEFAULT_PROVIDED_MEDIA_URI)),
                shadowPlayer().getDataSource());
    }

    @Test
    public void screenOffTakesWakeLockAndScreenComesBack() {
        ring(alarm());
        RingerActivity first = mActivity.get();

        // Screen off destroys the ringer screen while the sound goes on under a held wake lock.
        // Screen on releases the lock, and a new screen instance shows the ring still counting:
        // 01:19 one second later.
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();

        assertTrue(first.isDestroyed());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(State.STARTED, player());

        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();

        assertFalse(lock.isHeld());
        assertFalse(mActivity.get().isFinishing());
        assertTrue(mActivity.get() != first);
        advance(1);
        assertEquals("01:19", text(R.id.txt_remaining_ringer));
    }
}
