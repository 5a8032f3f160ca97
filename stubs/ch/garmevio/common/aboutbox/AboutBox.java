/*
 * Stand-in for the maker's about box (ch.garmevio.common.aboutbox): a screen that shows the
 * app's feedback page.
 */
package ch.garmevio.common.aboutbox;

import android.os.Bundle;

import ch.garmevio.common.activities.SMTBaseAppCompatActivity;

public class AboutBox extends SMTBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AboutBox_FeedbackFragment())
                    .commit();
        }
    }
}
