package ch.garmevio.alarmclock.screens.alarmringer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.components.CircularProgressBar;
import ch.garmevio.alarmclock.components.DynamicImageView;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.EventReceiver;
import ch.garmevio.alarmclock.events.impl.RingerStateEvent;
import ch.garmevio.alarmclock.managers.DeviceActivityManager;
import ch.garmevio.alarmclock.util.AnimationDirection;
import ch.garmevio.alarmclock.util.Constants;
import ch.garmevio.common.activities.SMTBaseAppCompatActivity;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalTime;

/**
 * Activity that displays the controls for the alarm service
 */
@SuppressWarnings("ConstantConditions")
public class RingerActivity extends SMTBaseAppCompatActivity implements View.OnClickListener, EventReceiver {

    private static final String DEBUG_TAG = RingerActivity.class.getSimpleName();

    /**
     * Static so other classes in the package can query it through isInForeground without holding
     * an instance.
     */
    private static boolean mInForeground;

    private View mBtnDismiss;
    private View mBtnSnooze;
    private View mBtnEdit;

    /**
     * Countdown text views keyed by RingerState, so the tick handler writes to the view for the
     * current state.
     */
    private Map<Integer, TextView> mTimerViewMap;
    /**
     * Ring containers keyed by RingerState; each container's tag is its DynamicImageView, set in
     * findViews and read by showRing and prepareAnimator.
     */
    private Map<Integer, View> mRingContainerMap;
    private CircularProgressBar mProgressBar;
    /**
     * RingerState code of the view being shown; ticks for a different state trigger restoreViews.
     */
    private int mCurrentState;

    private BroadcastReceiver mScreenOffReceiver;
    private BroadcastReceiver mServiceMessageReceiver;

    private ServiceConnection mServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "activity onCreate called");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ringer);

        mInForeground = true;

        // Views must be looked up before registering on the event bus, because the event handler
        // reads the view maps.
        findViews();
        bindListeners();
        registerReceivers();

        mServiceConnection = new RingerServiceConnection();
        // The connection only logs; the binding ties the service to this activity until onDestroy
        // unbinds it.
        bindService(new Intent(this, RingerService.class), mServiceConnection, BIND_ABOVE_CLIENT);
    }

    @Override
    protected void onStart() {
        Log.d(DEBUG_TAG, "activity onStart called");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the fullscreen and lock-screen flags are back in place
        // after the activity returns to the front.
        applyWindowFlags();
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "activity onDestroy called");

        unbindService(mServiceConnection);
        unregisterReceivers();

        mInForeground = false;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // deactivate back button to disable dismissal of alarm ringer activity
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_snooze:
                dispatchSnooze();
                break;
            case R.id.btn_dismiss:
                // Nothing finishes here; the screen closes when a MESSAGE_ALARM_DISMISSED event
                // arrives or the screen turns off.
                Intent alarmDismissedIntent = new Intent("ch.garmevio.alarmclock.action.ALARM_DISMISSED");
                alarmDismissedIntent.putExtra("alarm_stop_caller", Constants.IntentExtras.EXTRA_CALLER_UI);
                sendBroadcast(alarmDismissedIntent);
                break;
            case R.id.btn_edit_alarm:
                alarmDismissedIntent = new Intent("ch.garmevio.alarmclock.action.ALARM_DISMISSED");
                alarmDismissedIntent.putExtra("alarm_stop_caller", Constants.IntentExtras.EXTRA_CALLER_UI);
                // Same broadcast as dismiss, with an extra asking the receiver to open the alarm
                // for editing after stopping it.
                alarmDismissedIntent.putExtra("stop_and_edit", true);
                sendBroadcast(alarmDismissedIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        // Volume keys snooze and are consumed, so they do not change volume; both the down and up
        // event of a press reach this method, and each sends the broadcast.
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            dispatchSnooze();
            return true;
        default:
            return super.dispatchKeyEvent(event);
        }
    }

    @Subscribe
    public void handleRingerStateEvent(RingerStateEvent event) {
        AnimatorSet animatorSet = new AnimatorSet();

        // message types: 0/4 timer update, 1 finished, 2 changed to sleep, 3 changed to active
        // ring states: -1 active, 1 sleep
        switch (event.getMessageType()) {
            case Constants.Messages.MESSAGE_SLEEP_TIMER_TICK:
            case Constants.Messages.MESSAGE_RINGER_TIMER_TICK:
                // Ticks carry their state, so a missed state switch still brings the matching
                // container into view.
                if (event.getRingerStateCode() != mCurrentState) {
                    mCurrentState = event.getRingerStateCode();
                    restoreViews();
                }
                updateTimerValue(event.getRemainingMillis());
                // Sweep in degrees of elapsed time; for a duration of 60000 ms and 15000 ms
                // remaining, 45000 * 360 / 60000 gives 270.
                mProgressBar.setProgress((int) ((event.getDurationMillis() - event.getRemainingMillis()) * 360.0 / event.getDurationMillis()));
                break;
            case Constants.Messages.MESSAGE_ALARM_SNOOZING:
                mCurrentState = RingerState.SNOOZING;
                // Rotating out to 90 degrees and in from -90 makes the two containers look like
                // one card flipping.
                animatorSet.playSequentially(
                        prepareAnimator(mRingContainerMap.get(RingerState.RINGING), AnimationDirection.OUT),
                        prepareAnimator(mRingContainerMap.get(RingerState.SNOOZING), AnimationDirection.IN));
                animatorSet.start();
                mProgressBar.setProgress(0);
                break;
            case Constants.Messages.MESSAGE_ALARM_RESTARTED:
                mCurrentState = RingerState.RINGING;
                List<Animator> animatorList = new ArrayList<>();
                // The snooze container is only animated out if it is showing, e.g. when the alarm
                // restarts straight after being shown.
                if (mRingContainerMap.get(RingerState.SNOOZING).getVisibility() == View.VISIBLE) {
                    animatorList.add(prepareAnimator(mRingContainerMap.get(RingerState.SNOOZING), AnimationDirection.OUT));
                }
                animatorList.add(prepareAnimator(mRingContainerMap.get(RingerState.RINGING), AnimationDirection.IN));
                animatorSet.playSequentially(animatorList);
                animatorSet.start();
                mProgressBar.setProgress(0);
                break;
            case Constants.Messages.MESSAGE_ALARM_DISMISSED:
                finish();
                break;
            default:
                break;
        }
    }

    private void findViews() {
        mBtnDismiss = findViewById(R.id.btn_dismiss);
        mBtnSnooze = findViewById(R.id.btn_snooze);
        mBtnEdit = findViewById(R.id.btn_edit_alarm);

        mTimerViewMap = new HashMap<>();
        mRingContainerMap = new HashMap<>();
        mTimerViewMap.put(RingerState.RINGING, (TextView) findViewById(R.id.txt_remaining_ringer));
        mTimerViewMap.put(RingerState.SNOOZING, (TextView) findViewById(R.id.txt_remaining_sleep));
        View v;
        v = findViewById(R.id.container_holder_active);
        // The ring image is stored as the container's tag so animations and showRing can reach it
        // from the container alone.
        v.setTag(findViewById(R.id.img_timer_active_ring));
        mRingContainerMap.put(RingerState.RINGING, v);
        v = findViewById(R.id.container_holder_sleep);
        v.setTag(findViewById(R.id.img_timer_sleep_ring));
        mRingContainerMap.put(RingerState.SNOOZING, v);
        mProgressBar = (CircularProgressBar) findViewById(R.id.pb_timer);
    }

    private void bindListeners() {
        mBtnSnooze.setOnClickListener(this);
        mBtnDismiss.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);
    }

    private void applyWindowFlags() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The sticky immersive flag exists from KitKat on; older versions get only the other
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);

        // Lets the activity appear above the keyguard, switch the screen on and keep it on while
        // the alarm is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private void showRing(int state, boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        View viewContainer = mRingContainerMap.get(state);

        // Returns early when the container already has that visibility, so a repeated call does
        // not restart the image animation.
        if (viewContainer.getVisibility() == visibility) {
            return;
        }

        viewContainer.setVisibility(visibility);
        DynamicImageView imageView = (DynamicImageView) viewContainer.getTag();
        imageView.setVisibility(visibility);
        if (show) {
            imageView.startAnimation();
        } else {
            imageView.stopAnimation();
        }
    }

    private void restoreViews() {
        // Only the ringing and snoozing states change views; any other code leaves them as they
        // are.
        switch (mCurrentState) {
            case RingerState.RINGING:
                showRing(RingerState.SNOOZING, false);
                showRing(RingerState.RINGING, true);
                break;
            case RingerState.SNOOZING:
                showRing(RingerState.RINGING, false);
                showRing(RingerState.SNOOZING, true);
                break;
        }
    }

    private void updateTimerValue(long millis) {

        // Formats the millis as a time of day, showing only minutes and seconds: 125000 ms gives
        // 00:02:05, shown as "02:05"; the hour part is not shown.
        String formattedTime = LocalTime.fromMillisOfDay(millis).toString("mm:ss");
        mTimerViewMap.get(mCurrentState).setText(formattedTime);
    }

    private void dispatchSnooze() {
        Intent intent = new Intent("ch.garmevio.alarmclock.action.ALARM_SNOOZING");
        sendBroadcast(intent);
    }

    /**
     * Builds a 500 ms rotation about the Y axis: IN turns from -90 to 0 degrees, OUT from 0 to 90.
     */
    private Animator prepareAnimator(final View animatedView, final AnimationDirection animationDirection) {
        float fromRotation = 0, toRotation = 0;
        switch (animationDirection) {
            case IN:
                fromRotation = -90;
                toRotation = 0;
                break;
            case OUT:
                fromRotation = 0;
                toRotation = 90;
                break;
            default:
                break;
        }

        Animator animator = ObjectAnimator.ofFloat(animatedView, "rotationY", fromRotation, toRotation);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // IN shows the container when its rotation starts; OUT stops and hides the ring
                // image first, so it is not animating while it turns away.
                if (AnimationDirection.IN.equals(animationDirection)) {
                    animatedView.setVisibility(View.VISIBLE);
                } else {
                    DynamicImageView imageView = (DynamicImageView) animatedView.getTag();
                    imageView.stopAnimation();
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // OUT hides the container once it is edge-on; IN shows and starts the ring image
                // only after the container faces forward.
                if (AnimationDirection.OUT.equals(animationDirection)) {
                    animatedView.setVisibility(View.GONE);
                } else {
                    DynamicImageView imageView = (DynamicImageView) animatedView.getTag();
                    imageView.setVisibility(View.VISIBLE);
                    imageView.startAnimation();
                }
            }
        });

        return animator;
    }

    static boolean isInForeground() {
        return mInForeground;
    }

    private void registerReceivers() {
        EventBus.INSTANCE.registerReceiver(this);

        mScreenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts reach only receivers registered at runtime, hence registration
        // here rather than in the manifest; onDestroy unregisters it.
        registerReceiver(mScreenOffReceiver, filter);
    }

    private void unregisterReceivers() {
        // Pairs with registerReceivers; both registrations are undone together in onDestroy.
        unregisterReceiver(mScreenOffReceiver);
        EventBus.INSTANCE.unregisterReceiver(this);
    }


    private class RingerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(DEBUG_TAG, "onServiceConnected called");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(DEBUG_TAG, "onServiceDisconnected called");
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks DeviceActivityManager for a wake lock before the activity finishes when the
            // screen goes off.
            DeviceActivityManager.INSTANCE.requestWakeLock();
            RingerActivity.this.finish();
        }
    }

}
