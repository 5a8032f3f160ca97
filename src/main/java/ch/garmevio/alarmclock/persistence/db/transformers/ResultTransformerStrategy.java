package ch.garmevio.alarmclock.persistence.db.transformers;

/**
 * Tells which {@link ResultTransformer} to apply when mapping objects of the application layer to objects of the
 * persistent layer and viceversa. It is used with the "transformer" property inside {@link
 * ch.garmevio.alarmclock.persistence.db.annotations.Column @Column}.
 * <p/>
 * Valid values for this strategy are enumerated next:
 * <p/>
 * <ul> <li>NONE : do not use a transformer, this is the default behaviour, and valid only when working with "SQL
 * types" such as Strings, ints, longs</li> <li>BOOLEAN : library-managed transformer, boolean to String
 * transformations</li> <li>ENUM : library-managed transformer, enum to String transformations</li> <li>TREE_SET :
 * library-managed transformer, Set of Integers to String transformations</li> <li>JODA_DATE_TIME : library-managed
 * transformer, Joda DateTime to long transformations</li> <li>JODA_LOCAL_TIME : library-managed transformer, Joda
 * LocalTime to String transformations</li> </ul>
 */
public enum ResultTransformerStrategy {
    /**
     * Every constant except NONE needs a case in ResultTransformer.getInstance. Without one, it
     * silently gets null, just like NONE.
     */
    NONE, BOOLEAN, ENUM, TREE_SET, JODA_DATE_TIME, JODA_LOCAL_TIME
}
