package ch.garmevio.alarmclock.events;

/**
 * Marks an object that registers with the {@link EventBus} to receive events through its
 * {@code @Subscribe} methods.
 */
public interface EventReceiver {
}
