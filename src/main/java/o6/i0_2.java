/*
 * Base list type for the y0_2 wrapper; it forwards List calls to a delegate and offers static
 * helpers that start an f0_2 builder or copy a collection.
 */
package o6;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/** Guava's ImmutableList under its shrunk name, over a real ImmutableList: j is builder(), k copyOf. */
public abstract class i0_2 extends ForwardingList<Object> {
    /**
     * The package-private constructor limits subclasses to this package.
     */
    i0_2() {
    }

    public static f0_2 j() {
        return new f0_2();
    }

    public static y0_2 k(Collection<?> elements) {
        // A y0_2 is returned as is, without copying. Anything else is copied, so later changes to
        // the source do not show, and null elements throw.
        return elements instanceof y0_2 ? (y0_2) elements : new y0_2(ImmutableList.copyOf(elements));
    }
}
