/*
 * Shows a static preview of the nixie-style widget. initPreview sets the container to the widget's
 * minimum size, inflates the layout and shows the current hour and minute, one image per digit.
 * Between view creation and destruction the fragment listens for config-change events, which
 * replace the settings and update only the background alpha. The "background_alpha_" value must be
 * present in mWidgetSettings when initPreview runs.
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

public class SimpleNixieWidgetPreviewFragment extends WidgetConfigPreviewFragment {

    // ------------------------------------
    // Fragment Lifecycle Methods
    // ------------------------------------


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows view creation because the handler reads views inside
        // mContainerPreview.
        EventBus.INSTANCE.registerReceiver(this);
    }


    @Override
    public void onDestroyView() {
        // Unregistering ahead of super keeps late events away from views that are being torn down.
        EventBus.INSTANCE.unregisterReceiver(this);
        super.onDestroyView();
    }


    // ------------------------------------
    // Event Handling Methods
    // ------------------------------------


    @Subscribe
    public void handleWidgetConfigChangeEvent(WidgetConfigChangeEvent e) {

        // The stored settings are replaced, but the digit images are not redrawn here.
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

        LayoutInflater.from(getActivity()).inflate(R.layout.widget_simple_nixie, mContainerPreview, true);

        // obtain decomposed current time digits
        LocalTime currentTime = LocalTime.now();
        // The four entries are used in order as hour tens, hour units, minute tens and minute
        // units.
        int[] currentTimeDigits = TimeUtils.decomposeToDigits(currentTime);

        // populate clock image views with correct image resources
        ImageView imgHourTens    = (ImageView)mContainerPreview.findViewById(R.id.img_hour_tens);
        ImageView imgHourUnits   = (ImageView)mContainerPreview.findViewById(R.id.img_hour_units);
        ImageView imgMinTens     = (ImageView)mContainerPreview.findViewById(R.id.img_min_tens);
        ImageView imgMinUnits    = (ImageView)mContainerPreview.findViewById(R.id.img_min_units);
        // Each digit maps to exactly one drawable; digit 9 becomes nixie_widget_img_number_9.
        imgHourTens.setImageResource(getDigitImageViewRes(currentTimeDigits[0]));
        imgHourUnits.setImageResource(getDigitImageViewRes(currentTimeDigits[1]));
        imgMinTens.setImageResource(getDigitImageViewRes(currentTimeDigits[2]));
        imgMinUnits.setImageResource(getDigitImageViewRes(currentTimeDigits[3]));

        // set alpha of background image
        View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));
    }


    private void adjustContainerSize() {

        // This cast assumes a RelativeLayout parent; any other parent makes it throw
        // ClassCastException.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)mContainerPreview.getLayoutParams();
        containerParams.width = getResources().getDimensionPixelSize(R.dimen.widget_simple_nixie_min_width);
        containerParams.height = getResources().getDimensionPixelSize(R.dimen.widget_simple_nixie_min_height);
        // Applying the params again triggers a relayout at the minimum dimensions.
        mContainerPreview.setLayoutParams(containerParams);
    }


    private int getDigitImageViewRes(int digit) {
        // The name is resolved at runtime; when no drawable of that name exists, getIdentifier
        // returns 0.
        String name = "nixie_widget_img_number_" + digit;
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }

}
