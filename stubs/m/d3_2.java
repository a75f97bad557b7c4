package m;

import java.util.HashSet;

/** Stand-in for a listener registry (library unknown): c holds its w7.a_2 listeners. */
public class d3_2 implements i8.b_2 {
    public final HashSet<w7.a_2> c = new HashSet<>();
}
