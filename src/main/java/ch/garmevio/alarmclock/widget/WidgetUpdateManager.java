/*
 * Redraws home-screen widgets for the providers in AbstractWidgetProvider.ALL_PROVIDERS. Each
 * public update method first checks that the screen is on. It then resolves widget ids and builds
 * a Bundle of provider defaults plus the widget id and pixel size. The provider's view builder
 * renders RemoteViews from that Bundle, and AppWidgetManager pushes them to the screen. These
 * public update methods log exceptions rather than rethrow them. hasActiveWidgets lets callers
 * decide whether periodic refreshes are needed at all.
 */
package ch.garmevio.alarmclock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import ch.garmevio.alarmclock.app.AlarmClockApp;
import ch.garmevio.alarmclock.managers.DeviceActivityManager;
import ch.garmevio.alarmclock.widget.provider.AbstractWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.AtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.viewbuilder.WidgetViewBuilders;
import ch.garmevio.alarmclock.util.Constants;
import ch.garmevio.common.tools.Tools;

import java.text.MessageFormat;

public enum WidgetUpdateManager
{
    INSTANCE;

    private static final String DEBUG_TAG = WidgetUpdateManager.class.getSimpleName();

    private Context mContext;
    private AppWidgetManager mWidgetManager;

    private WidgetUpdateManager()
    {
        mContext = AlarmClockApp.getAppContext();
        mWidgetManager = AppWidgetManager.getInstance( mContext );
    }

    /**
     * Returns at the first provider that has any placed widget; false only after every provider
     * reports zero ids.
     */
    public boolean hasActiveWidgets()
    {
        for ( Class<? extends AbstractWidgetProvider> clock : AbstractWidgetProvider.ALL_PROVIDERS )
        {
            int[] ids = getAppWidgetIds( clock );
            if ( ids.length > 0 )
            {
                return true;
            }
        }
        return false;
    }

    public void updateAll()
    {
        Log.d( DEBUG_TAG, "updateAll called" );

        // With the screen off this returns without drawing, and nothing here queues the update for
        // later.
        if ( !shouldUpdate() )
        {
            return;
        }

        // One try wraps the whole loop, so an exception for one widget also skips every widget
        // after it in this pass.
        try
        {
            for ( Class<? extends AbstractWidgetProvider> clock : AbstractWidgetProvider.ALL_PROVIDERS )
            {
                int[] ids = getAppWidgetIds( clock );

                for ( int id : ids )
                {
                    update( clock, id, true );
                }
            }
        }
        catch ( Exception e )
        {
            Log.e( DEBUG_TAG, e.getMessage(), e );
        }
    }

    public void update( Class<? extends AbstractWidgetProvider> widgetToUpdate )
    {
        Log.d( DEBUG_TAG, "update called for providerClass = " + widgetToUpdate.getSimpleName() );

        if ( !shouldUpdate() )
        {
            return;
        }

        try
        {
            int[] ids = getAppWidgetIds( widgetToUpdate );

            for ( int id : ids )
            {
                update( widgetToUpdate, id, true );
            }
        }
        catch ( Exception e )
        {
            Log.e( DEBUG_TAG, e.getMessage(), e );
        }
    }

    public void update( int appWidgetId )
    {
        Log.d( DEBUG_TAG, "update called for appWidgetId = " + appWidgetId );

        if ( !shouldUpdate() )
        {
            return;
        }

        try
        {
            // The single-widget path passes partialUpdateOnly false, while updateAll and
            // update(Class) pass true.
            update( getProvider( appWidgetId ), appWidgetId, false );
        }
        catch ( Exception e )
        {
            Log.e( DEBUG_TAG, e.getMessage(), e );
        }
    }

    public Class<? extends AbstractWidgetProvider> getProvider( int appWidgetId ) throws Exception
    {
        // The dummy id is answered with AtlantideWidgetProvider without asking AppWidgetManager.
        if ( Constants.Widgets.DUMMY_APP_WIDGET_ID == appWidgetId )
        {
            return AtlantideWidgetProvider.class;
        }

        // The class name comes from the host's record for this id; Class.forName throws
        // ClassNotFoundException if it cannot be loaded.
        String providerClassName = mWidgetManager.getAppWidgetInfo( appWidgetId ).provider.getClassName();

        @SuppressWarnings( "unchecked" )
        Class<? extends AbstractWidgetProvider> clock = (Class<? extends AbstractWidgetProvider>) Class.forName( providerClassName );

        return clock;
    }

    // Private methods
    private boolean shouldUpdate()
    {
        return DeviceActivityManager.INSTANCE.isScreenOn();
    }

    private void update( Class<? extends AbstractWidgetProvider> widgetToUpdate, int id, boolean partialUpdateOnly )
            throws Exception
    {
        // Widgets without a config step store no settings and draw with their defaults.
        Bundle options = WidgetSettings.INSTANCE.getDefaultSettings( widgetToUpdate );
        // putAll runs after the defaults and overwrites equal keys, though none of the default
        // keys are allocated-size keys.
        options.putInt( "widget_id", id );
        options.putAll( getDimensions( id ) );

        RemoteViews views = WidgetViewBuilders.getBuilder( widgetToUpdate, mContext ).build( id, options,
                partialUpdateOnly );

        mWidgetManager.updateAppWidget( id, views );
    }

    private int[] getAppWidgetIds( Class<? extends AbstractWidgetProvider> widgetToUpdate )
    {
        ComponentName widget = new ComponentName( mContext.getApplicationContext(), widgetToUpdate );
        return mWidgetManager.getAppWidgetIds( widget );
    }

    /**
     * Converts the widget's reported size from dp to pixels and caps it by the screen. Example: a
     * portrait screen of 1080x1920 at density 3 with a widget of 250x200 dp gives 750x600 px, both
     * under the screen bounds, so the allocated size is 750 wide and 600 high. A missing option
     * reads as 0, and the full screen side is used instead.
     */
    private Bundle getDimensions( int id )
    {
        Bundle options = mWidgetManager.getAppWidgetOptions( id );
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        boolean portrait = Tools.isOrientationPortrait();

        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        // In portrait deviceMinSize is the shorter screen side; in landscape the two swap, so they
        // serve as width and height bounds for the current orientation.
        int deviceMinSize = portrait ? Math.min( deviceWidth, deviceHeight ) : Math.max( deviceWidth, deviceHeight );
        int deviceMaxSize = portrait ? Math.max( deviceWidth, deviceHeight ) : Math.min( deviceWidth, deviceHeight );

        // Portrait reads the min width and max height options, landscape the max width and min
        // height.
        String minWidthKey = portrait ? AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH
                : AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH;
        String maxHeightKey = portrait ? AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
                : AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT;

        int widgetWidthDP = options.getInt( minWidthKey );
        int widgetHeightDP = options.getInt( maxHeightKey );

        int widgetWidthPx = Math.round( TypedValue
                .applyDimension( TypedValue.COMPLEX_UNIT_DIP, widgetWidthDP, metrics ) );
        int widgetHeightPx = Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, widgetHeightDP,
                metrics ) );

        Log.d( DEBUG_TAG, MessageFormat.format( "widget width={0}, widget height={1}, screen width={2}, screen height={3}",
                widgetWidthPx, widgetHeightPx, deviceMinSize, deviceMaxSize ) );

        Bundle dimensions = new Bundle();
        dimensions.putInt( WidgetSettings.KEY_ALLOCATED_HEIGHT, widgetHeightPx != 0 ? Math.min(
                deviceMaxSize, widgetHeightPx ) : deviceMaxSize );
        dimensions.putInt( WidgetSettings.KEY_ALLOCATED_WIDTH, widgetWidthPx != 0 ? Math.min( deviceMinSize,
                widgetWidthPx ) : deviceMinSize );

        return dimensions;
    }
}
