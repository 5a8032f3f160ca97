/*
 * A list preference offering three sound sources. Its entries come from string resources keyed by
 * the SoundType enum names, and its summary shows the label of the current value. Positive and
 * negative buttons are removed, a touch outside cancels, and the summary is refreshed on every
 * close.
 */
package ch.garmevio.alarmclock.components.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.persistence.db.entity.SoundType;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoundTypePreference extends ListPreference {

    /**
     * Static, so every instance shares the map last built by any instance's initialize.
     */
    private static Map<String, String> sSoundTypeMap;

    public SoundTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public SoundTypePreference(Context context) {
        super(context);

        initialize();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Refreshes even on cancel, using whatever value is stored.
        updateSummary(getValue());
    }

    public void setInitialValue(String initialValue) {
        setValue(initialValue);
        updateSummary(initialValue);
    }

    private void initialize() {
        Resources res = getContext().getResources();

        // LinkedHashMap keeps insertion order, so the entries array and the values array built
        // below line up index for index.
        sSoundTypeMap = new LinkedHashMap<String, String>();
        sSoundTypeMap.put(SoundType.SYSTEM.name(), res.getString(R.string.sound_media_system));
        sSoundTypeMap.put(SoundType.PROVIDED.name(), res.getString(R.string.sound_media_application));
        sSoundTypeMap.put(SoundType.MUSIC_FILE.name(), res.getString(R.string.sound_media_music_file));

        setEntries(sSoundTypeMap.values().toArray(new String[sSoundTypeMap.size()]));
        setEntryValues(sSoundTypeMap.keySet().toArray(new String[sSoundTypeMap.size()]));
    }

    private void updateSummary(String selectedSoundType) {
        // A value not in the map gives a null summary.
        setSummary(sSoundTypeMap.get(selectedSoundType));
    }
}
