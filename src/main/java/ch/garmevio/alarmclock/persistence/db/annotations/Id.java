/*
 * Runtime-retained field marker that DbPersistenceResolver does not check, so an identifier field
 * still needs @Column to be mapped.
 */
package ch.garmevio.alarmclock.persistence.db.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
