/*
 * Stand-in for the maker's ad mediation (ch.garmevio.common.ads): no ad network is available
 * here, so the banner container stays empty.
 */
package ch.garmevio.common.ads;

import android.view.ViewGroup;

public enum AdMediationSingleton {
    INSTANCE;

    public void onCreate(ViewGroup container) {
    }

    public void onResume(ViewGroup container) {
    }

    public void onPause(ViewGroup container) {
    }

    public void onInactivity() {
    }

    public void onUserInteraction() {
    }
}
