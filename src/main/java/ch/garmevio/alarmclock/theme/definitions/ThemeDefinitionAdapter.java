/*
 * Base for theme definitions. Each ThemeDefinition method throws UnsupportedOperationException
 * unless a subclass overrides it, so a theme only implements what it needs. It holds its context
 * weakly and falls back to the application context once that reference is cleared.
 * getGenericResourceId turns a resource name and type into an id from the package's resources, and
 * the subclasses build their lookups on it.
 */
package ch.garmevio.alarmclock.theme.definitions;

import android.content.Context;
import android.util.Log;

import ch.garmevio.alarmclock.app.AlarmClockApp;
import ch.garmevio.alarmclock.components.GhostlySeekbar;
import ch.garmevio.alarmclock.screens.main.AbstractClockFragment;

import java.lang.ref.WeakReference;

/**
 * Wrapper class for Theme definitions which otherwise would have to implement the entire
 * {@link ch.garmevio.alarmclock.theme.definitions.ThemeDefinition} interface.
 */
public abstract class ThemeDefinitionAdapter implements ThemeDefinition {

    /**
     * Resource type names, passed as the type argument of getIdentifier.
     */
    public static final String RES_TYPE_STRING = "string";
    public static final String RES_TYPE_COLOR = "color";
    public static final String RES_TYPE_DRAWABLE = "drawable";
    public static final String RES_TYPE_LAYOUT = "layout";

    /**
     * Weak so a theme definition does not keep the passed-in context reachable; it is read only
     * through getContext.
     */
    private WeakReference<Context> mContextReference;

    public ThemeDefinitionAdapter(Context context) {
        mContextReference = new WeakReference<>(context);
    }

    @Override
    public int getIndex() {
        // Calling any of these on a theme that does not override it, such as
        // BasicWidgetThemeDefinition, fails at runtime.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getDrawableElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHomeViewLayout() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AbstractClockFragment getHomeViewFragment() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHomeViewListPreviewItemDrawable() {
        throw new UnsupportedOperationException();
    }


    @Override
    public float getHomeViewDateInfoTransparency() {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getHomeViewAlarmInfoTransparency() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GhostlySeekbar.ColorMode getHomeViewSeekbarColorMode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHomeViewTintColor() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getColor(String name) {
        throw new UnsupportedOperationException();
    }

    protected Context getContext() {
        Context context = mContextReference.get();
        if (context == null) {
            Log.d(ThemeDefinitionAdapter.class.getSimpleName(), "Context reference has been cleared, restoring to application context");
            context = AlarmClockApp.getAppContext();
            // Replaces the cleared reference, so later calls reuse the application context without
            // logging again while it stays reachable.
            mContextReference = new WeakReference<Context>(context);
        }
        return context;
    }

    protected int getGenericResourceId(String resourceName, String resourceType) {
        // getIdentifier returns 0 when the package has no resource with this name and type, so a
        // missing theme resource yields 0 here rather than an exception.
        return getContext().getResources().getIdentifier(
                resourceName,
                resourceType,
                getContext().getPackageName()
        );
    }
}
