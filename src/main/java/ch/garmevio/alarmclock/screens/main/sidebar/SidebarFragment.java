/*
 * Shows the theme list passed in the fragment arguments as a vertical RecyclerView and turns a row
 * click into a ThemeChangeEvent carrying the theme's index, published on the global EventBus.
 * onCreate must find the list under "theme_inventory" before onCreateView builds the adapter over
 * it; the adapter and the click listener are wired together in setupList.
 */
package ch.garmevio.alarmclock.screens.main.sidebar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.events.EventBus;
import ch.garmevio.alarmclock.events.impl.ThemeChangeEvent;
import ch.garmevio.alarmclock.theme.Theme;

import java.util.List;

/**
 * A fragment representing a list of themes. Clicking a theme publishes a
 * {@link ThemeChangeEvent}.
 */
public class SidebarFragment extends Fragment {

    private RecycleThemeListAdapter mAdapter;
    private List<Theme> mThemes;

    private View.OnClickListener mListItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the holder the adapter stored as a tag on the row, then uses its current
            // adapter position to look up the clicked Theme.
            ThemeViewHolder itemViewHolder = (ThemeViewHolder)
                    v.getTag(R.id.tag_item_holder);
            Theme theme = mAdapter.getItem(itemViewHolder.getAdapterPosition());

            EventBus.INSTANCE.publishEvent(new ThemeChangeEvent(theme.getIndex()));
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a serialized List<Theme> under this key; the cast is
        // unchecked, so a different type surfaces only when elements are used.
        mThemes = (List<Theme>) getArguments().getSerializable("theme_inventory");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sidebar, container, false);

        setupList(view);

        return view;
    }


    private void setupList(View view) {

        // Set the adapter
        mAdapter = new RecycleThemeListAdapter(getActivity(), mThemes);
        // Set before setAdapter so every row is inflated with the listener already attached.
        mAdapter.setOnItemClickListener(mListItemClickListener);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_themes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
    }
}
