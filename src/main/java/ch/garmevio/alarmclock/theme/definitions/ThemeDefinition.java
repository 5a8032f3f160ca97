package ch.garmevio.alarmclock.theme.definitions;

import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;

/**
 * Interface for Theme definitions.
 */
public interface ThemeDefinition {

    /**
     * Return the theme set index.
     */
    public int getIndex();

    /**
     * Return the theme name.
     *
     * @return String which contains the name of the theme.
     */
    public String getName();

    /**
     * Return a reference to a drawable resource element of this theme.
     *
     * @param name The name of the drawable element, without the theme prefix.
     * @return The id of the expected resource element.
     */
    public int getDrawableElement(String name);

    /**
     * Get the layout which must be used for the view which contains the clock view.
     *
     * @return The id of the layout.
     */
    public int getHomeViewLayout();

    /**
     * Get the Fragment which must be used for the home view presenting the clock.
     *
     * @return A new instance of the clock fragment.
     */
    public AbstractClockFragment getHomeViewFragment();

    /**
     * Get the drawable which must appear in the clocks list for this theme.
     *
     * @return Resource id then can be resolved through {@link android.content.res.Resources#getDrawable(int)}.
     */
    public int getHomeViewListPreviewItemDrawable();

    /**
     * Get the transparency to apply to the date info view of the home view.
     */
    public float getHomeViewDateInfoTransparency();

    /**
     * Get the transparency to apply to the alarm info view of the home view.
     */
    public float getHomeViewAlarmInfoTransparency();

    /**
     * Get the {@link GhostlySeekbar.ColorMode} to set to the GhostlySeekbar
     * of the home view.
     *
     * @see GhostlySeekbar.ColorMode
     */
    public GhostlySeekbar.ColorMode getHomeViewSeekbarColorMode();

    /**
     * Get the color which must be applied to the views of the home view that must be tinted.
     *
     * @return Color values encoded with 8 bits for each of the four channels,
     * internally packed in an int. This can be obtained from the Color class.
     */
    public int getHomeViewTintColor();

    /**
     * Get a color.
     *
     * @param name of the color resource to resolve.
     * @return Color value encoded with 8 bits for each of the four channels,
     * internally packed in an int. This can be obtained from the Color class.
     */
    public int getColor(String name);

}
