/*
 * Stand-in for the maker's analytics (ch.garmevio.common.managers): no analytics service is
 * available here, so events are only logged.
 */
package ch.garmevio.common.managers;

import android.content.Context;
import android.util.Log;

public final class AnalyticsManager {
    private static final String DEBUG_TAG = AnalyticsManager.class.getSimpleName();

    private AnalyticsManager() {
    }

    public static void logMethodEvent(Context context, String category, String action) {
        Log.d(DEBUG_TAG, category + ": " + action);
    }
}
