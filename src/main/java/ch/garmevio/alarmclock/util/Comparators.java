/*
 * Chains two comparators into one: the first decides the order, and the second is asked only when
 * the first reports a tie.
 */
package ch.garmevio.alarmclock.util;

import java.util.Comparator;

public class Comparators {
    public static <T> Comparator<T> compose(final Comparator<T> c1, final Comparator<T> c2) {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                int result = c1.compare(lhs, rhs);
                if (result != 0) {
                    return result;
                }
                // Returns c2's result as is, so two values still compare equal when both
                // comparators report a tie.
                return c2.compare(lhs, rhs);
            }
        };
    }
}
