/*
 * Shows a static preview of the sapphire-style widget. initPreview resets the container to the
 * minimum widget size, inflates the layout and renders the current hour and minute as four digit
 * images. The fragment is on the event bus only while its view exists, and each config-change
 * event stores the new settings and reapplies the background alpha alone. mWidgetSettings needs a
 * "background_alpha_" entry before initPreview runs.
 */
package ch.garmevio.alarmclock.widget.config.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.impl.WidgetConfigChangeEvent;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.alarmclock.widget.config.WidgetConfigPreviewFragment;

import com.squareup.otto.Subscribe;

import org.joda.time.LocalTime;

public class SimpleSapphireWidgetPreviewFragment extends WidgetConfigPreviewFragment {

    // ------------------------------------
    // Fragment Lifecycle Methods
    // ------------------------------------


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler needs mContainerPreview, so events are accepted only once the view exists.
        EventBus.INSTANCE.registerReceiver(this);
    }


    @Override
    public void onDestroyView() {
        // Unregistering first stops events from arriving while the base class tears down the view.
        EventBus.INSTANCE.unregisterReceiver(this);
        super.onDestroyView();
    }


    // ------------------------------------
    // Event Handling Methods
    // ------------------------------------


    @Subscribe
    public void handleWidgetConfigChangeEvent(WidgetConfigChangeEvent e) {

        // Only the background alpha follows the new settings; the digits stay as first drawn.
        mWidgetSettings = e.widgetSettings;
        View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));
    }


    // ------------------------------------
    // Layout Preparation Methods
    // ------------------------------------


    @Override
    protected void initPreview() {

        // (re-) set the size of the container and the preview to their minimum dimensions
        adjustContainerSize();

        LayoutInflater.from(getActivity()).inflate(R.layout.widget_simple_sapphire, mContainerPreview, true);

        // obtain decomposed current time digits
        LocalTime currentTime = LocalTime.now();
        // The array is read as hour tens, hour units, minute tens and minute units at indices 0 to
        // 3.
        int[] currentTimeDigits = TimeUtils.decomposeToDigits(currentTime);

        // populate clock image views with correct image resources
        ImageView imgHourTens    = (ImageView)mContainerPreview.findViewById(R.id.img_hour_tens);
        ImageView imgHourUnits   = (ImageView)mContainerPreview.findViewById(R.id.img_hour_units);
        ImageView imgMinTens     = (ImageView)mContainerPreview.findViewById(R.id.img_min_tens);
        ImageView imgMinUnits    = (ImageView)mContainerPreview.findViewById(R.id.img_min_units);
        // One drawable per digit; digit 0 resolves to sapphire_img_number_0.
        imgHourTens.setImageResource(getDigitImageViewRes(currentTimeDigits[0]));
        imgHourUnits.setImageResource(getDigitImageViewRes(currentTimeDigits[1]));
        imgMinTens.setImageResource(getDigitImageViewRes(currentTimeDigits[2]));
        imgMinUnits.setImageResource(getDigitImageViewRes(currentTimeDigits[3]));

        // set alpha of background image
        View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));
    }


    private void adjustContainerSize() {

        // This only works inside a RelativeLayout; a different parent makes the cast throw
        // ClassCastException.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)mContainerPreview.getLayoutParams();
        containerParams.width = getResources().getDimensionPixelSize(R.dimen.widget_simple_sapphire_min_width);
        containerParams.height = getResources().getDimensionPixelSize(R.dimen.widget_simple_sapphire_min_height);
        // Setting the params back schedules a layout pass with the minimum width and height.
        mContainerPreview.setLayoutParams(containerParams);
    }


    private int getDigitImageViewRes(int digit) {
        // Lookup happens by name at runtime, and the result is 0 when the package has no such
        // drawable.
        String name = "sapphire_img_number_" + digit;
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }

}
