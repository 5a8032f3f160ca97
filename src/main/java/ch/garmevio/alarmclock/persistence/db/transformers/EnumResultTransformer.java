/*
 * Stores an enum constant by its name() and reads it back with Enum.valueOf, so the stored text
 * must match a constant name exactly. Null or empty text reads as null.
 */
package ch.garmevio.alarmclock.persistence.db.transformers;

import android.text.TextUtils;

public class EnumResultTransformer extends ResultTransformer<String, Enum<?>> {

    private Class<? extends Enum> enumClassType;

    @Override
    public String asPersistentType(Enum<?> modelVal) {
        return modelVal != null ? modelVal.name() : null;
    }

    @Override
    public Enum<?> asModelType(String persistentVal) {
        return !TextUtils.isEmpty(persistentVal) ? Enum.valueOf(enumClassType, persistentVal) : null;
    }

    /**
     * Must be called before asModelType, because that method needs the concrete enum class to look
     * the name up.
     */
    public void setEnumClassType(Class<? extends Enum> enumClassType) {
        this.enumClassType = enumClassType;
    }
}
