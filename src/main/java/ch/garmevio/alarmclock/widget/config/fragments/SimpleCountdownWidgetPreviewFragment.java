/*
 * Shows a static preview of the countdown-style widget. initPreview resets the container to the
 * widget's minimum size, inflates the layout into it, and fills eight digit views from the current
 * hour and minute, with a top and a bottom image for each digit. While its view exists the
 * fragment is registered on the event bus. Each WidgetConfigChangeEvent swaps in the new settings
 * and reapplies only the background alpha, leaving the digits as first drawn. mWidgetSettings must
 * already hold a "background_alpha_" float when initPreview runs, because its last step reads that
 * value.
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

public class SimpleCountdownWidgetPreviewFragment extends WidgetConfigPreviewFragment {

    // ------------------------------------
    // Fragment Lifecycle Methods
    // ------------------------------------


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts only as long as the view, because the handler dereferences
        // mContainerPreview and a child inflated into it.
        EventBus.INSTANCE.registerReceiver(this);
    }


    @Override
    public void onDestroyView() {
        // Unregistering before the base teardown keeps events from reaching the handler while the
        // preview views are being released.
        EventBus.INSTANCE.unregisterReceiver(this);
        super.onDestroyView();
    }


    // ------------------------------------
    // Event Handling Methods
    // ------------------------------------


    @Subscribe
    public void handleWidgetConfigChangeEvent(WidgetConfigChangeEvent e) {

        // The new settings replace the stored ones, so a later initPreview uses them too; only the
        // alpha is refreshed here.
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

        LayoutInflater.from(getActivity()).inflate(R.layout.widget_simple_countdown, mContainerPreview, true);

        // obtain decomposed current time digits
        LocalTime currentTime = LocalTime.now();
        // Indices 0 to 3 are applied below as hour tens, hour units, minute tens and minute units,
        // so the array needs at least four entries.
        int[] currentTimeDigits = TimeUtils.decomposeToDigits(currentTime);

        // populate clock image views with correct image resources
        ImageView imgHourTensTop    = (ImageView)mContainerPreview.findViewById(R.id.img_hour_tens_top);
        ImageView imgHourTensBottom = (ImageView)mContainerPreview.findViewById(R.id.img_hour_tens_bottom);
        ImageView imgHourUnitsTop    = (ImageView)mContainerPreview.findViewById(R.id.img_hour_units_top);
        ImageView imgHourUnitsBottom = (ImageView)mContainerPreview.findViewById(R.id.img_hour_units_bottom);
        ImageView imgMinTensTop    = (ImageView)mContainerPreview.findViewById(R.id.img_min_tens_top);
        ImageView imgMinTensBottom = (ImageView)mContainerPreview.findViewById(R.id.img_min_tens_bottom);
        ImageView imgMinUnitsTop    = (ImageView)mContainerPreview.findViewById(R.id.img_min_units_top);
        ImageView imgMinUnitsBottom = (ImageView)mContainerPreview.findViewById(R.id.img_min_units_bottom);
        // Each digit has two halves, and one digit value selects both the "top" and the "bottom"
        // drawable; digit 7 uses countdown_img_number_7_top and countdown_img_number_7_bottom.
        imgHourTensTop.setImageResource(getDigitImageViewRes(currentTimeDigits[0],"top"));
        imgHourTensBottom.setImageResource(getDigitImageViewRes(currentTimeDigits[0],"bottom"));
        imgHourUnitsTop.setImageResource(getDigitImageViewRes(currentTimeDigits[1],"top"));
        imgHourUnitsBottom.setImageResource(getDigitImageViewRes(currentTimeDigits[1],"bottom"));
        imgMinTensTop.setImageResource(getDigitImageViewRes(currentTimeDigits[2],"top"));
        imgMinTensBottom.setImageResource(getDigitImageViewRes(currentTimeDigits[2],"bottom"));
        imgMinUnitsTop.setImageResource(getDigitImageViewRes(currentTimeDigits[3],"top"));
        imgMinUnitsBottom.setImageResource(getDigitImageViewRes(currentTimeDigits[3],"bottom"));

        // set alpha of background image
        View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));
    }


    private void adjustContainerSize() {

        // The cast requires the container's parent to supply RelativeLayout.LayoutParams; any
        // other parent type makes it throw ClassCastException.
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)mContainerPreview.getLayoutParams();
        // Dimension resources are converted to whole pixels for the current screen density.
        containerParams.width = getResources().getDimensionPixelSize(R.dimen.widget_simple_countdown_min_width);
        containerParams.height = getResources().getDimensionPixelSize(R.dimen.widget_simple_countdown_min_height);
        // Setting the params back is what requests a new layout; changing the fields alone does
        // not trigger one.
        mContainerPreview.setLayoutParams(containerParams);
    }


    private int getDigitImageViewRes(int digit, String position) {
        // The drawable name is built from the prefix, the digit and the position, then looked up
        // at runtime; getIdentifier returns 0 when the app's package has no drawable of that name.
        String name = "countdown_img_number_" + digit + "_"+ position;
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }

}
