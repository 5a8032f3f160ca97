/*
 * Base for the app's dialog preferences. The constructors read a vertical offset fraction from XML
 * attributes. Showing the dialog lets a touch outside cancel it and moves the window by that
 * offset. Creating the dialog view captures display metrics and a layout inflater for subclasses,
 * and needs the context to be an Activity because of the cast in getDisplayMetrics. When the
 * dialog closes, the subclass's notifyChanges runs unless mForceClosing is set.
 */
package ch.garmevio.alarmclock.components.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import ch.garmevio.alarmclock.R;

public abstract class AbstractDialogPreference extends DialogPreference {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected DisplayMetrics mDisplayMetrics;
    /**
     * Fraction of the screen height, read from attribute index 0; it stays 0 when the attribute is
     * absent.
     */
    protected float mVerticalOffsetFraction;
    private boolean mForceClosing;

    public AbstractDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        extractAttributeValues(attrs);
    }

    public AbstractDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        extractAttributeValues(attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A null label drops the button, so the dialog has no OK or Cancel buttons.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        getDialog().setCanceledOnTouchOutside(true);
        applyLayoutParameters();

        // Reset for every show, so a flag raised in one session does not suppress notifyChanges in
        // the next.
        mForceClosing = false;
    }

    @Override
    protected View onCreateDialogView() {
        View view = super.onCreateDialogView();
        // Runs before the subclass builds its view, so mDisplayMetrics and mInflater are ready
        // when subclasses call super first.
        getDisplayMetrics();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // This runs on every close, including a cancel by outside touch, since positiveResult is
        // not checked.
        if (!mForceClosing)
            notifyChanges();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public void setInitialValue(Object value) {
        // Passing restore=false makes subclasses take value as their current value rather than
        // reading a persisted one.
        onSetInitialValue(false, value);
    }

    protected abstract void notifyChanges();
    protected abstract void updateSummary();

    private void getDisplayMetrics() {
        mDisplayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    private void extractAttributeValues(AttributeSet attrs) {
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.AbstractDialogPreference);

        // Base and parent base are both 1, so a value like "10%" becomes 0.1.
        mVerticalOffsetFraction = array.getFraction(0, 1, 1, 0f);

        array.recycle();
    }

    private void applyLayoutParameters() {
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // verticalMargin is a fraction of the screen height, so 0.1 shifts the dialog by a tenth
        // of the screen.
        layoutParams.verticalMargin = mVerticalOffsetFraction;

        getDialog().getWindow().setAttributes(layoutParams);
    }
}
