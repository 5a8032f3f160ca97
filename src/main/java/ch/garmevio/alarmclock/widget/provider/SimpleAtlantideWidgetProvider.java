/*
 * Widget provider with no members of its own; all behaviour comes from AbstractWidgetProvider.
 */
package ch.garmevio.alarmclock.widget.provider;

public class SimpleAtlantideWidgetProvider extends AbstractWidgetProvider {
}
