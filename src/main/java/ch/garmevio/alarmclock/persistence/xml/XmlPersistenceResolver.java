/*
 * Builds an object from SharedPreferences by reflection. toEntity creates the object through its
 * no-argument constructor, then fills each field marked with @XmlPreference from the preference
 * store; getPreferenceValue picks the SharedPreferences getter by the field's declared type. The
 * annotation holds a string resource id whose text is the real preference key, and its default
 * values apply when that key is absent.
 */
package ch.garmevio.alarmclock.persistence.xml;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.garmevio.alarmclock.app.AlarmClockApp;
import ch.garmevio.alarmclock.persistence.xml.annotation.XmlPreference;

import java.lang.reflect.Field;
import java.text.MessageFormat;

public class XmlPersistenceResolver {

    private static final String DEBUG_TAG = XmlPersistenceResolver.class.getSimpleName();

    public static <T> T toEntity(Class<T> entityClass) {
        // Reads from the default SharedPreferences of the application context.
        return toEntity(entityClass, PreferenceManager.getDefaultSharedPreferences(AlarmClockApp.getAppContext()));
    }

    @SuppressWarnings("unchecked")
    public static <T> T toEntity(Class<T> entityClass, SharedPreferences sharedPrefs) {

        Log.d(DEBUG_TAG, MessageFormat.format("Starting to process entity of class {0}", entityClass.getSimpleName()));

        Object resultPojo = null;
        try {
            // Needs an accessible no-argument constructor; any exception in this block is logged
            // and whatever exists so far is returned, which is null if construction failed or a
            // partly filled object otherwise.
            resultPojo = entityClass.newInstance();
            // getDeclaredFields covers only fields declared on this class, not inherited ones.
            Field[] fields = entityClass.getDeclaredFields();

            for (Field field : fields) {
                Log.d(DEBUG_TAG, MessageFormat.format("Now processing {0}#{1}", entityClass.getSimpleName(), field
                        .getName()));
                XmlPreference xmlPref = field.getAnnotation(XmlPreference.class);
                if (xmlPref != null) {
                    Object valueToStore = getPreferenceValue(sharedPrefs, xmlPref, field.getType());
                    Log.d(DEBUG_TAG, MessageFormat.format("Value resolved successfully: {0}", valueToStore));
                    // Opens private fields to reflection before writing the resolved value.
                    field.setAccessible(true);
                    field.set(resultPojo, valueToStore);
                } else {
                    Log.w(DEBUG_TAG, MessageFormat.format("{0}#{1} not annotated with @XmlPreference, skipping...",
                            entityClass.getSimpleName(), field.getName()));
                }
            }

        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error when performing reflection operations", e);
        }

        return (T) (resultPojo);
    }

    @SuppressWarnings("unchecked")
    private static Object getPreferenceValue(SharedPreferences sharedPrefs, XmlPreference xmlPref, Class fieldType) {

        Object valueToStore = null;
        // The annotation's key is a resource id, so the stored key is that string's text.
        String fieldKey = AlarmClockApp.getAppContext().getResources().getString(xmlPref.key());

        // Enums are stored by constant name, read as a string with defaultStringValue as fallback
        // and turned into the constant with Enum.valueOf.
        if (fieldType.isEnum()) {
            Class<? extends Enum> enumClass = fieldType;
            valueToStore = Enum.valueOf(enumClass, sharedPrefs.getString(fieldKey, xmlPref.defaultStringValue()));
        } else if (Integer.class.equals(fieldType)) {
            valueToStore = sharedPrefs.getInt(fieldKey, xmlPref.defaultIntValue());
        } else if (Long.class.equals(fieldType)) {
            valueToStore = sharedPrefs.getLong(fieldKey, xmlPref.defaultLongValue());
        } else if (String.class.equals(fieldType)) {
            valueToStore = sharedPrefs.getString(fieldKey, xmlPref.defaultStringValue());
        }

        return valueToStore;
    }
}
