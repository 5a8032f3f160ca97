/*
 * Persists per-widget display options in a private SharedPreferences file and builds the default
 * option set for each widget provider class. Options travel in a Bundle under the bare KEY_
 * constants, while on disk each key has the appWidgetId appended, so widget 42's layout lives
 * under layout_id_42. load copies the disk values into a caller's Bundle, store writes the same
 * five values back, and clear removes them. getDefaultSettings reads nothing from disk and chooses
 * the layout, background and date or alarm visibility from the provider class alone.
 */
package ch.garmevio.alarmclock.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import ch.garmevio.alarmclock.R;
import ch.garmevio.alarmclock.app.AlarmClockApp;
import ch.garmevio.alarmclock.widget.provider.AbstractWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.AtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.BasicWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.CountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.LcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.NixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleAtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleCountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleLcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleNixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleSapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleVictoriaWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.VictoriaWidgetProvider;

public enum WidgetSettings
{
    INSTANCE;

    // Keys
    public static final String KEY_LAYOUT_ID = "layout_id_";
    /**
     * Every key ends in an underscore because store, load and clear append the numeric widget id
     * to it: background_color_ plus 7 gives background_color_7.
     */
    public static final String KEY_BACKGROUND_COLOR = "background_color_";
    public static final String KEY_BACKGROUND_ALPHA = "background_alpha_";
    /**
     * The _ENABLED keys are never written by store or read by load; they exist only in the Bundle
     * that getDefaultSettings returns.
     */
    public static final String KEY_BACKGROUND_ALPHA_ENABLED = "background_alpha_enabled_";
    public static final String KEY_SHOW_DATE = "show_date_";
    public static final String KEY_SHOW_DATE_ENABLED = "show_date_enabled_";
    public static final String KEY_SHOW_ALARM = "show_alarm_";
    public static final String KEY_SHOW_ALARM_ENABLED = "show_alarm_enabled_";
    /**
     * The allocated size is not persisted either; WidgetUpdateManager computes it on each redraw
     * and adds it to the options Bundle.
     */
    public static final String KEY_ALLOCATED_WIDTH = "allocated_width_";
    public static final String KEY_ALLOCATED_HEIGHT = "allocated_height_";

    // Private constants
    private static final String PREF_FILE_NAME = "widget_prefs";

    // Private variables
    private Context mContext;

    // Constructors
    private WidgetSettings()
    {
        // Captured once, when the enum constant is first used; getPreferences and the colour
        // lookups in getDefaultSettings both go through it.
        mContext = AlarmClockApp.getAppContext();
    }

    /**
     * Copies the stored values for appWidgetId into settings under the bare keys. A widget with
     * nothing stored keeps the layout already in settings (-1 if none), and gets alpha 0.6, date
     * and alarm shown and a black background, the common defaults in getDefaultSettings.
     */
    public void load( int appWidgetId, Bundle settings )
    {
        SharedPreferences prefs = getPreferences();

        // The fallback is the layout the caller already put in settings, so a Bundle from
        // getDefaultSettings keeps that provider's layout for a widget never stored, while an
        // empty Bundle yields -1.
        settings.putInt( KEY_LAYOUT_ID, prefs.getInt( KEY_LAYOUT_ID + appWidgetId, settings.getInt( KEY_LAYOUT_ID, -1 ) ) );
        settings.putFloat( KEY_BACKGROUND_ALPHA, prefs.getFloat( KEY_BACKGROUND_ALPHA + appWidgetId, 0.6f ) );
        settings.putBoolean( KEY_SHOW_ALARM, prefs.getBoolean( KEY_SHOW_ALARM + appWidgetId, true ) );
        settings.putBoolean( KEY_SHOW_DATE, prefs.getBoolean( KEY_SHOW_DATE + appWidgetId, true ) );
        // These fallbacks are fixed and do not depend on the provider class; provider-specific
        // values come only from getDefaultSettings.
        settings.putInt( KEY_BACKGROUND_COLOR, prefs.getInt( KEY_BACKGROUND_COLOR + appWidgetId, Color.BLACK ) );
    }

    /**
     * Writes the five values from settings under id-suffixed keys. A key missing from settings is
     * written as Bundle's zero value (0, 0.0f or false), so the Bundle should be filled by load or
     * getDefaultSettings first. apply updates the in-memory preferences at once and writes to disk
     * in the background.
     */
    public void store( int appWidgetId, Bundle settings )
    {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt( KEY_LAYOUT_ID + appWidgetId, settings.getInt( KEY_LAYOUT_ID ) );
        editor.putFloat( KEY_BACKGROUND_ALPHA + appWidgetId, settings.getFloat( KEY_BACKGROUND_ALPHA ) );
        editor.putBoolean( KEY_SHOW_DATE + appWidgetId, settings.getBoolean( KEY_SHOW_DATE ) );
        editor.putBoolean( KEY_SHOW_ALARM + appWidgetId, settings.getBoolean( KEY_SHOW_ALARM ) );
        editor.putInt( KEY_BACKGROUND_COLOR + appWidgetId, settings.getInt( KEY_BACKGROUND_COLOR ) );

        editor.apply();
    }

    /**
     * Removes exactly the keys that store writes for this id, after which load falls back to its
     * defaults for that widget; removing absent keys has no effect.
     */
    public void clear( int appWidgetId )
    {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove( KEY_LAYOUT_ID + appWidgetId );
        editor.remove( KEY_BACKGROUND_ALPHA + appWidgetId );
        editor.remove( KEY_SHOW_DATE + appWidgetId );
        editor.remove( KEY_SHOW_ALARM + appWidgetId );
        editor.remove( KEY_BACKGROUND_COLOR + appWidgetId );

        editor.apply();
    }

    /**
     * Starts from the values shared by every provider, then each branch sets the layout and
     * overrides what differs. Each Simple variant sets both the date and alarm flags and values to
     * false; the countdown and LCD styles, plain or Simple, take their background from a colour
     * resource instead of black. Example: SimpleLcdWidgetProvider gets widget_simple_lcd, alpha
     * 0.6, date and alarm false, and lcd_widget_background.
     */
    public Bundle getDefaultSettings( Class<? extends AbstractWidgetProvider> widgetProviderClass )
    {
        Bundle result = new Bundle();

        result.putBoolean( KEY_BACKGROUND_ALPHA_ENABLED, true );
        result.putBoolean( KEY_SHOW_DATE_ENABLED, true );
        result.putBoolean( KEY_SHOW_ALARM_ENABLED, true );

        result.putFloat( KEY_BACKGROUND_ALPHA, 0.6f );
        result.putBoolean( KEY_SHOW_ALARM, true );
        result.putBoolean( KEY_SHOW_DATE, true );
        result.putInt( KEY_BACKGROUND_COLOR, Color.BLACK );

        // Class.equals matches only these exact classes, so a subclass of a listed provider falls
        // through to the exception.
        if ( BasicWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_basic );
        }
        else if ( AtlantideWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_atlantide );
        }
        else if ( CountdownWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_countdown );
            result.putInt( KEY_BACKGROUND_COLOR, mContext.getResources().getColor( R.color.countdown_widget_background ) );
        }
        else if ( LcdWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_lcd );
            result.putInt( KEY_BACKGROUND_COLOR, mContext.getResources().getColor( R.color.lcd_widget_background ) );
        }
        else if ( NixieWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_nixie );
        }
        else if ( SapphireWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_sapphire );
        }
        else if ( VictoriaWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_victoria );
        }

            // Simple widget layouts
        else if ( SimpleNixieWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_simple_nixie );

            result.putBoolean( KEY_SHOW_DATE_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM, false );
            result.putBoolean( KEY_SHOW_DATE, false );
        }
        else if ( SimpleCountdownWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_simple_countdown );

            result.putBoolean( KEY_SHOW_DATE_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM, false );
            result.putBoolean( KEY_SHOW_DATE, false );

            result.putInt( KEY_BACKGROUND_COLOR, mContext.getResources().getColor( R.color.countdown_widget_background ) );
        }
        else if ( SimpleLcdWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_simple_lcd );

            result.putBoolean( KEY_SHOW_DATE_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM, false );
            result.putBoolean( KEY_SHOW_DATE, false );

            result.putInt( KEY_BACKGROUND_COLOR, mContext.getResources().getColor( R.color.lcd_widget_background ) );
        }
        else if ( SimpleSapphireWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_simple_sapphire );

            result.putBoolean( KEY_SHOW_DATE_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM, false );
            result.putBoolean( KEY_SHOW_DATE, false );
        }
        else if ( SimpleAtlantideWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_simple_atlantide );

            result.putBoolean( KEY_SHOW_DATE_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM, false );
            result.putBoolean( KEY_SHOW_DATE, false );
        }
        else if ( SimpleVictoriaWidgetProvider.class.equals( widgetProviderClass ) )
        {
            result.putInt( KEY_LAYOUT_ID, R.layout.widget_simple_victoria );

            result.putBoolean( KEY_SHOW_DATE_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM_ENABLED, false );
            result.putBoolean( KEY_SHOW_ALARM, false );
            result.putBoolean( KEY_SHOW_DATE, false );
        }
        else
        {
            // WidgetUpdateManager calls this for every provider it redraws, so a provider without
            // a branch makes its widgets fail there; a null class also ends up here and throws
            // NullPointerException from getName.
            throw new IllegalArgumentException( "Unknown widget provider class " + widgetProviderClass.getName() );
        }

        return result;
    }

    // Private methods
    private SharedPreferences getPreferences()
    {
        // Mode 0 is Context.MODE_PRIVATE; load, store and clear all use this one file name.
        return mContext.getSharedPreferences( PREF_FILE_NAME, 0 );
    }
}
