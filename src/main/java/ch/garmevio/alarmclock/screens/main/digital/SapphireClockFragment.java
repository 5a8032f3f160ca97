/*
 * Hides seconds by removing every child of the given group and setting it to GONE, so it takes no
 * layout space.
 */
package ch.garmevio.alarmclock.screens.main.digital;

import android.view.View;
import android.view.ViewGroup;

public class SapphireClockFragment extends SimpleDigitalClockFragment {

    @Override
    protected void hideSeconds(ViewGroup seconds) {
        seconds.removeAllViews();
        seconds.setVisibility(View.GONE);
    }
}
