/*
 * Stand-in for the maker's store links (ch.garmevio.common.links): builds a store link from an
 * app id and opens it; the store itself is outside this project.
 */
package ch.garmevio.common.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppLinks {

    /**
     * Link kind: the app itself.
     */
    public static final int LINK_APP = 1;
    /**
     * Link kind: the app's pro version.
     */
    public static final int LINK_PRO_APP = 2;

    private AppLinks() {
    }

    /**
     * @param appId The app's id (its package name)
     * @param kind  {@link #LINK_APP} or {@link #LINK_PRO_APP}
     * @return The store page of the app or of its pro version
     */
    public static String getAppLink(String appId, int kind) {
        String id = kind == LINK_PRO_APP ? appId + ".pro" : appId;
        return "market://details?id=" + id;
    }

    public static void openAppLink(Context context, String appLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
