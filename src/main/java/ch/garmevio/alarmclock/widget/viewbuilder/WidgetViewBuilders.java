/*
 * Maps each concrete widget provider class to a new instance of its matching view builder, created
 * with the given Context. The lookup tests the provider classes in a fixed sequence with
 * Class.equals, so only the exact listed classes match. A subclass of a listed provider, or any
 * unlisted provider, ends in an IllegalArgumentException naming the class. The class holds only
 * this static method and cannot be instantiated.
 */
package ch.garmevio.alarmclock.widget.viewbuilder;

import android.content.Context;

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

public final class WidgetViewBuilders
{
	private WidgetViewBuilders() {}

	/**
	 * Each call returns a fresh builder, so callers do not share builder instances. Thirteen
	 * provider classes are handled, each paired with the builder of the same theme and variant.
	 */
	public static WidgetViewBuilder getBuilder(Class<? extends AbstractWidgetProvider> widgetProviderType, Context ctx)
	{
		if (widgetProviderType.equals(AtlantideWidgetProvider.class))
		{
			return new AtlantideWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(BasicWidgetProvider.class))
		{
			return new BasicWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(CountdownWidgetProvider.class))
		{
			return new CountdownWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(LcdWidgetProvider.class))
		{
			return new LcdWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(NixieWidgetProvider.class))
		{
			return new NixieWidgetViewBuilder(ctx);
		}
        else if (widgetProviderType.equals(SapphireWidgetProvider.class))
        {
            return new SapphireWidgetViewBuilder(ctx);
        }
        else if (widgetProviderType.equals(VictoriaWidgetProvider.class))
        {
            return new VictoriaWidgetViewBuilder(ctx);
        }
		else if (widgetProviderType.equals(SimpleNixieWidgetProvider.class))
		{
			return new SimpleNixieWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(SimpleCountdownWidgetProvider.class))
		{
			return new SimpleCountdownWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(SimpleLcdWidgetProvider.class))
		{
			return new SimpleLcdWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(SimpleSapphireWidgetProvider.class))
		{
			return new SimpleSapphireWidgetViewBuilder(ctx);
		}
		else if (widgetProviderType.equals(SimpleAtlantideWidgetProvider.class))
		{
			return new SimpleAtlantideWidgetViewBuilder(ctx);
		}
        else if (widgetProviderType.equals(SimpleVictoriaWidgetProvider.class))
        {
            return new SimpleVictoriaWidgetViewBuilder(ctx);
        }
		else
		{
			// The message includes the provider's fully qualified name, so an unregistered widget
			// type can be identified from the exception alone.
			throw new IllegalArgumentException(String.format("Provider class %s has no widget view builder defined", widgetProviderType.getName()));
		}
	}
}
