/*
 * Two animation directions, each returning the other from reverse(), so reversing twice gives back
 * the starting value.
 */
package ch.garmevio.alarmclock.util;

public enum AnimationDirection {
    IN {
        @Override
        public AnimationDirection reverse() {
            return OUT;
        }
    }, OUT {
        @Override
        public AnimationDirection reverse() {
            return IN;
        }
    };

    public abstract AnimationDirection reverse();
}
