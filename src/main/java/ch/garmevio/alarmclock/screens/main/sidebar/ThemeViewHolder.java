/*
 * Holds the preview image and name text views of one theme row, found once when the holder is
 * built so each bind can reuse them without searching the layout again.
 */
package ch.garmevio.alarmclock.screens.main.sidebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.garmevio.alarmclock.R;

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    public final ImageView mImgThemePreview;
    public final TextView mTxtThemeName;

    public ThemeViewHolder(View view) {
        super(view);
        mImgThemePreview = (ImageView) view.findViewById(R.id.img_theme_item_preview);
        mTxtThemeName = (TextView) view.findViewById(R.id.txt_theme_item_name);
    }
}
