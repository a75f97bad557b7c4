package res;

import java.util.WeakHashMap;

/** Stand-in for ResourcesCompat's ColorStateList cache: lock, per-theme cache and per-thread TypedValue. */
public final class ColorCache {
    public static final Object LOCK = new Object();
    public static final WeakHashMap<ThemeKey, Object> CACHE = new WeakHashMap<>();
    public static final ThreadLocal<Object> TYPED_VALUE = new ThreadLocal<>();

    private ColorCache() {
    }
}
