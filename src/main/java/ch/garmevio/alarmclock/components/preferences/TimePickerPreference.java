/*
 * A dialog with a time picker, shown in 24-hour or 12-hour mode to match Tools.is24HourFormat. The
 * current time must be set through setInitialValue before the dialog is bound, since binding reads
 * its hour and minute. Every close takes the picker's hour and minute, reports the new time to the
 * change listener and sets the summary in TimeUtils' format.
 */
package ch.garmevio.alarmclock.components.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.common.tools.Tools;

import org.joda.time.LocalTime;

public class TimePickerPreference extends AbstractDialogPreference {

    private TimePicker mTimePicker;

    private LocalTime mTimeValue;

    public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        super.onCreateDialogView();

        View dialogView = mInflater.inflate(R.layout.dialog_timepicker, null);

        mTimePicker = (TimePicker) dialogView.findViewById(R.id.timepicker_pref);

        mTimePicker.setIs24HourView(Tools.is24HourFormat());

        return dialogView;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Needs mTimeValue set beforehand; a null value here throws.
        mTimePicker.setCurrentHour(mTimeValue.getHourOfDay());
        mTimePicker.setCurrentMinute(mTimeValue.getMinuteOfHour());
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        mTimeValue = (LocalTime) defaultValue;
        updateSummary();
    }

    @Override
    protected void notifyChanges() {
        // Copies the fields of a LocalTime built from the picker's hour and minute.
        mTimeValue = mTimeValue.withFields(new LocalTime(mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute()));

        callChangeListener(mTimeValue);
        updateSummary();
    }

    @Override
    protected void updateSummary() {
        setSummary(mTimeValue.toString(TimeUtils.getTimeFormat()));
    }

    /**
     * Opens the dialog from code, with no saved state to restore.
     */
    public void show() {
        showDialog(null);
    }
}
