/*
 * Stand-in for the maker's "like this app" screen (ch.garmevio.common.feedback): offers the
 * app's store link through the system share chooser and closes.
 */
package ch.garmevio.common.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;

public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_APP));
        startActivity(Intent.createChooser(share, getTitle()));
        finish();
    }
}
