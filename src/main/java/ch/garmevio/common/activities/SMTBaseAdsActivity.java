/*
 * Ties banner ads and interstitial ads to the activity lifecycle. When ads are enabled, subclasses
 * must call setForAdMediationViewGroup during onCreate, because onResume hands that container to
 * AdMediationSingleton and throws if it was never set. onResume also arms a one-shot Timer. After
 * a delay it shows a loaded interstitial on the UI thread, or re-arms itself while loading
 * continues, and onPause cancels it. An optional idle timer, switched on by overriding
 * isAdIdleTimerEnabled, is restarted on each user interaction and reports inactivity to the
 * mediation singleton. Activities whose simple class name contains a fixed substring skip banner
 * handling but can still get interstitials even when ads are disabled.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.ads.IdleTimer;
import ch.garmevio.common.ads.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity that manages banner and interstitial ads
 */
abstract public class SMTBaseAdsActivity extends SMTBaseFragmentActivity{

    protected ViewGroup mForAdMediation;
    protected ViewGroup mForAdBanner;
    private Timer mInterstitialDelayTimer;
    private IdleTimer mIdleTimer;
    /**
     * This flag is captured once in onCreate. mIdleTimer is only created when it is true, so every
     * later use checks it first.
     */
    private boolean mEnableAdsIdleTimer = false;

    public static final int INTERSTITIAL_SHOW_PERIOD = 86400000;
    private static final int MSECONDS_IN_DAY = 86400000;
    /**
     * 8000 ms, so the first interstitial check happens 8 seconds after resume and then every 8
     * seconds while the ad is loading.
     */
    public static final int INTERSTITIAL_SHOW_DELAY_TIME = 8000;

    /**
     * 90000 ms, so inactivity is reported after 90 seconds without user interaction.
     */
    private static final int INACTIVITY_TIME = 90000;

    private View mCloseButton;

    protected void startInterstitialTimer(){
        startInterstitialTimer(INTERSTITIAL_SHOW_DELAY_TIME);
    }

    /**
     * Any pending timer is cancelled first, so at most one delayed check exists. The load request
     * starts at once, giving the ad the whole delay to finish loading.
     */
    protected void startInterstitialTimer(int delay){
        if (mInterstitialDelayTimer != null){
            mInterstitialDelayTimer.cancel();
        }

        prepareInterstitial(this);
        mInterstitialDelayTimer = new Timer();
        // Timer runs its task on a background thread, which is why the task posts its work through
        // runOnUiThread.
        mInterstitialDelayTimer.schedule(new InterstitialDelayTimerTask(), delay);
    }

    abstract protected boolean isGoodTimeToDisplayInterstitialForApp();

    /**
     * Both conditions must allow it: the per-app hook first, then the app-wide since-first-run
     * check.
     */
    public boolean isGoodTimeToDisplayInterstitial(){
        if (!isGoodTimeToDisplayInterstitialForApp()){
            return false;
        }
        if (!GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun()){
            return false;
        }
        return true;
    }

    protected void stopInterstitialTimer(){
        if (mInterstitialDelayTimer != null){
            mInterstitialDelayTimer.cancel();
        }
        mInterstitialDelayTimer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The base implementation returns false, so the idle timer exists only in subclasses that
        // override isAdIdleTimerEnabled and only when ads are enabled at creation.
        mEnableAdsIdleTimer = isAdIdleTimerEnabled();
        if (GarmevioApp.getAppContext().adsEnabled() && mEnableAdsIdleTimer && !isBrowseResultsActivity()){
            mIdleTimer = new IdleTimer(INACTIVITY_TIME, new IdleTimer.IdleListener(){
                @Override
                public void onInactivityDetected(){
                    // The mediation singleton is always notified on the UI thread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            AdMediationSingleton.INSTANCE.onInactivity();
                        }
                    });
                }
            });
        }
    }

    /**
     * The view's context must be an Activity whose application is a GarmevioApp, or the casts
     * throw ClassCastException.
     */
    public static void processBuyPro(View view){
        Activity activity = (Activity)view.getContext();
        GarmevioApp app = (GarmevioApp)activity.getApplication();
        // This makes the same choice as the about box's pro button: the billing screen when
        // billing is supported, otherwise the pro app link.
        if (app.isIabSupported()){
            activity.startActivity(new Intent(activity, app.getBillingActivity()));
        }else{
            //Pro app link
            String appLink = AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_PRO_APP);
            AppLinks.openAppLink(view.getContext(), appLink);
        }
    }

    protected void setForAdMediationViewGroup(ViewGroup rootActivityViewGroup){
        // Returning early leaves mForAdMediation null. This is fine because onResume checks the
        // same two conditions before it requires the container.
        if (!GarmevioApp.getAppContext().adsEnabled() || isBrowseResultsActivity()){
            return;
        }

        // The close button is looked up in the activity, not in the given root, and may be
        // missing, which is why it is null-checked below.
        mCloseButton = findViewById(R.id.mAdClose);

        mForAdMediation = (ViewGroup)rootActivityViewGroup.findViewById(R.id.mForAdMediation);
        mForAdBanner = (ViewGroup)rootActivityViewGroup.findViewById(R.id.mForAdBanner);

        AdMediationSingleton.INSTANCE.onCreate(mForAdMediation);

        if (mCloseButton != null){
            // INVISIBLE keeps the button's space in the layout but makes it unclickable.
            if (GarmevioApp.getAppContext().getAppStore().isCloseAdButtonDisabled()){
                mCloseButton.setVisibility(View.INVISIBLE);
            }else{
                mCloseButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        processBuyPro(v);

                        AnalyticsManager.logMethodEvent(SMTBaseAdsActivity.this, "BuyProCustomEvent", "CloseClicked");
                    }
                });
            }
        }
    }

    private boolean isBrowseResultsActivity(){
        // This matches a substring of the simple class name, so any subclass whose name contains
        // it, such as "MyBrowseResultsActivity", is treated the same way.
        return getClass().getSimpleName().contains("BrowseResultsActivity");
    }

    @Override
    protected void onResume(){
        super.onResume();

        if (GarmevioApp.getAppContext().adsEnabled() && !isBrowseResultsActivity()){
            throwExceptionIfForAdMediationWasNotSet();
            if (mEnableAdsIdleTimer){
                mIdleTimer.restartIdleTimer();
            }
            mForAdBanner.setVisibility(View.VISIBLE);
            AdMediationSingleton.INSTANCE.onResume(mForAdMediation);
        }

        // Interstitials need ads enabled or a browse-results activity, plus
        // isGoodTimeToDisplayInterstitial. They are never scheduled in flashlight or battery apps.
        if ((GarmevioApp.getAppContext().adsEnabled() || isBrowseResultsActivity()) && isGoodTimeToDisplayInterstitial() && !GarmevioApp
                .getAppContext().isFlashlightApp() && !GarmevioApp.getAppContext().isBatteryApp()){
            startInterstitialTimer();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();

        if (GarmevioApp.getAppContext().adsEnabled() && !isBrowseResultsActivity()){
            if (mEnableAdsIdleTimer){
                mIdleTimer.stopIdleTimer();
            }
            mForAdBanner.setVisibility(View.INVISIBLE);
            AdMediationSingleton.INSTANCE.onPause(mForAdMediation);
        }

        // The delay timer is stopped whether or not ads are enabled, so a pending delay does not
        // fire while the activity is paused.
        stopInterstitialTimer();
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        if (GarmevioApp.getAppContext().adsEnabled() && !isBrowseResultsActivity()){
            if (mEnableAdsIdleTimer){
                mIdleTimer.restartIdleTimer();
                // The mediation singleton hears about interaction only when the idle timer is
                // enabled.
                AdMediationSingleton.INSTANCE.onUserInteraction();
            }
        }
    }

    public void throwExceptionIfForAdMediationWasNotSet(){
        if (mForAdMediation == null){
            throw new RuntimeException("mAdMediation should not be null. You should call setForAdMediationViewGroup() in onCreate() of the activity");
        }
    }

    public ViewGroup getForAdMediationViewGroup(){
        return mForAdMediation;
    }

    protected void prepareInterstetialAndShowImmediately(Activity activity){
        AdInterstitialAds.INSTANCE.prepareInterstitial(activity, true);
    }

    protected void prepareInterstetialAndShowImmediately(Activity activity, String placement){
        AdInterstitialAds.INSTANCE.prepareInterstitial(activity, placement, true);
    }

    protected void prepareInterstitial(Activity activity){
        AdInterstitialAds.INSTANCE.prepareInterstitial(activity);
    }

    protected void prepareInterstitial(Activity activity, String placement){
        AdInterstitialAds.INSTANCE.prepareInterstitial(activity, placement, false);
    }

    protected void showInterstitialIfReady(){
        if (AdInterstitialAds.INSTANCE.isLoaded()){
            AdInterstitialAds.INSTANCE.show(this);
        }
    }

    protected boolean isAdIdleTimerEnabled(){
        return false;
    }

    public interface ShowingInterstitialsListener{
        void onShowingInterstitial();
    }

    private class InterstitialDelayTimerTask extends TimerTask{
        public void run(){
            runOnUiThread(new Runnable(){
                public void run(){
                    // The timer has already fired, so the field is cleared. If the ad is neither
                    // loaded nor loading, for example after a failed load, nothing re-arms it, and
                    // no interstitial appears until the next onResume.
                    mInterstitialDelayTimer = null;

                    // show the ad if ready, otherwise wait again while it is still loading
                    if (AdInterstitialAds.INSTANCE.isLoaded()){
                        AdInterstitialAds.INSTANCE.show(SMTBaseAdsActivity.this);
                    }else{
                        if (AdInterstitialAds.INSTANCE.isLoading()){
                            // Re-arming also calls prepareInterstitial again and waits another
                            // 8000 ms before the next check.
                            startInterstitialTimer();
                        }
                    }
                }
            });
        }
    }
}
