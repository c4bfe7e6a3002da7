/*
 * Null guard that returns its argument unchanged, so it can wrap a value inline; on null it throws
 * a NullPointerException with no message.
 */
package shared.foundation.common.base.util;

public class Checks {
    /** Fails at once on a missing argument instead of later where it is used. */
    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
