/*
 * One static guard that fails fast when it is given a null value.
 */
package internal;

import java.util.Objects;

public final class TypeCheck {

    /** Throws NullPointerException for a null element. */
    public static void check(Object value) {
        Objects.requireNonNull(value);
    }
}
