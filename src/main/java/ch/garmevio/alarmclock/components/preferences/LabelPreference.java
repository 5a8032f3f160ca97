package ch.garmevio.alarmclock.components.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import ch.garmevio.alarmclock.R;

/**
 * Text entry for the alarm's label. The summary shows the label, or a placeholder while it is
 * empty.
 */
public class LabelPreference extends EditTextPreference {

    public LabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        setSummary(TextUtils.isEmpty(text) ? getContext().getString(R.string.placeholder_empty_alarm_label) : text);
    }
}
