/*
 * Stand-in for the app's interstitial ad helper, which sits on an ad network that is not
 * available here: no ad is ever loaded, so none is shown.
 */
package ch.garmevio.alarmclock.ads;

import android.app.Activity;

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

    private InterstitialAdHelper() {
    }

    public static InterstitialAdHelper getInstance(Activity activity) {
        return new InterstitialAdHelper();
    }

    /**
     * No ad is ever shown, so the listener is never called.
     */
    public InterstitialAdHelper setAdEventListener(AdEventListener listener) {
        return this;
    }

    /**
     * No ad network: the request never loads an ad.
     */
    public void requestAd() {
    }

    /**
     * With no ad loaded there is nothing to show.
     */
    public void showDelayed(long delayMillis) {
    }

    public void cancel() {
    }
}
