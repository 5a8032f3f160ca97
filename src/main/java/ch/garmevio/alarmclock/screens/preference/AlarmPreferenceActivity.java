/*
 * Edits one alarm profile that is restored from saved state, seeded from a SET_ALARM intent,
 * loaded by id from the DAO, or created with defaults, and hands that same object to a preference
 * fragment. Leaving by back or up first runs saveChanges, which blocks the exit while no sound is
 * chosen and otherwise persists through AlarmStateHandler only when the profile differs from the
 * copy kept at load time. The delete menu item discards a profile that has no id at once, or asks
 * for confirmation before deleting a stored one.
 */
package ch.garmevio.alarmclock.screens.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.persistence.db.dao.AlarmProfileDAO;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.util.TimeUtils;
import ch.garmevio.common.activities.SMTBaseAppCompatActivity;

import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;

public class AlarmPreferenceActivity extends SMTBaseAppCompatActivity {

    private final static String DEBUG_TAG = AlarmPreferenceActivity.class.getSimpleName();

    // we need to modify the model object
    private AlarmProfile mAlarmProfile;

    // keep a reference of the original model object
    private AlarmProfile mOriginalAlarmProfile;

    // used to decide whether back-navigation is legal
    private boolean mExitAllowed;

    // dialogue to prompt the user for confirmation of the deletion of the alarm
    private DeleteConfirmationDialog mDeleteConfirmationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        adjustActionBar();

        // The confirmation handler calls handleDeletion only for a profile with an id; either way
        // it closes the dialog and the activity.
        mDeleteConfirmationDialog = new DeleteConfirmationDialog(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAlarmProfile.getId() != null) {
                            AlarmStateHandler.INSTANCE.handleDeletion(mAlarmProfile);
                        }
                        dialog.dismiss();
                        finish();
                    }
                });

        // The model must exist before showFragment, which places mAlarmProfile into the fragment
        // arguments.
        initModelData(savedInstanceState);

        showFragment();
    }

    /**
     * These lifecycle overrides only log and delegate to the superclass.
     */
    @Override
    protected void onStart() {
        Log.d(DEBUG_TAG, "onStart called");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume called");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause called");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(DEBUG_TAG, "onStop called");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy called");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both copies are kept so that after recreation saveChanges still compares the edits
        // against the same baseline.
        outState.putSerializable("model_object", mAlarmProfile);
        outState.putSerializable("original_model_object", mOriginalAlarmProfile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_pref_menu, menu);

        // The title is chosen when the menu is inflated: discard for a profile without id, delete
        // otherwise.
        menu.findItem(R.id.menu_item_delete).setTitle(isNewAlarm()
                ? R.string.menu_discard
                : R.string.menu_delete);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete:
                if (isNewAlarm()) {
                    finish();
                } else {
                    mDeleteConfirmationDialog.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        // Reports whether leaving actually happened; it is false when saveChanges refused the
        // exit.
        return mExitAllowed;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return mExitAllowed;
    }

    @Override
    public void onBackPressed() {
        // saveChanges sets mExitAllowed, so it must run before the check; when the exit is refused
        // the activity stays open with the toast showing.
        saveChanges();

        if (mExitAllowed) {
            super.onBackPressed();
        }
    }

    /**
     * Add the fragment with preferences as the android.R.id.content part of the activity,
     * unless it is already present.
     */
    private void showFragment() {
        // After recreation the fragment manager brings back the existing fragment, so adding
        // another would stack a second one; the restored fragment keeps its own arguments.
        if (getFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }

        // create a arguments object which must be passed to the preference screen fragment
        Bundle arguments = new Bundle();
        arguments.putSerializable("model_object", mAlarmProfile);

        AlarmPreferenceFragment fragment = new AlarmPreferenceFragment();
        fragment.setArguments(arguments);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Initializes the model object
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in {@link #onSaveInstanceState(Bundle)}. <b><i>Note:
     *                           Otherwise it is null.</i></b>
     */
    private void initModelData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Saved state wins over the intent, so a recreated activity keeps the user's edits instead
        // of rebuilding the profile.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("model_object")) {

            mAlarmProfile =
                    (AlarmProfile) savedInstanceState.getSerializable("model_object");

            mOriginalAlarmProfile =
                    (AlarmProfile) savedInstanceState.getSerializable("original_model_object");

            return;
        }

        // Each extra present overrides the matching default; with EXTRA_HOUR 7 and EXTRA_MINUTES
        // 30 the default time becomes 07:30, its seconds unchanged. On this path and the plain
        // default path no original copy is taken.
        if ("android.intent.action.SET_ALARM".equals(intent.getAction()) && extras != null) {
            mAlarmProfile = AlarmProfile.defaultValues();
            LocalTime lt = mAlarmProfile.getTimeSettings().getExecutionTime();
            Set ws = mAlarmProfile.getTimeSettings().getWeekdays();

            if (extras.containsKey(AlarmClock.EXTRA_HOUR)) {
                int hours = extras.getInt(AlarmClock.EXTRA_HOUR);
                lt = lt.withField(DateTimeFieldType.hourOfDay(), hours);
            }

            if (extras.containsKey(AlarmClock.EXTRA_MINUTES)) {
                int minutes = extras.getInt(AlarmClock.EXTRA_MINUTES);
                lt = lt.withField(DateTimeFieldType.minuteOfHour(), minutes);
            }

            // Days and vibration extras are read only from KitKat on; the day list is converted by
            // TimeUtils.translateToJoda and kept sorted in a TreeSet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && extras.containsKey(AlarmClock.EXTRA_DAYS)) {
                ws = new TreeSet<>(
                        TimeUtils.translateToJoda(
                                extras.getIntegerArrayList(AlarmClock.EXTRA_DAYS)));
            }

            if (extras.containsKey(AlarmClock.EXTRA_MESSAGE)) {
                mAlarmProfile.setLabel(extras.getString(AlarmClock.EXTRA_MESSAGE));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && extras.containsKey(AlarmClock.EXTRA_VIBRATE)) {
                mAlarmProfile.getSoundSettings().setVibrationEnabled(
                        extras.getBoolean(AlarmClock.EXTRA_VIBRATE));
            }

            // Time and weekdays are built in locals and written back only after every extra has
            // been applied.
            mAlarmProfile.getTimeSettings().setExecutionTime(lt);
            mAlarmProfile.getTimeSettings().setWeekdays(ws);

        } else if (extras != null && extras.containsKey("model_id")) {
            // The loaded profile is cloned so later edits to mAlarmProfile can be compared with
            // the stored state; if cloning throws, the error is only logged and no original copy
            // is set.
            Long id = extras.getLong("model_id");
            mAlarmProfile = AlarmProfileDAO.INSTANCE.get().loadProfile(id);
            try {
                mOriginalAlarmProfile = (AlarmProfile) mAlarmProfile.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(DEBUG_TAG, "Exception while cloning alarm profile", e);
            }
        } else {
            mAlarmProfile = AlarmProfile.defaultValues();
        }
    }

    /**
     * Saves the model object to persistence engine.
     */
    private void saveChanges() {
        // Checks run in order: missing sound media blocks the exit; a difference under
        // temporalComparator saves and marks the alarm active; otherwise any difference under
        // fullComparator saves without touching the active flag; an unchanged profile exits
        // without saving.
        if (mAlarmProfile.getSoundSettings().getSoundMedia() == null) {
            Toast.makeText(this, R.string.msg_sound_file_missing, Toast.LENGTH_LONG)
                    .show();
            mExitAllowed = false;
        } else if (!AlarmProfile.compare(mAlarmProfile,
                mOriginalAlarmProfile,
                AlarmProfile.temporalComparator())) {
            // modifications in the temporal settings => enable alarm
            mAlarmProfile.setActive(true);
            AlarmStateHandler.INSTANCE.handleSave(mAlarmProfile);
            mExitAllowed = true;
        } else if (!AlarmProfile.compare(mAlarmProfile, mOriginalAlarmProfile,
                AlarmProfile.fullComparator())) {
            // no temporal modifications => do not modify state of alarm
            AlarmStateHandler.INSTANCE.handleSave(mAlarmProfile);
            mExitAllowed = true;
        } else {
            mExitAllowed = true;
        }
    }

    private void adjustActionBar() {
        // getSupportActionBar can return null when the window has no action bar, in which case
        // nothing is configured.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    private boolean isNewAlarm() {
        // The null check covers a menu built before any model is set; a profile without an id
        // counts as new, which picks discard over delete.
        return mAlarmProfile == null || mAlarmProfile.getId() == null;
    }

}
