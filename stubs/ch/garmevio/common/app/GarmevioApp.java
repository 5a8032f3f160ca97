/*
 * Stand-in for the maker's common library (ch.garmevio.common), which is not available here:
 * the base Application of the maker's apps. It holds the application for the static
 * getAppContext() for real; the store, billing and ad answers are those of an unpaid app on a
 * store without in-app billing.
 */
package ch.garmevio.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import ch.garmevio.common.iab.PurchaseStateManager;

/**
 * Base application: keeps the application instance for static access and answers the questions
 * the common screens ask about the app (pro state, store, support address).
 */
public abstract class GarmevioApp extends Application {

    private static GarmevioApp sInstance;

    /**
     * App store the app is distributed through.
     */
    public enum AppStore {
        GOOGLE_PLAY;

        public boolean isCloseAdButtonDisabled() {
            return false;
        }
    }

    @Override
    public void onCreate() {
        // Set before anything else runs, so singletons created later find the context.
        sInstance = this;
        super.onCreate();
    }

    /**
     * @return The running application, which is also the application context
     */
    public static GarmevioApp getAppContext() {
        return sInstance;
    }

    /**
     * Interstitials are never due: this stand-in shows no ads.
     */
    public static boolean isGoodTimeToShowInterstitialSinceFirstRun() {
        return false;
    }

    /**
     * @return The app's store id, used to build its store links
     */
    public String getThisApp() {
        return getPackageName();
    }

    /**
     * @return The address that problem reports are mailed to
     */
    public abstract String getSupportEmail();

    /**
     * @return The features that the pro version adds
     */
    public abstract String[] getProFeaturesAll();

    public boolean isPro() {
        return PurchaseStateManager.INSTANCE.isPurchased();
    }

    public boolean adsEnabled() {
        return !isPro();
    }

    /**
     * No in-app billing: the pro version is offered through its store link.
     */
    public boolean isIabSupported() {
        return false;
    }

    public Class<? extends Activity> getBillingActivity() {
        return null;
    }

    public AppStore getAppStore() {
        return AppStore.GOOGLE_PLAY;
    }

    public boolean isConverterApp() {
        return false;
    }

    public boolean isFlashlightApp() {
        return false;
    }

    public boolean isBatteryApp() {
        return false;
    }

    /**
     * Starts an e-mail about a problem to the support address.
     */
    public void problemStandard(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getSupportEmail()));
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Android] " + getApplicationInfo().loadLabel(getPackageManager()));
        activity.startActivity(intent);
    }
}
