/*
 * Holds the time text, label text and active switch of one alarm row. They are looked up once in
 * the constructor, so row binding can reuse them without repeated view lookups.
 */
package ch.garmevio.alarmclock.screens.alarmlist;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;

public class AlarmProfileViewHolder extends RecyclerView.ViewHolder {

    public TextView mTxtAlarmTime;
    public TextView mTxtAlarmLabel;
    public SwitchCompat mSwitchActive;

    public AlarmProfileViewHolder(View rootView) {
        super(rootView);

        mTxtAlarmTime = (TextView) rootView.findViewById(R.id.txt_alarm_time);
        mTxtAlarmLabel = (TextView) rootView.findViewById(R.id.txt_compound_label);
        mSwitchActive = (SwitchCompat) rootView.findViewById(R.id.switch_alarm_active);

    }
}
