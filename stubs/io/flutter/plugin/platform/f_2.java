package io.flutter.plugin.platform;

/** Stand-in for a class the shrinker merged under Flutter's platform package (which one isn't known), as m1.w_2 case 10 uses it: s a t1.k_2, r a t1.e_2. */
public final class f_2 {
    public Object s;
    public Object r;
}
