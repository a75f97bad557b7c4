package a2;

/** Stand-in for media3's DrmSessionEventListener.EventDispatcher, which a DRM session manager is handed with a session request. */
public final class o0_2 {
}
