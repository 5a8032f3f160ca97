/*
 * Stand-in for the maker's interstitial ads (ch.garmevio.common.ads): no ad network is available
 * here, so no interstitial ever loads.
 */
package ch.garmevio.common.ads;

import android.app.Activity;

public enum AdInterstitialAds {
    INSTANCE;

    public void prepareInterstitial(Activity activity) {
        prepareInterstitial(activity, null, false);
    }

    public void prepareInterstitial(Activity activity, boolean showImmediately) {
        prepareInterstitial(activity, null, showImmediately);
    }

    public void prepareInterstitial(Activity activity, String placement, boolean showImmediately) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show(Activity activity) {
    }
}
