package ch.garmevio.alarmclock.persistence.xml.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to explicitly mark entity fields whose values are read from {@link
 * android.content.SharedPreferences SharedPreferences}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlPreference {

    /**
     * Mandatory. The preference key, as defined inside the strings.xml resources file.
     * <p/>
     * Example:
     * <p/>
     * <pre>@XmlPreference(key=R.string.somePrefKey)</pre>
     *
     * @return the preference key, as defined inside the strings.xml resources file
     */
    public int key();

    /**
     * Used for retrieving (enum) values from {@link android.content.SharedPreferences SharedPreferences}, as enums are
     * supported by storing the String representation
     * <p/>
     * Default value equals to the empty String.
     *
     * @return the preference default value
     */
    public String defaultStringValue() default "";

    /**
     * Used for retrieving int values from {@link android.content.SharedPreferences SharedPreferences}
     * <p/>
     * Default value equals to -999.
     *
     * @return the preference default value
     */
    public int defaultIntValue() default -999;

    /**
     * Used for retrieving long values from {@link android.content.SharedPreferences SharedPreferences}
     * <p/>
     * Default value equals to -999.
     *
     * @return the preference default value
     */
    public long defaultLongValue() default -999;
}
