package ch.garmevio.alarmclock.screens.alarmlist;

import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.impl.AlarmProfileListSelectionEvent;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.iab.AdsAware;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.PlayStoreBillingManager;

import com.squareup.otto.Subscribe;

/**
 * Main activity used to display the alarm list and pass modification request to AlarmPreferenceActivity.  It also shows
 * the ad banner and manages the in-app billing.  In split screen container it shows an open preference fragment if
 * the user selects a list item.
 */
public class AlarmDataActivity extends BaseAlarmDataActivity implements AdsAware {

    private PlayStoreBillingManager mBillingManager;
    private View mContainerAdBanner;
    private ViewGroup mForAdMediation;

    @Override
    protected void onResume() {
        super.onResume();

        // Ad mediation calls and the banner are skipped entirely once a purchase is recorded.
        if (!PurchaseStateManager.INSTANCE.isPurchased()) {
            AdMediationSingleton.INSTANCE.onResume(mForAdMediation);
            showAds(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!PurchaseStateManager.INSTANCE.isPurchased()) {
            AdMediationSingleton.INSTANCE.onPause(mForAdMediation);
            showAds(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBillingManager is set in initBilling, which the base onCreate always calls, so it
        // exists here.
        mBillingManager.dispose();
    }

    @Override
    public void initBilling() {
        // Runs from the base onCreate after setContentView, so these views can be found in the
        // inflated layout.
        mContainerAdBanner = findViewById(R.id.container_ad_banner);
        mForAdMediation = (ViewGroup) findViewById(R.id.container_admob);

        // Init the billing manager
        mBillingManager = new PlayStoreBillingManager(this);
        mBillingManager.init();

        AdMediationSingleton.INSTANCE.onCreate(mForAdMediation);
    }

    @Override
    public void showAds(boolean showAds) {
        mContainerAdBanner.setVisibility(showAds ? View.VISIBLE : View.GONE);
    }

    @Override
    @Subscribe
    public void handleAlarmSelectionEvent(AlarmProfileListSelectionEvent alarmSelectEvent) {
        super.handleAlarmSelectionEvent(alarmSelectEvent);
    }
}
