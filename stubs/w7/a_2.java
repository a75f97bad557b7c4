package w7;

/** Stand-in for a listener type (library unknown) kept in an m.d3_2 registry. */
public interface a_2 {
}
