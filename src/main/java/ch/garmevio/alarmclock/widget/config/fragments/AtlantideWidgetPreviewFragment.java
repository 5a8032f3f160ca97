/*
 * Builds a live preview of the Atlantide widget inside the preview container provided by
 * WidgetConfigPreviewFragment. initPreview inflates the widget layout into mContainerPreview and
 * fills in today's date and a sample alarm for tomorrow at 08:00. adjustPreview sizes the
 * container to the widget's aspect ratio and draws an analog clock bitmap for the current time.
 * adjustConfigurableSettings applies the background alpha and the date and alarm visibility from
 * mWidgetSettings. While the view exists, the fragment is registered on the event bus, so each
 * WidgetConfigChangeEvent swaps in the new settings and reapplies them without inflating the
 * layout again.
 */
package ch.garmevio.alarmclock.widget.config.fragments;

import android.graphics.Bitmap;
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
import ch.garmevio.alarmclock.widget.viewbuilder.WidgetBitmapConstructor;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class AtlantideWidgetPreviewFragment extends WidgetConfigPreviewFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration comes after view creation because the handler looks up views inside
        // mContainerPreview, and an event arriving earlier would have no views to update.
        EventBus.INSTANCE.registerReceiver(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView means no config event reaches the handler once
        // the preview views are being torn down.
        EventBus.INSTANCE.unregisterReceiver(this);

        super.onDestroyView();
    }

    @Subscribe
    public void handleWidgetConfigChangeEvent(WidgetConfigChangeEvent event) {
        // The event's settings replace the current ones wholesale, but only the configurable parts
        // are reapplied, so the inflated layout, texts and clock bitmap stay as they are.
        mWidgetSettings = event.widgetSettings;

        adjustConfigurableSettings();
    }

    @Override
    protected void initPreview() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // attachToRoot is true, so the widget's views become children of mContainerPreview, which
        // is why every later lookup goes through mContainerPreview.findViewById.
        inflater.inflate(R.layout.widget_atlantide, mContainerPreview, true);

        DateTime today = DateTime.now();

        // Date info
        {
            final TextView txtDate = (TextView) mContainerPreview.findViewById(R.id.txt_widget_date_info);
            // Abbreviated weekday, day and abbreviated month, upper-cased, e.g. "MON, 3 JUN" in an
            // English locale.
            txtDate.setText(today.toString("EEE, d MMM").toUpperCase());
        }

        // Alarm info
        DateTime nextAlarm = DateTime.now().plusDays(1).withHourOfDay(8).withMinuteOfHour(0);
        {
            // The alarm shown is a fixed sample for tomorrow at 08:00, not a scheduled alarm,
            // formatted as the short weekday followed by the time format from TimeUtils.
            final TextView txtAlarm = (TextView) mContainerPreview.findViewById(R.id.txt_widget_alarm_time);
            txtAlarm.setText(nextAlarm.toString("EEE " + TimeUtils.getTimeFormat()));
        }

        // Applied last so the freshly inflated views reflect the current settings before any
        // change event arrives.
        adjustConfigurableSettings();
    }

    @Override
    protected void adjustPreview() {
        // Preview container size
        Map<String, Integer> size = findOptimalPreviewSize();
        // The cast assumes the container's parent is a RelativeLayout; any other parent type would
        // throw ClassCastException here.
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) mContainerPreview.getLayoutParams();
        previewLayoutParams.width = size.get("width");
        previewLayoutParams.height = size.get("height");
        mContainerPreview.setLayoutParams(previewLayoutParams);

        // Clock
        float[] arrowAngles = TimeUtils.computeClockArrowAngles(LocalTime.now());
        // Combines the dial and the two arrow drawables at the preview height, with the fourth
        // slot left as NONE. arrowAngles[0] and [1] come from the time when adjustPreview runs, so
        // the clock is a snapshot and does not tick.
        WidgetBitmapConstructor.AnalogClockElements analogClockElements = new WidgetBitmapConstructor.AnalogClockElements(
                R.drawable.atlantide_img_clock_dial_widget,
                R.drawable.atlantide_img_arrow_hour,
                R.drawable.atlantide_img_arrow_min,
                WidgetBitmapConstructor.AnalogClockElements.NONE,
                size.get("height"),
                arrowAngles[0],
                arrowAngles[1]
        );
        Bitmap clockBitmap = WidgetBitmapConstructor.createAnalogClockBitmap(getResources(), analogClockElements);
        ImageView imgClock = (ImageView) mContainerPreview.findViewById(R.id.img_widget_clock);
        imgClock.setImageBitmap(clockBitmap);
    }

    private void adjustConfigurableSettings() {
        // Background
        final View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        // View alpha runs from 0 (transparent) to 1 (opaque), and only the background image fades,
        // not the texts.
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));

        // Date
        final View txtDate = mContainerPreview.findViewById(R.id.txt_widget_date_info);
        // GONE rather than INVISIBLE, so hidden date text also gives up its space in the layout.
        txtDate.setVisibility(mWidgetSettings.getBoolean("show_date_") ? View.VISIBLE : View.GONE);

        // Alarm
        final View txtAlarm = mContainerPreview.findViewById(R.id.container_widget_alarm_info);
        // Hides the whole alarm container, not only the time text set in initPreview.
        txtAlarm.setVisibility(mWidgetSettings.getBoolean("show_alarm_") ? View.VISIBLE : View.GONE);
    }

    /**
     * Fits the widget's native aspect ratio into the container's current size, filling 85% of the
     * limiting dimension. Math.max keeps the result from dropping below the native size, even if
     * that exceeds the available area.
     */
    private Map<String, Integer> findOptimalPreviewSize() {
        Map<String, Integer> size = new HashMap<>();

        // Both values are 0 until the container has been laid out; then 0 >= 0 takes the first
        // branch and the result is exactly the native size.
        int previewAvailableWidth = mContainerPreview.getWidth();
        int previewAvailableHeight = mContainerPreview.getHeight();
        int previewWidth, previewHeight;

        int nativeWidth = getResources().getDimensionPixelSize(R.dimen.widget_atlantide_min_width);
        int nativeHeight = getResources().getDimensionPixelSize(R.dimen.widget_atlantide_min_height);
        float nativeWidthHeightRatio = (float) nativeWidth / (float) nativeHeight;

        // Wide enough, so height drives. For available 1400x600 and native 200x100 (ratio 2), 1400
        // >= 1200, so height is max(100, 510) = 510 and width is 1020.
        if (previewAvailableWidth >= previewAvailableHeight * nativeWidthHeightRatio) {
            previewHeight = Math.round(Math.max(nativeHeight, previewAvailableHeight * 0.85f));
            previewWidth = Math.round(nativeWidthHeightRatio * previewHeight);
        } else {
            // Narrower than the widget: width drives. Available 600x1000, native 200x100: width
            // max(200, 510) = 510, height 255.
            previewWidth = Math.round(Math.max(nativeWidth, previewAvailableWidth * 0.85f));
            previewHeight = Math.round(previewWidth / nativeWidthHeightRatio);
        }

        size.put("width", previewWidth);
        size.put("height", previewHeight);

        return size;
    }
}
