/*
 * Backs a RecyclerView of alarm profiles, rendering each as a card with time, label and an active
 * switch. The list passed to the constructors is held directly, so until swapData replaces it with
 * a copy, removeItem, addItem and updateItem also change the caller's list. addItem and updateItem
 * re-sort the list by active state, then next execution, and locate rows by profile id. A single
 * selected id, used only when selection is enabled, decides which card is drawn highlighted.
 * Toggling a row's switch reports the new state to AlarmStateHandler with the id stored on the
 * switch.
 */
package ch.garmevio.alarmclock.screens.alarmlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.managers.AlarmStateHandler;
import ch.garmevio.alarmclock.persistence.db.entity.AlarmProfile;
import ch.garmevio.alarmclock.util.Comparators;
import ch.garmevio.alarmclock.util.StringUtils;
import ch.garmevio.alarmclock.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class RecycleAlarmListAdapter extends RecyclerView.Adapter<AlarmProfileViewHolder> {

    /**
     * Text color resource for time and label, keyed by the profile's active flag: white when
     * active, the inactive card color otherwise.
     */
    private static Map<Boolean, Integer> sTextColorMap = new HashMap<>(2);

    static {
        sTextColorMap.put(true, android.R.color.white);
        sTextColorMap.put(false, R.color.card_text_inactive);
    }

    private Context mContext;
    private List<AlarmProfile> mData;
    private View.OnClickListener mItemClickListener;
    /**
     * Uses a click listener rather than a checked-change listener, so the setChecked call in
     * onBindViewHolder does not report a change; only a user tap does.
     */
    private View.OnClickListener mSwitchChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CompoundButton compoundButton = (CompoundButton) v;
            AlarmStateHandler.INSTANCE.handleActiveStatusChange((Long) compoundButton.getTag(), compoundButton.isChecked());
        }
    };
    private boolean mSelectionEnabled;
    private Long mSelectedItemId;

    /**
     * Leaves mSelectedItemId null, unlike the other constructor.
     */
    @Deprecated
    public RecycleAlarmListAdapter(Context context, List<AlarmProfile> data) {
        mContext = context;
        mData = data;
        setHasStableIds(true);
    }

    public RecycleAlarmListAdapter(Context context, List<AlarmProfile> data, boolean enableSelection) {
        mContext = context;
        mData = data;
        mSelectionEnabled = enableSelection;
        // MIN_VALUE as the selected id means no card starts highlighted.
        mSelectedItemId = Long.MIN_VALUE;
        setHasStableIds(true);
    }

    @Override
    public AlarmProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View row = layoutInflater.inflate(R.layout.component_list_row_card, parent, false);
        // The listener is attached when a row is created, so setOnItemClickListener must be called
        // before rows exist; rows created earlier keep the listener they were given.
        row.setOnClickListener(mItemClickListener);
        AlarmProfileViewHolder holder = new AlarmProfileViewHolder(row);
        // Lets a listener that receives the row view reach its holder through
        // getTag(R.id.tag_item_holder).
        row.setTag(R.id.tag_item_holder, holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlarmProfileViewHolder holder, int position) {
        final AlarmProfile alarmProfile = mData.get(position);

        holder.mTxtAlarmTime.setText(alarmProfile.getTimeSettings().getExecutionTime().toString(TimeUtils.getTimeFormat()));
        holder.mTxtAlarmLabel.setText(resolveAlarmLabel(alarmProfile));
        holder.mTxtAlarmLabel.setSelected(true);

        int textColor = mContext.getResources().getColor(sTextColorMap.get(alarmProfile.isActive()));
        holder.mTxtAlarmTime.setTextColor(textColor);
        holder.mTxtAlarmLabel.setTextColor(textColor);

        holder.mSwitchActive.setChecked(alarmProfile.isActive());
        // The profile id on the switch is what mSwitchChangeListener passes to AlarmStateHandler.
        holder.mSwitchActive.setTag(alarmProfile.getId());
        holder.mSwitchActive.setOnClickListener(mSwitchChangeListener);

        CardView view = (CardView) holder.itemView;
        // switch parent
        View borderView = (View) holder.mSwitchActive.getParent();

        // getItemId's long is compared with the unboxed selected id.
        if (mSelectionEnabled && getItemId(position) == mSelectedItemId) {
            view.setCardBackgroundColor(mContext.getResources().getColor(R.color.card_background_active));
            borderView.setBackgroundResource(R.drawable.alarm_list_card_active);
        } else {
            view.setCardBackgroundColor(mContext.getResources().getColor(R.color.card_background));
            borderView.setBackgroundResource(R.drawable.alarm_list_card);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions and a null list give -1 instead of throwing.
        if (mData == null || position < 0 || position >= mData.size()) {
            return -1L;
        }
        return mData.get(position).getId();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    public void swapData(List<AlarmProfile> newData, boolean notify) {
        // Copies the list, so later changes inside this adapter no longer touch the list the
        // caller passed in.
        mData = new ArrayList<>(newData);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public AlarmProfile getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public void removeItem(int position, boolean notify) {
        mData.remove(position);
        if (notify) {
            notifyItemRemoved(position);
        }
    }

    /**
     * Matches by id, not by object identity; an unknown id leaves the list unchanged.
     */
    public void removeItem(AlarmProfile alarmProfile, boolean notify) {
        int position = findPosition(alarmProfile);
        if (position == -1) {
            return;
        }

        mData.remove(position);
        if (notify) {
            notifyItemRemoved(position);
        }
    }

    public void addItem(AlarmProfile alarmProfile, boolean notify) {
        mData.add(alarmProfile);
        // Appends, then sorts, so the notified position is where the new profile ends up after
        // ordering, not the end of the list.
        Collections.sort(mData, Comparators.compose(AlarmProfile.activeStateComparator(), AlarmProfile.nextExecutionComparator()));
        int newPosition = findPosition(alarmProfile);
        if (notify) {
            notifyItemInserted(newPosition);
        }
    }

    public void updateItem(AlarmProfile alarmProfile, boolean notify) {
        int oldPosition = findPosition(alarmProfile);
        if (oldPosition == -1) {
            return;
        }

        // Replaces the stored profile with the same id, then re-sorts because its active state or
        // next execution may have changed.
        mData.set(oldPosition, alarmProfile);
        Collections.sort(mData, Comparators.compose(AlarmProfile.activeStateComparator(), AlarmProfile.nextExecutionComparator()));
        int newPosition = findPosition(alarmProfile);

        if (notify) {
            // For example, a profile at 0 that sorts to 3 gets a move from 0 to 3, then a change
            // at 3 so its content rebinds.
            if (oldPosition != newPosition) {
                notifyItemMoved(oldPosition, newPosition);
            }
            notifyItemChanged(newPosition);
        }
    }

    /**
     * With visual false the id is stored first, so the old and new lookups find the same row and
     * only that row is refreshed; with visual true the previously selected row is refreshed too,
     * which clears its highlight.
     */
    public void setSelectedItemId(Long itemId, boolean visual) {
        if (!visual) {
            mSelectedItemId = itemId;
        }

        int oldSelectedPosition = findPosition(mSelectedItemId);
        notifyItemChanged(oldSelectedPosition);

        mSelectedItemId = itemId;
        int newSelectedPosition = findPosition(mSelectedItemId);
        notifyItemChanged(newSelectedPosition);
    }

    private String resolveAlarmLabel(AlarmProfile alarmProfile) {
        // Active alarms use the stored next execution; inactive ones compute it from the time
        // settings.
        DateTime runningAt = alarmProfile.isActive() ? alarmProfile.getTimeSettings().getNextExecution() : TimeUtils.computeNextExecution(alarmProfile.getTimeSettings());
        String days;
        // One-off alarms with no weekdays show the day of the next run; repeating alarms show
        // their weekday list.
        if (alarmProfile.getTimeSettings().getWeekdays().isEmpty()) {
            days = TimeUtils.getFormattedNextExecutionDay(runningAt, true, mContext.getResources());
        } else {
            days = TimeUtils.formatWeekdayList(alarmProfile.getTimeSettings().getWeekdays(), mContext);
        }
        String defaultLabel = mContext.getResources().getString(R.string.placeholder_empty_alarm_label);
        // An empty label falls back to the placeholder string; the result is label and days with
        // ": " between them.
        String label = StringUtils.firstNonEmpty(alarmProfile.getLabel(), defaultLabel);
        return StringUtils.join(": ", label, days);
    }

    /**
     * Linear search by id; -1 when no profile has that id.
     */
    private int findPosition(AlarmProfile alarmProfile) {
        for (int i = 0; i < mData.size(); i++) {
            if (alarmProfile.getId().equals(mData.get(i).getId())) {
                return i;
            }
        }

        return -1;
    }

    private int findPosition(Long id) {
        for (int i = 0; i < mData.size(); i++) {
            if (id.equals(mData.get(i).getId())) {
                return i;
            }
        }

        return -1;
    }
}
