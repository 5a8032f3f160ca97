/*
 * Marks a field as mapped to a column: name is the cursor column label and the ContentValues key,
 * and transformer picks a conversion, with NONE as the default.
 */
package ch.garmevio.alarmclock.persistence.db.annotations;

import ch.garmevio.alarmclock.persistence.db.transformers.ResultTransformerStrategy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
    ResultTransformerStrategy transformer() default ResultTransformerStrategy.NONE;
}
