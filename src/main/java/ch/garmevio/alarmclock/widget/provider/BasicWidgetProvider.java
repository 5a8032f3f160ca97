/*
 * Widget provider with all lifecycle handling inherited; adds the constant ID 2.
 */
package ch.garmevio.alarmclock.widget.provider;

public class BasicWidgetProvider extends AbstractWidgetProvider {
    public static final int ID = 2;
}
