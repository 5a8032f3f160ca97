/*
 * Stand-in for the app's interstitial ad helper, which sits on an ad network that is not
 * available here: no ad is ever loaded, so none is shown.
 */
package ch.garmevio.alarmclock.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Requests an interstitial ad and shows it after a delay, once it is loaded.
 */
public class InterstitialAdHelper {

    /**
     * Callbacks about the ad's life.
     */
    public interface AdEventListener {
        void onAdShown();

        void onAdClosed();
    }

    /**
     * Listener with empty callbacks, to override the ones needed.
     */
    public static class AdEventListenerAdapter implements AdEventListener {
        @Override
        public void onAdShown() {
        }

        @Override
        public void onAdClosed() {
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdEventListener mListener = new AdEventListenerAdapter();
    private boolean mLoaded;

    private final Runnable mShowTask = new Runnable() {
        @Override
        public void run() {
            if (mLoaded) {
                mListener.onAdShown();
            }
        }
    };

    private InterstitialAdHelper() {
    }

    public static InterstitialAdHelper getInstance(Activity activity) {
        return new InterstitialAdHelper();
    }

    public InterstitialAdHelper setAdEventListener(AdEventListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * No ad network: the request never loads an ad.
     */
    public void requestAd() {
        mLoaded = false;
    }

    public void showDelayed(long delayMillis) {
        mHandler.removeCallbacks(mShowTask);
        mHandler.postDelayed(mShowTask, delayMillis);
    }

    public void cancel() {
        mHandler.removeCallbacks(mShowTask);
    }
}
