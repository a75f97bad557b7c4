package o6;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Guava's ImmutableList: j is builder(), k copyOf. */
public abstract class i0_2 extends AbstractList<Object> {
    i0_2() {
    }

    public static f0_2 j() {
        return new f0_2();
    }

    public static y0_2 k(Collection<?> elements) {
        if (elements instanceof y0_2) {
            return (y0_2) elements;
        }
        return elements.isEmpty() ? y0_2.s : new y0_2(new ArrayList<Object>(elements));
    }
}
