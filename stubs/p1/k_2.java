package p1;

/** Stand-in for media3's UnsupportedDrmException (the DRM scheme is not supported). */
public final class k_2 extends Exception {
}
