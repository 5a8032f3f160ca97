package ch.garmevio.alarmclock.theme.definitions;

/**
 * Analog themes resolve one drawable for each clock hand.
 */
public interface AnalogThemeDefinition {

    /**
     * Return a reference to the drawable resource element of the given clock arrow.
     *
     * @param type The arrow to resolve.
     * @return The id of the expected resource element.
     */
    public int getArrowDrawableElement(ArrowType type);

    /**
     * Each constant maps to its own resource name suffix in CommonAnalogThemeDefinition.
     */
    public enum ArrowType {
        HOURS,
        MINUTES,
        SECONDS
    }

}
