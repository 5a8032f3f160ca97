/*
 * Builds on the base clock screen with billing and interstitial ads. Billing is created in
 * onCreate and disposed in onDestroy. On each resume the ad helper requests an ad and schedules a
 * delayed show, and on pause it cancels; each user interaction schedules the show again.
 */
package ch.garmevio.alarmclock.screens.main;

import android.os.Bundle;

import ch.garmevio.alarmclock.ads.InterstitialAdHelper;
import ch.garmevio.alarmclock.events.impl.ThemeChangeEvent;
import ch.garmevio.alarmclock.util.Constants;
import ch.garmevio.common.iab.playstore.PlayStoreBillingManager;

import com.squareup.otto.Subscribe;

public class MainActivity extends BaseMainActivity {

    private PlayStoreBillingManager mBillingManager;
    private InterstitialAdHelper mInterstitialHelper;

    // --- Overridden methods ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBilling();

        mInterstitialHelper = InterstitialAdHelper.getInstance(this).setAdEventListener(new InterstitialAdHelper.AdEventListenerAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the ad before scheduling, so a load is under way when the delayed show comes
        // due.
        mInterstitialHelper.requestAd();
        scheduleInterstitial();
    }

    @Override
    protected void onPause() {
        // Cancelled before super.onPause, so nothing is left pending while the activity is paused.
        mInterstitialHelper.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mBillingManager.dispose();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        // Called on each touch, key or trackball event; schedules the show again with the same
        // delay as onResume.
        scheduleInterstitial();
    }

    // --- Event receiver ---

    @Override
    @Subscribe
    public void handleThemeChangeEvent(ThemeChangeEvent event) {
        // Overridden only to put @Subscribe on this class, because Otto finds handler methods
        // declared on the registered object's own class; the work stays in the base handler.
        super.handleThemeChangeEvent(event);
    }

    // --- Member methods ---

    private void initBilling() {
        mBillingManager = new PlayStoreBillingManager(this);
        mBillingManager.init();
    }

    private void scheduleInterstitial() {
        mInterstitialHelper.showDelayed(Constants.Ads.INTERSTITIAL_SHOW_DELAY);
    }
}
