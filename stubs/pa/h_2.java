package pa;

/**
 * Stand-in for kotlinx.serialization's JsonElementMarker as the shrinker left it: only its
 * isUnmarkedNull flag b, which Function2Reference's mode 1 (the merged readIfAbsent reference) sets.
 * The library keeps the real one private.
 */
public final class h_2 {
    public boolean b;
}
