package ch.garmevio.alarmclock.theme;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows to define which Theme a class is related to.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThemeResource {

    /**
     * Retained at runtime so the linked Theme can be read by reflection from the annotated type.
     */
    Theme value();

}
