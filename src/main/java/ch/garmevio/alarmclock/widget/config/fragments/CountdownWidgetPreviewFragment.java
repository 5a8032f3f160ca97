/*
 * Builds a live preview of the Countdown widget inside the container provided by
 * WidgetConfigPreviewFragment. initPreview inflates the layout into mContainerPreview, writes
 * today's date and a sample alarm for tomorrow at 08:00, and shows the current time as four
 * digits, each drawn as a top and a bottom image looked up by name. adjustPreview only resizes the
 * container to the widget's aspect ratio. adjustConfigurableSettings applies the background alpha
 * and the date and alarm visibility from mWidgetSettings. Event bus registration spans the view's
 * lifetime, so each WidgetConfigChangeEvent reapplies the settings on the existing views.
 */
package ch.garmevio.alarmclock.widget.config.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.impl.WidgetConfigChangeEvent;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.alarmclock.widget.config.WidgetConfigPreviewFragment;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class CountdownWidgetPreviewFragment extends WidgetConfigPreviewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered only once views exist, because the handler reaches into mContainerPreview to
        // update them.
        EventBus.INSTANCE.registerReceiver(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the base class tears the view down, so no event can touch views that
        // are being destroyed.
        EventBus.INSTANCE.unregisterReceiver(this);

        super.onDestroyView();
    }

    @Subscribe
    public void handleWidgetConfigChangeEvent(WidgetConfigChangeEvent event) {
        // Replaces the settings wholesale and reapplies only alpha and visibility; the digits and
        // texts are left untouched.
        mWidgetSettings = event.widgetSettings;

        adjustConfigurableSettings();
    }

    @Override
    protected void initPreview() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Attaching to mContainerPreview is what lets the later findViewById calls on the
        // container locate the widget's views.
        inflater.inflate(R.layout.widget_countdown, mContainerPreview, true);

        DateTime now = DateTime.now();

        // Date info
        {
            final TextView txtDate = (TextView) mContainerPreview.findViewById(R.id.txt_widget_date_info);
            // Full weekday and month names, upper-cased, e.g. "MONDAY, 3 JUNE" in an English
            // locale.
            txtDate.setText(now.toString("EEEE, d MMMM").toUpperCase());
        }

        // Alarm info
        DateTime nextAlarm = now.plusDays(1).withHourOfDay(8).withMinuteOfHour(0);
        {
            final TextView txtAlarm = (TextView) mContainerPreview.findViewById(R.id.txt_widget_alarm_time);
            // A fixed sample alarm for tomorrow at 08:00, not a scheduled one, shown as the short
            // weekday followed by the TimeUtils time format.
            txtAlarm.setText(nextAlarm.toString("EEE " + TimeUtils.getTimeFormat()));
        }

        // Digits
        final int[] digits = TimeUtils.decomposeToDigits(now.toLocalTime());

        // digits[0] to [3] fill the hour-tens, hour-units, minute-tens and minute-units views in
        // that order. Each digit sets both its top and bottom image, so the two halves always show
        // the same number.
        ImageView imgHoursTens = (ImageView) mContainerPreview.findViewById(R.id.img_hour_tens_top);
        imgHoursTens.setImageResource(getDigitImageViewRes(digits[0], "top"));
        ImageView imgHoursTensBottom = (ImageView) mContainerPreview.findViewById(R.id.img_hour_tens_bottom);
        imgHoursTensBottom.setImageResource(getDigitImageViewRes(digits[0], "bottom"));

        ImageView imgHoursUnits = (ImageView) mContainerPreview.findViewById(R.id.img_hour_units_top);
        imgHoursUnits.setImageResource(getDigitImageViewRes(digits[1], "top"));
        ImageView imgHoursUnitsBottom = (ImageView) mContainerPreview.findViewById(R.id.img_hour_units_bottom);
        imgHoursUnitsBottom.setImageResource(getDigitImageViewRes(digits[1], "bottom"));

        ImageView imgMinutesTens = (ImageView) mContainerPreview.findViewById(R.id.img_min_tens_top);
        imgMinutesTens.setImageResource(getDigitImageViewRes(digits[2], "top"));
        ImageView imgMinutesTensBottom = (ImageView) mContainerPreview.findViewById(R.id.img_min_tens_bottom);
        imgMinutesTensBottom.setImageResource(getDigitImageViewRes(digits[2], "bottom"));

        ImageView imgMinutesUnits = (ImageView) mContainerPreview.findViewById(R.id.img_min_units_top);
        imgMinutesUnits.setImageResource(getDigitImageViewRes(digits[3], "top"));
        ImageView imgMinutesUnitsBottom = (ImageView) mContainerPreview.findViewById(R.id.img_min_units_bottom);
        imgMinutesUnitsBottom.setImageResource(getDigitImageViewRes(digits[3], "bottom"));

        // Runs last so the initial settings are visible before any change event arrives.
        adjustConfigurableSettings();
    }

    @Override
    protected void adjustPreview() {
        // Preview container size
        Map<String, Integer> size = findOptimalPreviewSize();
        // Requires a RelativeLayout parent for the container, otherwise the cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) mContainerPreview.getLayoutParams();
        previewLayoutParams.width = size.get("width");
        previewLayoutParams.height = size.get("height");
        // Only the size changes here; the digit images are not updated, so they keep the time
        // captured in initPreview.
        mContainerPreview.setLayoutParams(previewLayoutParams);
    }

    private void adjustConfigurableSettings() {
        // Background
        final View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        // Alpha runs from 0 (transparent) to 1 (opaque) and affects only the background image.
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));

        // Date
        final View txtDate = mContainerPreview.findViewById(R.id.txt_widget_date_info);
        // GONE removes the date from layout entirely, so surrounding views can take its space.
        txtDate.setVisibility(mWidgetSettings.getBoolean("show_date_") ? View.VISIBLE : View.GONE);

        // Alarm
        final View txtAlarm = mContainerPreview.findViewById(R.id.container_widget_alarm_info);
        // The whole alarm container is hidden, including the time text.
        txtAlarm.setVisibility(mWidgetSettings.getBoolean("show_alarm_") ? View.VISIBLE : View.GONE);
    }

    /**
     * Scales the native aspect ratio into the container's measured size, using 70% of the height
     * or 90% of the width, whichever dimension limits. Math.max keeps each driving side from
     * dropping below its native size. The result is returned under the keys "width" and "height".
     */
    private Map<String, Integer> findOptimalPreviewSize() {
        Map<String, Integer> size = new HashMap<>();

        // Both are 0 before layout; then 0 >= 0 selects the first branch and the preview falls
        // back to exactly the native size.
        int previewAvailableWidth = mContainerPreview.getWidth();
        int previewAvailableHeight = mContainerPreview.getHeight();
        int previewWidth, previewHeight;

        int nativeWidth = getResources().getDimensionPixelSize(R.dimen.widget_countdown_min_width);
        int nativeHeight = getResources().getDimensionPixelSize(R.dimen.widget_countdown_min_height);
        float nativeWidthHeightRatio = (float) nativeWidth / (float) nativeHeight;

        // Height drives when there is width to spare. For available 1400x600 and native 200x100
        // (ratio 2), 1400 >= 1200, so height is max(100, 420) = 420 and width is 840.
        if (previewAvailableWidth >= previewAvailableHeight * nativeWidthHeightRatio) {
            previewHeight = Math.round(Math.max(nativeHeight, previewAvailableHeight * 0.7f));
            previewWidth = Math.round(nativeWidthHeightRatio * previewHeight);
        } else {
            // Narrower than the widget: width drives. Available 600x1000, native 200x100: width
            // max(200, 540) = 540, height 270.
            previewWidth = Math.round(Math.max(nativeWidth, previewAvailableWidth * 0.9f));
            previewHeight = Math.round(previewWidth / nativeWidthHeightRatio);
        }

        size.put("width", previewWidth);
        size.put("height", previewHeight);

        return size;
    }

    /**
     * Resolves the drawable by name at runtime, so digit 7 with part "bottom" becomes
     * "countdown_img_number_7_bottom". getIdentifier returns 0 when no drawable has that name.
     */
    private int getDigitImageViewRes(int number, String part) {
        return getResources().getIdentifier("countdown_img_number_" + number + "_" + part, "drawable", getActivity().getPackageName());
    }
}
