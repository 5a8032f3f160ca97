/*
 * Stand-in for the maker's ad idle timer (ch.garmevio.common.ads): tells its listener when no
 * user interaction came for the given time.
 */
package ch.garmevio.common.ads;

import java.util.Timer;
import java.util.TimerTask;

public class IdleTimer {

    public interface IdleListener {
        void onInactivityDetected();
    }

    private final int mIdleMillis;
    private final IdleListener mListener;
    private Timer mTimer;

    public IdleTimer(int idleMillis, IdleListener listener) {
        mIdleMillis = idleMillis;
        mListener = listener;
    }

    public void restartIdleTimer() {
        stopIdleTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mListener.onInactivityDetected();
            }
        }, mIdleMillis);
    }

    public void stopIdleTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
