package ch.garmevio.alarmclock.screens.alarmlist;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.EventReceiver;
import ch.garmevio.alarmclock.events.impl.AlarmProfileListSelectionEvent;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceActivity;
import ch.garmevio.alarmclock.screens.preference.AlarmPreferenceFragment;
import ch.garmevio.alarmclock.screens.preference.DeleteConfirmationDialog;
import ch.garmevio.common.activities.SMTBaseAppCompatActivity;

import com.squareup.otto.Subscribe;

/**
 * Base activity used to display the alarm list and pass modification request to AlarmPreferenceActivity.  Subclasses
 * set up the in-app billing.  In split screen container it shows an open preference fragment if the user selects a
 * list item.
 */
public abstract class BaseAlarmDataActivity extends SMTBaseAppCompatActivity
        implements EventReceiver {

    private static final String DEBUG_TAG = BaseAlarmDataActivity.class.getSimpleName();

    // Flag indicating whether or not we are in split screen mode (e.g. tablet)
    private boolean mSplitScreen;
    /**
     * Keeps the save and delete menu items in step with whether a preference fragment is shown.
     */
    private boolean mPrefsVisible;//设置表单可见
    private TextView mTxtNoItemSelected;//没有选择item时显示

    private DeleteConfirmationDialog mDlgDeleteConfirm;
    /**
     * mOriginalAlarmProfile is a clone taken at selection, and saveChanges compares against it.
     * Only profiles with an id are cloned.
     */
    private AlarmProfile mAlarmProfile;
    private AlarmProfile mOriginalAlarmProfile;

    private Handler mHandler;

    // Subclasses to select their implementation
    public abstract void initBilling();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_data);

        mHandler = new Handler();
        // Split screen is decided by the layout: it is on only when the inflated layout contains
        // container_fragment_prefs.
        mSplitScreen = findViewById(R.id.container_fragment_prefs) != null;
        mPrefsVisible = false;

        findViews();
        adjustActionBar();
        // Must follow setContentView, since subclasses look up their ad views in it.
        initBilling();

        // Open the list fragment on create
        openListFragment();

        // Create a delete confirmation dialog
        mDlgDeleteConfirm = new DeleteConfirmationDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int button) {
                // Request deletion only if it is a saved alarm
                if (mAlarmProfile.getId() != null) {
                    // Request deletion of the clicked element
                    AlarmStateHandler.INSTANCE.handleDeletion(mAlarmProfile);
                }
                dialogInterface.dismiss();
                closePreferenceFragment();
            }
        });

        // If in split mode and an instance of the PreferenceFragment exists, get rid of it
        FragmentManager manager = getFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.container_fragment_prefs);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        // Selection events are handled only between onStart and onStop.
        super.onStart();

        // Register Otto bus listener
        EventBus.INSTANCE.registerReceiver(this);
    }

    @Override
    protected void onStop() {

        // Unregister the Otto object
        EventBus.INSTANCE.unregisterReceiver(this);

        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarm_data_actionbar_menu, menu);

        MenuItem saveAlarmItem = menu.findItem(R.id.menu_item_save);
        // supportInvalidateOptionsMenu re-runs this after the pane opens or closes, so these flags
        // stay current.
        saveAlarmItem.setVisible(mPrefsVisible);

        MenuItem deleteAlarmItem = menu.findItem(R.id.menu_item_delete);
        deleteAlarmItem.setVisible(mPrefsVisible);
        // Unsaved alarms show "discard", saved ones "delete".
        deleteAlarmItem.setTitle(isNewAlarm() ? R.string.menu_discard : R.string.menu_delete);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_item_delete:
                // An unsaved alarm is discarded without confirmation.
                if (isNewAlarm()) {
                    closePreferenceFragment();
                } else {
                    mDlgDeleteConfirm.show();
                }
                return true;

            case R.id.menu_item_save:
                // Check if the preferences have been changed
                saveChanges();
                // The pane closes whether or not anything was saved.
                closePreferenceFragment();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void handleAlarmSelectionEvent(AlarmProfileListSelectionEvent alarmSelectEvent) {
        // In split screen mode PreferenceFragment instance to the current container
        if (mSplitScreen) {
            // Save a reference to the new selection and store a clone of the original profile
            mAlarmProfile = alarmSelectEvent.alarmProfile;
            // A profile without an id is not cloned, and a failed clone is only logged. Either way
            // the previous original stays in place.
            if (mAlarmProfile.getId() != null) {
                try {
                    mOriginalAlarmProfile = (AlarmProfile) mAlarmProfile.clone();
                } catch (CloneNotSupportedException cloneNotSupportedException) {
                    Log.e(DEBUG_TAG, "Exception while cloning alarm profile", cloneNotSupportedException);
                }
            }
            // Switch the preference fragment with the selected item
            openPreferenceFragment();
        } else { // Starts the AlarmPreferenceActivity in single pane mode
            Intent intent = new Intent(this, AlarmPreferenceActivity.class);
            // Without a "model_id" extra the preference activity gets no id.
            if (alarmSelectEvent.alarmProfile.getId() != null) {
                intent.putExtra("model_id", alarmSelectEvent.alarmProfile.getId());
            }
            startActivity(intent);
        }
    }

    void onListItemDeleted(Long id) {
        // The pane closes only if it shows the deleted alarm. mPrefsVisible is set only after a
        // selection, so mAlarmProfile is set here.
        if (mPrefsVisible && id.equals(mAlarmProfile.getId())) {
            closePreferenceFragment();
        }
    }

    boolean isSplitScreen() {
        return mSplitScreen;
    }

    private void findViews() {
        mTxtNoItemSelected = (TextView) findViewById(R.id.txt_no_item_selected);
    }

    private void adjustActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void openListFragment() {
        FragmentManager manager = getFragmentManager();
        Fragment listFragment = manager.findFragmentById(R.id.container_fragment_list);

        if (listFragment == null) {
            listFragment = new AlarmListFragment();
            manager.beginTransaction()
                    .replace(R.id.container_fragment_list, listFragment).commit();
        }
    }

    private void openPreferenceFragment() {
        // A pending reset of the "no item selected" text from a closed pane must not cover this one
        mHandler.removeCallbacksAndMessages(null);
        mTxtNoItemSelected.setVisibility(View.GONE);

        Bundle bundle = new Bundle();
        // Each selection builds a new fragment that replaces the current one.
        bundle.putSerializable("model_object", mAlarmProfile);

        // Create a new PreferenceFragment and pass the currently selected alarm object
        AlarmPreferenceFragment fragment = new AlarmPreferenceFragment();
        fragment.setArguments(bundle);

        // Run fragment transaction
        FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
        fragTransaction.setCustomAnimations(R.animator.fragment_in_anim, R.animator.fragment_out_anim);
        fragTransaction.replace(R.id.container_fragment_prefs, fragment).commit();

        mPrefsVisible = true;

        // Force an update of the options menu
        supportInvalidateOptionsMenu();
    }

    /**
     * The "no item selected" text comes back 200 ms after the removal is committed, not at once.
     */
    private void closePreferenceFragment() {
        FragmentManager manager = getFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.container_fragment_prefs);

        FragmentTransaction fragTransaction = manager.beginTransaction();
        fragTransaction.setCustomAnimations(R.animator.fragment_in_anim, R.animator.fragment_out_anim);
        fragTransaction.remove(fragment).commit();

        // Add delayed message to reset the "no item selected"
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mTxtNoItemSelected.setVisibility(View.VISIBLE);
            }
        }, 200);

        mPrefsVisible = false;

        // Force an update of the options menu
        supportInvalidateOptionsMenu();
    }

    private void saveChanges() {
        AlarmListFragment listFragment = (AlarmListFragment) getFragmentManager().
                findFragmentById(R.id.container_fragment_list);

        // A temporal change activates the alarm and saves it. Any other change saves without
        // touching the active flag. With no change, only the selection is cleared, with animation.
        if (!AlarmProfile.compare(mAlarmProfile, mOriginalAlarmProfile, AlarmProfile.temporalComparator())) {
            // Activate the alarm profile
            mAlarmProfile.setActive(true);

            // Clear the selection
            listFragment.clearSelection(false);

            // New call for database operation
            AlarmStateHandler.INSTANCE.handleSave(mAlarmProfile);

        } else if (!AlarmProfile.compare(mAlarmProfile, mOriginalAlarmProfile, AlarmProfile.fullComparator())) {
            // Clear the selection
            listFragment.clearSelection(false);

            // Call for database operation
            AlarmStateHandler.INSTANCE.handleSave(mAlarmProfile);
        } else {
            // Clear the selection
            listFragment.clearSelection(true);
        }
    }

    // Checks if this alarm has already been saved or if it just a new one
    private boolean isNewAlarm() {
        // Before any selection mAlarmProfile is null, which counts as new.
        return mAlarmProfile == null || mAlarmProfile.getId() == null;
    }
}
