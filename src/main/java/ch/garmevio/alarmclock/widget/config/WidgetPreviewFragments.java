/*
 * Maps a widget provider class to a new instance of its matching preview fragment. Ten provider
 * classes are each paired with one preview fragment class. The match uses exact class equality, so
 * a subclass of a listed provider does not match. Any class that matches none of them leads to an
 * IllegalArgumentException, which WidgetConfigActivity catches before closing its screen.
 */
package ch.garmevio.alarmclock.widget.config;

import ch.garmevio.alarmclock.widget.config.fragments.AtlantideWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.CountdownWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.LcdWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.NixieWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.SapphireWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.SimpleCountdownWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.SimpleLcdWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.SimpleNixieWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.SimpleSapphireWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.config.fragments.VictoriaWidgetPreviewFragment;
import ch.garmevio.alarmclock.widget.provider.AbstractWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.AtlantideWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.CountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.LcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.NixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleCountdownWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleLcdWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleNixieWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.SimpleSapphireWidgetProvider;
import ch.garmevio.alarmclock.widget.provider.VictoriaWidgetProvider;

/**
 * A helper class that return the preview fragment with which to preview the settings.
 */
public final class WidgetPreviewFragments {

    /**
     * Returns a new fragment on every call, with no arguments set; the caller must add the widget
     * id and the "state" bundle before the fragment is created. To support a new provider, add a
     * branch here, or configuring that widget fails at this point.
     */
    public static WidgetConfigPreviewFragment getFragment(Class<? extends AbstractWidgetProvider> widgetProviderClass) {
        if (AtlantideWidgetProvider.class.equals(widgetProviderClass)) {
            return new AtlantideWidgetPreviewFragment();
        } else if (CountdownWidgetProvider.class.equals(widgetProviderClass)) {
            return new CountdownWidgetPreviewFragment();
        } else if (LcdWidgetProvider.class.equals(widgetProviderClass)) {
            return new LcdWidgetPreviewFragment();
        } else if (NixieWidgetProvider.class.equals(widgetProviderClass)) {
            return new NixieWidgetPreviewFragment();
        } else if (SapphireWidgetProvider.class.equals(widgetProviderClass)) {
            return new SapphireWidgetPreviewFragment();
        } else if (VictoriaWidgetProvider.class.equals(widgetProviderClass)) {
            return new VictoriaWidgetPreviewFragment();
        } else if (SimpleNixieWidgetProvider.class.equals(widgetProviderClass)) {
            return new SimpleNixieWidgetPreviewFragment();
        } else if (SimpleCountdownWidgetProvider.class.equals(widgetProviderClass)) {
            return new SimpleCountdownWidgetPreviewFragment();
        } else if (SimpleLcdWidgetProvider.class.equals(widgetProviderClass)) {
            return new SimpleLcdWidgetPreviewFragment();
        } else if (SimpleSapphireWidgetProvider.class.equals(widgetProviderClass)) {
            return new SimpleSapphireWidgetPreviewFragment();
        } else {
            // A null class also ends up here, since no equals check matches null; its getName call
            // then throws NullPointerException instead.
            throw new IllegalArgumentException("Unknown widget provider class " + widgetProviderClass.getName());
        }

    }
}
