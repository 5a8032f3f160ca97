/*
 * Stores a set of integers as comma-separated text and parses such text back into a sorted set.
 */
package ch.garmevio.alarmclock.persistence.db.transformers;

import android.text.TextUtils;

import java.util.Set;
import java.util.TreeSet;

public class TreeSetResultTransformer extends ResultTransformer<String, Set<Integer>> {

    @Override
    public String asPersistentType(Set<Integer> modelVal) {
        if (modelVal != null && !modelVal.isEmpty()) {
            // TreeSet.toString gives "[1, 3, 5]"; removing the brackets leaves "1, 3, 5". An empty
            // or null set is stored as null.
            return modelVal.toString().replaceAll("[\\[\\]]", "");
        } else {
            return null;
        }
    }

    @Override
    public Set<Integer> asModelType(String persistentVal) {
        // Always returns a set, empty when the text is null or empty, so readers never get null.
        Set<Integer> weekdays = new TreeSet<Integer>();
        if (!TextUtils.isEmpty(persistentVal)) {
            // The split pattern absorbs spaces around each comma, so "1, 3, 5" yields 1, 3 and 5.
            String[] weekdaysVal = persistentVal.trim().split("\\s*,\\s*");
            for (String weekday : weekdaysVal) {
                weekdays.add(Integer.parseInt(weekday));
            }
        }

        return weekdays;
    }
}
