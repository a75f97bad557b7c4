/*
 * Exposes Kotlin's single Unit instance as field a for Java callers.
 */
package a9;

import kotlin.Unit;

/** Stand-in for kotlin.Unit.INSTANCE. */
public final class v_2 {
    public static final Unit a = Unit.INSTANCE;

    private v_2() {
    }
}
