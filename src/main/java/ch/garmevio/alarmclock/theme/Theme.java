package ch.garmevio.alarmclock.theme;

import android.content.Context;

import ch.garmevio.alarmclock.theme.definitions.AtlantideThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.BasicWidgetThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.CountdownThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.LcdThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.NixieThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.SapphireThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.ThemeDefinition;
import ch.garmevio.alarmclock.theme.definitions.VictoriaThemeDefinition;

/**
 * All available themes.
 * <p/>
 * When adding a new theme:
 * <ul>
 * <li>Create a new theme definition in its own Java class, in {@link ch.garmevio.alarmclock.theme.definitions} package.</li>
 * <li>Define it here.</li>
 * <li>Choose an index, which must be unique among the parameters passed to the constructor.</li>
 * <li>Create the theme resources.</li>
 * </ul>
 */
public enum Theme {

    BASIC(-1) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new BasicWidgetThemeDefinition(context);
        }
    },
    ATLANTIDE(3) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new AtlantideThemeDefinition(context);
        }
    },
    COUNTDOWN(5) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new CountdownThemeDefinition(context);
        }
    },
    SAPPHIRE(0) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new SapphireThemeDefinition(context);
        }
    },
    VICTORIA(2) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new VictoriaThemeDefinition(context);
        }
    },
    LCD(1) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new LcdThemeDefinition(context);
        }
    },
    NIXIE(4) {
        @Override
        public ThemeDefinition getDefinition(Context context) {
            return new NixieThemeDefinition(context);
        }
    };

    /**
     * Must be unique across constants; each definition's getIndex() returns this value.
     */
    private int index;

    Theme(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Every call builds a new definition bound to the given context.
     */
    public abstract ThemeDefinition getDefinition(Context context);

    /**
     * Return the widget themes.
     *
     * @return The array of the widget themes.
     */
    public static Theme[] widgetThemes() {
        // Includes BASIC, unlike displayThemes().
        return values();
    }

    /**
     * Return the themes that can be used for the clock display.
     *
     * @return The array of the display themes.
     */
    public static Theme[] displayThemes() {
        // BASIC is left out because its definition throws UnsupportedOperationException for every
        // lookup.
        return new Theme[]{ATLANTIDE, COUNTDOWN, SAPPHIRE, VICTORIA, LCD, NIXIE};
    }

}
