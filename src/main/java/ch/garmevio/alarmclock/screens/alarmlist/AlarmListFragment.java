/*
 * Shows stored alarm profiles in a RecyclerView and turns taps, swipes and the add button into
 * actions. The full list arrives through AlarmProfileListLoader, and onLoadFinished replaces the
 * adapter data. After that, AlarmProfileDbEvent messages from the EventBus insert, update or
 * remove single items on the UI thread. Taps and the add button publish
 * AlarmProfileListSelectionEvent for the host activity. Swipes pass the deletion to
 * AlarmStateHandler and notify the activity. The host must be an AlarmDataActivity, because it is
 * cast to that type.
 */
package ch.garmevio.alarmclock.screens.alarmlist;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.EventReceiver;
import ch.garmevio.alarmclock.events.impl.AlarmProfileDbEvent;
import ch.garmevio.alarmclock.events.impl.AlarmProfileListSelectionEvent;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment containing the list of saved alarms and the add, edit + delete functionality.
 */
public class AlarmListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<AlarmProfile>>, EventReceiver {

    private static final String DEBUG_TAG = AlarmListFragment.class.getSimpleName();

    /**
     * onCreateView starts the profile loader under this id and onDestroyView destroys it, so both
     * must use the same value.
     */
    private static final int LOADER_ID = 1;

    // Views
    private RecyclerView mListSavedAlarms;
    private TextView mTxtNoAlarmItems;
    private FloatingActionButton mFabNewAlarm;

    // Animators
    private Animator mFabAnimator;

    //列表适配器
    private RecycleAlarmListAdapter mListAdapter;

    /**
     * Copied from the host, which sets it when its layout has a preferences container beside the
     * list. The adapter receives it in setupList.
     */
    private boolean mSplitScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "AlarmListFragment onCreateView called");

        View mainView = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        mSplitScreen = ((AlarmDataActivity) getActivity()).isSplitScreen();

        // Order matters here: findViews must run first, because setupList, setupFab and
        // loadAnimations all use the found views. loadAnimations also targets the add button.
        findViews(mainView);
        setupList();
        setupFab();
        loadAnimations();

        // Initialise the loader for loading the alarm profiles
        getLoaderManager().initLoader(LOADER_ID, null, this);

        // Register this instance also to the event bus for update events
        EventBus.INSTANCE.registerReceiver(this);

        return mainView;
    }

    @Override
    public void onDestroyView() {
        Log.d(DEBUG_TAG, "AlarmListFragment onDestroy called");

        // Unregister the Otto object
        EventBus.INSTANCE.unregisterReceiver(this);

        // Clean up of the alarm profile list loader
        getLoaderManager().destroyLoader(LOADER_ID);

        super.onDestroyView();
    }

    @Override
    public Loader<List<AlarmProfile>> onCreateLoader(int loaderId, Bundle bundle) {
        // Called by initLoader only when no loader with LOADER_ID exists yet, with the activity as
        // context.
        return new AlarmProfileListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<AlarmProfile>> loader, List<AlarmProfile> alarmProfiles) {
        // Update list and check if it is empty
        mListAdapter.swapData(alarmProfiles, true);
        // Runs after swapData so the empty hint matches the new count; zero profiles makes
        // txt_no_alarm_items visible.
        checkForEmptyList();

        // Animate FAB into view after initial update
        ViewCompat.animate(mFabNewAlarm).withLayer().
                translationY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).
                setDuration(500).start();
    }

    @Override
    public void onLoaderReset(Loader<List<AlarmProfile>> loader) {
        // Clear list contents
        mListAdapter.swapData(new ArrayList<AlarmProfile>(0), true);
    }

    @Subscribe
    public void handleDatabaseEvent(final AlarmProfileDbEvent dbEvent) {

        // Run on UI thread since multiple threads could run in parallel
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A burst of events plays a single rotation rather than restarting it for each
                // event.
                if (!mFabAnimator.isRunning()) {
                    mFabAnimator.start();
                }

                // Any other event type changes no item, but it still triggers the rotation and the
                // empty-list check.
                switch (dbEvent.type) {
                    case INSERT:
                        mListAdapter.addItem(dbEvent.alarmProfile, true);
                        break;
                    case UPDATE:
                        mListAdapter.updateItem(dbEvent.alarmProfile, true);
                        break;
                    case DELETE:
                        mListAdapter.removeItem(dbEvent.alarmProfile, true);
                        break;
                }

                // Check for visibility of list contents view in UI thread
                checkForEmptyList();
            }
        });
    }

    void clearSelection(boolean animated) {
        // Long.MIN_VALUE is used as "no selection", the same marker the add button sets before
        // opening a new alarm.
        mListAdapter.setSelectedItemId(Long.MIN_VALUE, animated);
    }

    private void findViews(View parentView) {
        mListSavedAlarms = (RecyclerView) parentView.findViewById(R.id.list_saved_alarms);
        mTxtNoAlarmItems = (TextView) parentView.findViewById(R.id.txt_no_alarm_items);
        mFabNewAlarm = (FloatingActionButton) parentView.findViewById(R.id.fab_add_alarm);
    }

    private void loadAnimations() {
        mFabAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.fab_rotation_anim);
        // An inflated animator has no target of its own, so the button is attached explicitly.
        mFabAnimator.setTarget(mFabNewAlarm);
    }

    private void setupList() {
        Activity context=getActivity();
        //设置垂直布局
        mListSavedAlarms.setLayoutManager(new LinearLayoutManager(context));

        // The list starts empty; its real content arrives in onLoadFinished.
        List<AlarmProfile> emptyList = new ArrayList<>(5);
        mListAdapter = new RecycleAlarmListAdapter(context, emptyList, mSplitScreen);
        mListAdapter.setOnItemClickListener(mListItemClickListener);
        mListSavedAlarms.setAdapter(mListAdapter);

        // Wires mItemSwipeListener so a sideways swipe on a row triggers deletion.
        new ItemTouchHelper(mItemSwipeListener).attachToRecyclerView(mListSavedAlarms);
    }

    private void setupFab() {
        // Set the custom behaviour defined for the FAB
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mFabNewAlarm.getLayoutParams();
        // The button is in a CoordinatorLayout, so its layout params can carry
        // ScrollAwareFabBehaviour.
        layoutParams.setBehavior(new ScrollAwareFabBehaviour());
        mFabNewAlarm.setLayoutParams(layoutParams);

        mFabNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unselect item
                mListAdapter.setSelectedItemId(Long.MIN_VALUE, true);

                // Post a new default alarm selection message to the otto EventBus
                EventBus.INSTANCE.publishEvent(new AlarmProfileListSelectionEvent(AlarmProfile.defaultValues()));
            }
        });
    }

    private void checkForEmptyList() {
        // Called after every data change so the hint tracks the adapter's current item count.
        mTxtNoAlarmItems.setVisibility((mListAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * 自定义ItemClick事件
     */
    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Get the view holder of this view
            AlarmProfileViewHolder holder = (AlarmProfileViewHolder) view.getTag(R.id.tag_item_holder);
            // Find the clicked item on the list
            AlarmProfile alarm = mListAdapter.getItem(holder.getAdapterPosition());
            // getAdapterPosition can be NO_POSITION (-1) for a row that is being removed or is not
            // yet bound. Only a profile actually returned by getItem is selected and published.
            if (alarm != null) {
                // Set this item as selected
                mListAdapter.setSelectedItemId(alarm.getId(), true);

                // Post an update event to the otto EventBus
                EventBus.INSTANCE.publishEvent(new AlarmProfileListSelectionEvent(alarm));
            }
        }
    };

    /**
     * 滑动后删除的实现
     */
    private ItemTouchHelper.SimpleCallback mItemSwipeListener = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drag directions are 0, so moves never happen and reordering is refused.
            return false;
        }

        // A swipe in either direction deletes at once, with no confirmation dialog. The row is not
        // removed from the adapter here; handleDatabaseEvent's DELETE case does that if a delete
        // event is published.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // Remove this item from the list
            AlarmProfile alarm = mListAdapter.getItem(viewHolder.getAdapterPosition());
            if (alarm != null) {
                // Request deletion of the clicked element
                AlarmStateHandler.INSTANCE.handleDeletion(alarm);

                ((AlarmDataActivity) getActivity()).onListItemDeleted(alarm.getId());
            }
        }
    };
}
