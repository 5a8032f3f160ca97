/*
 * Stand-in for the maker's Play Store billing (ch.garmevio.common.iab.playstore): no billing
 * service can be reached here, so it never reports a purchase.
 */
package ch.garmevio.common.iab.playstore;

import android.app.Activity;
import android.util.Log;

/**
 * Connects to the store's billing service for one activity.
 */
public class PlayStoreBillingManager {
    private static final String DEBUG_TAG = PlayStoreBillingManager.class.getSimpleName();

    private final Activity mActivity;

    public PlayStoreBillingManager(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        Log.d(DEBUG_TAG, "No billing service for " + mActivity.getClass().getSimpleName());
    }

    public void dispose() {
    }
}
