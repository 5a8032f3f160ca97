/*
 * Widget provider with inherited lifecycle handling; NAME holds its fully qualified class name.
 */
package ch.garmevio.alarmclock.widget.provider;

public class VictoriaWidgetProvider extends AbstractWidgetProvider {
    public static final String NAME = VictoriaWidgetProvider.class.getName();
}
