package ch.garmevio.alarmclock.persistence.db.transformers;

import com.google.common.reflect.TypeToken;

/**
 * P is the type written to the database and M the type used by entities.
 */
public abstract class ResultTransformer<P, M> {

    /**
     * Resolved against the runtime subclass, so P must be a concrete type argument there. For
     * example, it resolves to String for BooleanResultTransformer.
     */
    private final TypeToken<P> persistentTypeToken = new TypeToken<P>(getClass()) {
    };

    /**
     * Converts a given object of the persistent class (that is, something that will go on the persistence layer, e.g.
     * a {@link android.database.sqlite.SQLiteStatement SQLiteStatement}), into a model object (that is, something that
     * will be present on the application layer, e.g. an entity).
     *
     * @param persistentVal The object of the persistent class to convert
     *
     * @return a model object corresponding to the given persistent object, persistent -> application layer
     */
    public abstract M asModelType(P persistentVal);

    /**
     * Converts a given object of the model class (that is, something that is present on the application layer, e.g. an
     * entity), into an object of the persistence layer (that is, something that will go on the persistence layer, e.g.
     * a {@link android.database.sqlite.SQLiteStatement SQLiteStatement}).
     *
     * @param modelVal The object of the model class to convert
     *
     * @return a persistent object corresponding to the given model object, application -> persistent layer
     */
    public abstract P asPersistentType(M modelVal);

    /**
     * Helper method to get the {@link ResultTransformer ResultTransformer} type to use for the given {@link
     * ResultTransformerStrategy ResultTransformerStrategy}.
     *
     * @param strategy The enum element to use to obtain a {@link ResultTransformer ResultTransformer} instance
     *
     * @return A new instance of the {@link ResultTransformer ResultTransformer} subclass that corresponds to the
     * passed {@link ResultTransformerStrategy ResultTransformerStrategy}, or null for NONE
     */
    public static ResultTransformer getInstance(ResultTransformerStrategy strategy) {
        // A null strategy throws NullPointerException here.
        switch (strategy) {
            case BOOLEAN:
                return new BooleanResultTransformer();
            case ENUM:
                // Returned without an enum class; the caller must call setEnumClassType before
                // reading values.
                return new EnumResultTransformer();
            case TREE_SET:
                return new TreeSetResultTransformer();
            case JODA_DATE_TIME:
                return new JodaDateTimeResultTransformer();
            case JODA_LOCAL_TIME:
                return new JodaLocalTimeResultTransformer();
            // NONE, and any constant without a case above, yields null, so callers must handle
            // that.
            default:
                return null;
        }
    }

    /**
     * Returns the class type of P as a {@link Class Class} object
     *
     * @return the class type of P as a {@link Class Class} object
     */
    public Class<P> getPersistentClassType() {
        // For the shown subclasses P is String or Long, so getType() is a plain Class and the cast
        // holds.
        return (Class<P>) persistentTypeToken.getType();
    }
}
