/*
 * Stand-in for the maker's review prompt (ch.garmevio.common.reviewpopup). Its own logic works:
 * launches are counted and the prompt becomes due; only the store page it opens goes through
 * the AppLinks stand-in.
 */
package ch.garmevio.common.reviewpopup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;

/**
 * Asks for a store review once the app was launched often enough, until the user follows it.
 */
public class SimpleReviewPopupManager {

    /**
     * Number of launches after which the prompt is shown.
     */
    static final int LAUNCHES_UNTIL_PROMPT = 5;

    private static final String PREFS_NAME = "review_popup";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_DONE = "done";

    private final Activity mActivity;
    private final SharedPreferences mPrefs;

    private SimpleReviewPopupManager(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SimpleReviewPopupManager newInstance(Activity activity) {
        return new SimpleReviewPopupManager(activity);
    }

    public void handleActivityLaunch() {
        mPrefs.edit().putInt(KEY_LAUNCHES, mPrefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    public boolean isVisible() {
        return !mPrefs.getBoolean(KEY_DONE, false) && mPrefs.getInt(KEY_LAUNCHES, 0) >= LAUNCHES_UNTIL_PROMPT;
    }

    /**
     * Opens the app's store page and stops prompting.
     */
    public void handleClick() {
        mPrefs.edit().putBoolean(KEY_DONE, true).apply();
        AppLinks.openAppLink(mActivity, AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_APP));
    }
}
