package o6;

/** Stand-in for Guava's ImmutableList.builder(). */
public final class i0_2 {
    private i0_2() {
    }

    public static f0_2 j() {
        return new f0_2();
    }
}
