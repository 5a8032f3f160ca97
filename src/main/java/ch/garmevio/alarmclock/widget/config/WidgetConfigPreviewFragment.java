/*
 * Base class for the per-widget preview panes. It takes the widget id and a settings bundle from
 * its arguments, or the bundle from saved state after recreation. Subclasses draw the preview in
 * initPreview and may override adjustPreview, which runs once after the first layout pass of each
 * created view. saveConfig writes the held bundle to WidgetSettings under the widget id.
 */
package ch.garmevio.alarmclock.widget.config;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.EventReceiver;
import ch.garmevio.alarmclock.widget.WidgetSettings;

/**
 * A fragment containing the preview of the widget.
 */
public abstract class WidgetConfigPreviewFragment extends Fragment implements EventReceiver {

    // ========= Members ==========
    protected int mAppWidgetId;
    protected RelativeLayout mContainerPreview;
    /**
     * The working settings; it is saved under "state" and is what saveConfig stores.
     */
    protected Bundle mWidgetSettings;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Unregisters itself first, so adjustPreview runs only once per view creation, when
            // the container has real sizes.
            mContainerPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adjustPreview();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments without the id key give 0.
        mAppWidgetId = getArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        initWidgetConfigSpec(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_config_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainerPreview = (RelativeLayout) view.findViewById(R.id.container_widget_preview);
        initPreview();

        // Registered after initPreview, so adjustPreview sees the views that initPreview added.
        mContainerPreview.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("state", mWidgetSettings);
    }

    public void saveConfig() {
        WidgetSettings.INSTANCE.store(mAppWidgetId, mWidgetSettings);
    }

    protected abstract void initPreview();

    /**
     * Adjust widget preview after layout was done.
     */
    protected void adjustPreview() {
    }

    private void initWidgetConfigSpec(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state wins over the arguments, so edits made before recreation are kept.
            mWidgetSettings = savedInstanceState.getBundle("state");
        } else {
            mWidgetSettings = getArguments().getBundle("state");
        }
    }
}
