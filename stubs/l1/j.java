package l1;

/** Stand-in for media3's PlayerId, which a DRM session manager is handed with its looper. */
public final class j {
}
