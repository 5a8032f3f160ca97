/*
 * Previews the analog Victoria widget. initPreview inflates the layout, fills in the current date
 * and an example alarm set for tomorrow at 08:00, and applies the background alpha. adjustPreview
 * sizes the container from the space it currently occupies, keeping the aspect ratio of the
 * widget's minimum size. It then draws the dial, both hands at the current time and a cover into
 * one bitmap. Config-change events received while the view exists update the alpha and show or
 * hide the date and alarm sections.
 */
package ch.garmevio.alarmclock.widget.config.fragments;

import android.content.res.Resources;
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

public class VictoriaWidgetPreviewFragment extends WidgetConfigPreviewFragment {


    // ------------------------------------
    // Fragment Lifecycle Methods
    // ------------------------------------


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration starts only once the view exists, because the handler looks up several
        // views inside mContainerPreview.
        EventBus.INSTANCE.registerReceiver(this);
    }


    @Override
    public void onDestroyView() {
        // Unregistering before super prevents visibility or alpha updates on views that are being
        // destroyed.
        EventBus.INSTANCE.unregisterReceiver(this);
        super.onDestroyView();
    }


    // ------------------------------------
    // Event Handling Methods
    // ------------------------------------


    @Subscribe
    public void handleWidgetConfigChangeEvent(WidgetConfigChangeEvent e) {

        mWidgetSettings = e.widgetSettings;
        View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));
        // GONE, unlike INVISIBLE, also takes the section out of the layout. initPreview never
        // applies these two flags, so they take effect only after an event arrives.
        mContainerPreview.findViewById(R.id.txt_widget_date_info).setVisibility(mWidgetSettings.getBoolean("show_date_") ? View.VISIBLE : View.GONE);
        mContainerPreview.findViewById(R.id.container_widget_alarm_info).setVisibility(mWidgetSettings.getBoolean("show_alarm_") ? View.VISIBLE : View.GONE);
    }


    // ------------------------------------
    // Layout Preparation Methods
    // ------------------------------------


    @Override
    protected void initPreview() {

        LayoutInflater.from(getActivity()).inflate(R.layout.widget_victoria, mContainerPreview, true);

        // adjust date info
        DateTime currentTime = DateTime.now();
        TextView textCurrentDate = (TextView)mContainerPreview.findViewById(R.id.txt_widget_date_info);
        // The pattern gives the abbreviated weekday, the unpadded day of month and the abbreviated
        // month, all uppercased, in the default locale.
        textCurrentDate.setText(currentTime.toString("EEE, d MMM").toUpperCase());

        // adjust alarm info
        DateTime exampleAlarm = DateTime.now().plusDays(1).withHourOfDay(8).withMinuteOfHour(0);
        TextView textNextAlarmTime = (TextView)mContainerPreview.findViewById(R.id.txt_widget_alarm_time);
        // The text is the weekday abbreviation followed by whatever time pattern TimeUtils
        // supplies.
        textNextAlarmTime.setText(exampleAlarm.toString("EEE " + TimeUtils.getTimeFormat()));


        // set alpha of background image
        View imgBackground = mContainerPreview.findViewById(R.id.img_widget_background);
        imgBackground.setAlpha(mWidgetSettings.getFloat("background_alpha_"));
    }


    @Override
    protected void adjustPreview() {

        // determine optimal size of the preview
        Map<String,Integer> previewSize = findOptimalPreviewSize();

        // resize with the new size
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)mContainerPreview.getLayoutParams();
        // These keys must match the ones written by findOptimalPreviewSize; a missing key returns
        // null, and unboxing it throws NullPointerException.
        containerParams.width = previewSize.get("width");
        containerParams.height = previewSize.get("height");
        mContainerPreview.setLayoutParams(containerParams);

        // compute current angles of the arrow hands
        final float[] angles = TimeUtils.computeClockArrowAngles(LocalTime.now());
        Resources res = getResources();

        // construct clock bitmap
        WidgetBitmapConstructor.AnalogClockElements clockElements =
                new WidgetBitmapConstructor.AnalogClockElements(R.drawable.victoria_img_clock_dial,
                        R.drawable.victoria_img_arrow_hour, R.drawable.victoria_img_arrow_min,
                        R.drawable.victoria_img_cover, previewSize.get("height"), angles[0], angles[1]);
        // The clock is rendered at the preview height. angles[0] and angles[1] are passed next to
        // the hour and minute arrow drawables, in that order.
        Bitmap clockBitmap = WidgetBitmapConstructor.createAnalogClockBitmap(res, clockElements);
        ImageView imgClock = (ImageView)mContainerPreview.findViewById(R.id.img_widget_clock);
        imgClock.setImageBitmap(clockBitmap);
    }

    /**
     * Fills about 85% of the container's current size on its limiting side while keeping the
     * width-to-height ratio of the minimum size, and never goes below the minimum on that side.
     * Before layout, getWidth and getHeight report 0, so the branch below produces the minimum
     * size.
     */
    private Map<String,Integer> findOptimalPreviewSize() {

        // determine maximal dimensions of the preview container
        final int availableWidth = mContainerPreview.getWidth();
        final int availableHeight = mContainerPreview.getHeight();

        // define desired final preview size
        final int minPreviewWidth = getResources().getDimensionPixelSize(R.dimen.widget_victoria_min_width);
        final int minPreviewHeight = getResources().getDimensionPixelSize(R.dimen.widget_victoria_min_height);
        // Multiplying by 1f forces float division; integer division would truncate a ratio such as
        // 250/100 to 2.
        final float prevAspectRatio = (1f * minPreviewWidth) / minPreviewHeight;

        int previewWidth;
        int previewHeight;

        // With a 200x100 minimum the ratio is 2. Available 600x400 fails 600 >= 800, so width =
        // max(200, 510) = 510 and height = round(510 / 2) = 255. Available 1000x300 passes 1000 >=
        // 600, so height = max(100, 255) = 255 and width = 510.
        if (availableWidth >= availableHeight * prevAspectRatio) {
            // height is max available dimension
            previewHeight = Math.round(Math.max(minPreviewHeight, availableHeight * 0.85f));
            previewWidth = Math.round(prevAspectRatio * previewHeight);
        } else {
            // width is max available dimension
            previewWidth = Math.round(Math.max(minPreviewWidth, availableWidth * 0.85f));
            previewHeight = Math.round(previewWidth / prevAspectRatio);
        }

        // return map with computed preview width and height in pixels
        Map<String,Integer> sizeMap = new HashMap<String, Integer>();
        // The keys "width" and "height" are the contract that adjustPreview reads; the values are
        // in pixels.
        sizeMap.put("width", previewWidth);
        sizeMap.put("height", previewHeight);

        return sizeMap;
    }

}
