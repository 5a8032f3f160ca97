/*
 * Maps between annotated model objects and database rows by reflection. toEntity builds an object
 * from the cursor's current row, reading each @Column field by column name and recursing into
 * @Embedded fields. toContentValues walks an object's fields the other way and fills a
 * ContentValues. Both use the column's transformer strategy to convert between the field type and
 * the stored type. Reflection errors are logged and swallowed, so a caller may get a partly filled
 * object.
 */
package ch.garmevio.alarmclock.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ch.garmevio.alarmclock.persistence.db.annotations.Column;
import ch.garmevio.alarmclock.persistence.db.annotations.Embeddable;
import ch.garmevio.alarmclock.persistence.db.annotations.Embedded;
import ch.garmevio.alarmclock.persistence.db.annotations.Table;
import ch.garmevio.alarmclock.persistence.db.transformers.EnumResultTransformer;
import ch.garmevio.alarmclock.persistence.db.transformers.ResultTransformer;
import ch.garmevio.alarmclock.persistence.db.transformers.ResultTransformerStrategy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public final class DbPersistenceResolver {

    private static final String DEBUG_TAG = DbPersistenceResolver.class.getSimpleName();
    /**
     * Maps the Java type read from the cursor to the name of the Cursor getter called for it. Only
     * the boxed String, Integer and Long types are keys, so a primitive field type such as long
     * finds no getter.
     */
    private static Map<Class<?>, String> cursorMethods;

    static {
        cursorMethods = new HashMap<>();

        cursorMethods.put(String.class, "getString");
        cursorMethods.put(Integer.class, "getInt");
        cursorMethods.put(Long.class, "getLong");
    }

    private DbPersistenceResolver() {
        // NOP
    }

    /**
     * The cursor must be open. An empty cursor yields null. Otherwise the current row is read, and
     * an unpositioned cursor is first moved to row one.
     */
    public static <T> T toEntity(Class<T> clazz, Cursor cursor) {

        if (cursor.isClosed()) {
            Log.e(DEBUG_TAG, "Cursor has already been closed");
            throw new IllegalArgumentException("Cursor is either null or has already been closed");
        }

        if (cursor.getCount() == 0) {
            Log.w(DEBUG_TAG, "Cursor is empty. Returning null...");
            return null;
        }

        Log.d(DEBUG_TAG, MessageFormat.format("Starting to process entity class {0}", clazz));

        if (clazz.getAnnotation(Table.class) == null
                && clazz.getAnnotation(Embeddable.class) == null) {
            Log.e(DEBUG_TAG, MessageFormat.format(
                    "Entity class is not annotated with either {0} or {1}",
                    Table.class.getSimpleName(), Embeddable.class.getSimpleName()));
            throw new IllegalArgumentException("Entity class is missing proper annotations");
        }

        T t = null;

        try {
            // A cursor that is already positioned keeps its row, so a caller that loops with
            // moveToNext can convert one row per call.
            if (cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }

            // This needs an accessible no-argument constructor; if it fails, the catch below
            // returns null.
            t = clazz.newInstance();

            // getDeclaredFields covers only fields declared on clazz itself, not inherited ones.
            for (Field field : clazz.getDeclaredFields()) {
                Log.d(DEBUG_TAG, MessageFormat.format("Now processing {0}#{1}",
                        clazz.getSimpleName(), field.getName()));

                if (field.getAnnotation(Embedded.class) != null) {
                    Log.d(DEBUG_TAG, MessageFormat.format(
                            "{0}#{1} is annotated with @Embedded, beginning recursive call for type {2}",
                            clazz.getSimpleName(), field.getName(), field.getGenericType()));

                    // The embedded object reads from the same row, so its columns must be in the
                    // same SELECT. If its class lacks the annotations, the exception is caught
                    // below and the remaining fields stay unset.
                    Object o = toEntity((Class) field.getGenericType(), cursor);

                    field.setAccessible(true);
                    field.set(t, o);
                    continue;
                }

                Column column = field.getAnnotation(Column.class);

                if (column == null) {
                    Log.w(DEBUG_TAG, MessageFormat.format(
                            "{0}#{1} not annotated with @Column, skipping...",
                            clazz.getSimpleName(), field.getName()));
                    continue;
                }

                String columnName = column.name();
                int columnIndex = cursor.getColumnIndex(columnName);

                // getColumnIndex returns -1 for a column missing from the projection, so partial
                // queries fill only the columns they select.
                if (columnIndex == -1) {
                    Log.w(DEBUG_TAG, MessageFormat.format(
                            "Column {0} was not found in the SELECT clause, skipping...",
                            columnName));
                    continue;
                }

                // A SQL NULL leaves the field at its default value.
                if (cursor.isNull(columnIndex)) {
                    Log.d(DEBUG_TAG, MessageFormat.format("Value of column {0} is NULL, skipping...",
                            columnName));
                    continue;
                }

                ResultTransformer transformer = ResultTransformer.getInstance(column.transformer());
                // Without a transformer, the field's own type picks the getter; for example, a
                // Long field calls getLong(columnIndex). With a transformer, its persistent type
                // decides the getter instead.
                Class<?> retrievalType = transformer == null ? field.getType() :
                        transformer.getPersistentClassType();

                Method method = cursor.getClass().getMethod(cursorMethods.get(retrievalType), int.class);
                Object value = method.invoke(cursor, columnIndex);

                if (transformer == null) {
                    Log.d(DEBUG_TAG, MessageFormat.format(
                            "No transformer applied, value set directly from cursor: {0}", value));
                } else {
                    if (ResultTransformerStrategy.ENUM.equals(column.transformer())) {
                        ((EnumResultTransformer) transformer).setEnumClassType((Class<Enum>) field.getType());
                        Log.d(DEBUG_TAG, MessageFormat.format(
                                "Using Enum result transformer with actual enum type {0}",
                                field.getType().getSimpleName()));
                    }

                    //noinspection unchecked
                    value = transformer.asModelType(value);
                    Log.d(DEBUG_TAG, MessageFormat.format("Using {0}, extracted field value: {1}",
                            transformer.getClass().getSimpleName(), value));
                }

                // setAccessible lets private fields be written.
                field.setAccessible(true);
                field.set(t, value);

                Log.d(DEBUG_TAG, MessageFormat.format("Field {0} has value {1}",
                        field.getName(), value));
            }

        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error when performing reflection operations", e);
        }

        return t;
    }

    /**
     * Adds one key per mapped field to values. Embedded objects add theirs to the same
     * ContentValues, so all columns end up in one flat row.
     */
    public static <T> void toContentValues(ContentValues values, T relation) {
        Log.d(DEBUG_TAG, MessageFormat.format("Starting creation of ContentValues for entity {0}", relation));

        try {
            for (Field field : relation.getClass().getDeclaredFields()) {
                Class<?> persistentType;
                field.setAccessible(true);
                Object value = field.get(relation);

                if (field.getAnnotation(Embedded.class) != null) {
                    Log.d(DEBUG_TAG, MessageFormat.format(
                            "{0}#{1} is annotated with @Embedded, beginning recursive call for type {2}",
                            relation.getClass().getSimpleName(), field.getName(), field.getType()));

                    toContentValues(values, value);
                    continue;
                }

                Column column = field.getAnnotation(Column.class);

                if (column == null) {
                    Log.w(DEBUG_TAG, MessageFormat.format(
                            "{0}#{1} not annotated with @Column, skipping...",
                            relation.getClass().getSimpleName(), field.getName()));
                    continue;
                }

                // The null is not skipped despite the message; without a transformer it is put as
                // a null value, which writes the column as NULL.
                if (value == null) {
                    Log.d(DEBUG_TAG,
                            MessageFormat.format("Value of field {0}, is NULL, skipping...", field.getName()));
                }

                ResultTransformer transformer = ResultTransformer.getInstance(column.transformer());

                if (transformer == null) {
                    persistentType = field.getType();
                } else {
                    if (ResultTransformerStrategy.ENUM.equals(column.transformer())) {
                        ((EnumResultTransformer) transformer).setEnumClassType((Class<Enum>) field.getType());
                    }

                    //noinspection unchecked
                    value = transformer.asPersistentType(value);
                    persistentType = transformer.getPersistentClassType();
                }

                // getMethod needs an exact parameter match, so persistentType must match a put
                // overload; for example, Long selects put(String, Long). The cast checks that the
                // value has that type.
                ContentValues.class.getMethod("put", String.class, persistentType)
                        .invoke(values, column.name(), persistentType.cast(value));
                Log.d(DEBUG_TAG, MessageFormat.format("Pair set: [{0} = {1}]",
                        column.name(), value));
            }

        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error when performing reflection operations", e);
        }
    }
}
