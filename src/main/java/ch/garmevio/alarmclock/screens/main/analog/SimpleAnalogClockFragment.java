/*
 * Concrete analog clock that uses the inherited hand setup and animation unchanged.
 */
package ch.garmevio.alarmclock.screens.main.analog;

public class SimpleAnalogClockFragment extends AbstractAnalogClockFragment {

	public SimpleAnalogClockFragment() {
		super();
	}
}
