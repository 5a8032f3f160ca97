package ch.garmevio.alarmclock.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single event bus. Events are delivered on the thread that publishes them, so the
 * database can publish its changes from background tasks; receivers that touch views move to
 * the UI thread themselves.
 */
public enum EventBus {
    INSTANCE;

    private final Bus mBus = new Bus(ThreadEnforcer.ANY);

    public void registerReceiver(EventReceiver receiver) {
        mBus.register(receiver);
    }

    public void unregisterReceiver(EventReceiver receiver) {
        mBus.unregister(receiver);
    }

    public void publishEvent(Object event) {
        mBus.post(event);
    }
}
