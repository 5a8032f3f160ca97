/*
 * Static text helpers: pick the first string that is neither null nor empty, or join values with a
 * separator while leaving nulls out.
 */
package ch.garmevio.alarmclock.util;

import android.text.TextUtils;

import com.google.common.base.Joiner;

public final class StringUtils {
    private StringUtils() {
    }

    public static String firstNonEmpty(String... strings) {
        for (String candidate : strings) {
            if (!TextUtils.isEmpty(candidate)) {
                return candidate;
            }
        }

        // Returns null, not an empty string, when every candidate is null or empty or no candidate
        // is given.
        return null;
    }

    public static String join(String separator, Object... objects) {
        // Guava's skipNulls drops null entries, so join(", ", "a", null, "b") gives "a, b"; other
        // values are rendered with toString.
        return Joiner.on(separator).skipNulls().join(objects);
    }

    public static String join(String separator, Iterable<?> objects) {
        return Joiner.on(separator).skipNulls().join(objects);
    }
}
