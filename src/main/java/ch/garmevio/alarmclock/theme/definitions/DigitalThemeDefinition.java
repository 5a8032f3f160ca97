package ch.garmevio.alarmclock.theme.definitions;

/**
 * The meaning of the arguments depends on the theme; CountdownThemeDefinition also expects a
 * position.
 */
public interface DigitalThemeDefinition extends ThemeDefinition {

    /**
     * Return a reference to a drawable resource element based on the given arguments.
     *
     * @param args A list of parameters which correspond to a particular digit.
     * @return The id of the expected resource element.
     */
    public int getDigitDrawableElement(Object... args);

}
