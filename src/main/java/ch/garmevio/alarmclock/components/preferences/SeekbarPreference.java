/*
 * A dialog with a seek bar that picks an integer from min to max, read from XML with defaults 0
 * and 100. The bar counts from zero, so mValue holds the offset from mMin, and every shown or
 * reported value adds mMin back. setInitialValue subtracts mMin on the way in. Each user drag
 * reports the new value at once, and closing the dialog reports it again through the base class.
 */
package ch.garmevio.alarmclock.components.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.garmevio.alarmclock.R;

public class SeekbarPreference extends AbstractDialogPreference implements SeekBar.OnSeekBarChangeListener {

    private TextView mTxtValue;
    private SeekBar mSeekBar;

    private int mMax;
    private int mMin;
    private int mValue;

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        extractAttributeValues(attrs);
    }

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        extractAttributeValues(attrs);
    }

    @Override
    protected View onCreateDialogView() {
        super.onCreateDialogView();

        View dialogView = mInflater.inflate(R.layout.dialog_pref_seekbar, null);

        mSeekBar = (SeekBar) dialogView.findViewById(R.id.seekbar_pref);
        mSeekBar.setOnSeekBarChangeListener(this);

        mTxtValue = (TextView) dialogView.findViewById(R.id.txt_seekbar_pref_value);

        return dialogView;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Setup the seekbar
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mValue);

        // Setup the current value textbox
        mTxtValue.setText(String.valueOf(mValue + mMin));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        mValue = (Integer) defaultValue;
        updateSummary();
    }

    @Override
    public void setInitialValue(Object value) {
        // Converts the real value to an offset: with min 5, a value of 8 is stored as 3.
        super.setInitialValue(((Integer) value).intValue() - mMin);
    }

    @Override
    protected void notifyChanges() {
        callChangeListener(mValue + mMin);
        updateSummary();
    }

    @Override
    protected void updateSummary() {
        setSummary(String.valueOf(mValue + mMin));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores the programmatic setProgress from onBindDialogView, so binding does not fire
        // notifyChanges.
        if (fromUser) {
            mValue = progress;
            mTxtValue.setText(String.valueOf(progress + mMin));
            notifyChanges();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void extractAttributeValues(AttributeSet attrs) {
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.SeekbarPreference);

        // Attribute index 0 is the maximum and index 1 the minimum.
        mMax = array.getInt(0, 100);
        mMin = array.getInt(1, 0);

        array.recycle();
    }
}
