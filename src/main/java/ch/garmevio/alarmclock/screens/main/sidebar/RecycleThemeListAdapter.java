/*
 * Binds a list of Theme objects to rows inflated from a layout, showing each theme's name and the
 * preview drawable of the definition it resolves against the adapter's context. Each row gets the
 * click listener stored when the row is created, and carries its holder as a view tag, so one
 * shared listener can map a clicked view back to a position and, through getItem, to a Theme.
 */
package ch.garmevio.alarmclock.screens.main.sidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.theme.Theme;
import ch.garmevio.alarmclock.theme.definitions.ThemeDefinition;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Theme}.
 */
public class RecycleThemeListAdapter extends RecyclerView.Adapter<ThemeViewHolder> {

    private Context mContext;
    private List<Theme> mData;
    private View.OnClickListener mOnItemClickListener;

    public RecycleThemeListAdapter(Context context, List<Theme> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.component_theme_list_item, parent, false);
        // The listener is read only at creation time, so setOnItemClickListener must be called
        // before rows are built; rows created earlier keep whatever listener was set then,
        // possibly null.
        view.setOnClickListener(mOnItemClickListener);
        ThemeViewHolder itemViewHolder = new ThemeViewHolder(view);
        // This tag is what lets a single shared click listener find the holder, and so the
        // position, from the clicked view.
        view.setTag(R.id.tag_item_holder, itemViewHolder);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        // Each bind resolves the definition again, so the row always reflects the theme at this
        // position at bind time.
        Theme theme = mData.get(position);
        ThemeDefinition definition = theme.getDefinition(mContext);
        holder.mTxtThemeName.setText(definition.getName());
        holder.mImgThemePreview.setImageResource(definition.getHomeViewListPreviewItemDrawable());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    public Theme getItem(int position) {
        return mData.get(position);
    }
}
