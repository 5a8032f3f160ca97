package ch.garmevio.alarmclock.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Tab at the left edge of the clock screen that opens the sidebar drawer and moves along with it.
 */
public class BookmarkView extends ImageView {

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the tab at the drawer's edge.
     *
     * @param slideOffset  How far the drawer is open, 0 (closed) to 1 (open)
     * @param sidebarWidth Width of the drawer in pixels
     */
    public void slide(float slideOffset, int sidebarWidth) {
        setTranslationX(slideOffset * sidebarWidth);
    }
}
