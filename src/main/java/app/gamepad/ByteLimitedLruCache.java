/*
 * Keeps an LRU map from String keys to image entries or byte arrays and evicts by entry count and
 * by a byte total that the owner keeps. The typed overrides reject wrong key or value types
 * quietly, while removeEldestEntry reads the owner's limits and counter after every put and lowers
 * the counter for what it evicts. Puts never add to the counter here, so the owner must add each
 * value's length itself, and explicit removals must subtract it.
 */
package app.gamepad;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered LinkedHashMap: get moves an entry to the tail, so the eldest entry is the least
 * recently used. kind picks the value type and owner. Kind 0 holds ImageEntry values for an
 * ImageCache, kind 1 holds byte[] values for a WebResourceLoader, and any other kind holds byte[]
 * values for a GameHttpServer.
 */
public final class ByteLimitedLruCache extends LinkedHashMap {
    /**
     * Chooses both the value type the overrides accept and the owner class that removeEldestEntry
     * casts owner to.
     */
    public final int kind;
    /**
     * Must match kind: an ImageCache for 0, a WebResourceLoader for 1, a GameHttpServer otherwise;
     * a mismatch throws ClassCastException on the first insertion.
     */
    public final Object owner;

    public ByteLimitedLruCache(Object owner, int kind) {
        // 32 and 64 are initial capacities, not limits; the limits live in removeEldestEntry.
        super(32, 0.75f, true);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Always kind 1, with a larger initial capacity of 64.
     */
    public ByteLimitedLruCache(WebResourceLoader webResourceLoader) {
        super(64, 0.75f, true);
        this.kind = 1;
        this.owner = webResourceLoader;
    }

    /**
     * These typed overrides return false, null or the given default for a key or value of the
     * wrong type instead of throwing ClassCastException.
     */
    @Override
    public final boolean containsKey(Object obj) {
        // All kinds behave the same here: only String keys can be present.
        switch (this.kind) {
            case 0:
                if (obj instanceof String) {
                    return super.containsKey((String) obj);
                }
                return false;
            case 1:
                if (obj instanceof String) {
                    return super.containsKey((String) obj);
                }
                return false;
            default:
                if (obj instanceof String) {
                    return super.containsKey((String) obj);
                }
                return false;
        }
    }

    @Override
    public final boolean containsValue(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof ImageEntry) {
                    return super.containsValue((ImageEntry) obj);
                }
                return false;
            case 1:
                if (obj instanceof byte[]) {
                    return super.containsValue((byte[]) obj);
                }
                return false;
            default:
                if (obj instanceof byte[]) {
                    return super.containsValue((byte[]) obj);
                }
                return false;
        }
    }

    @Override
    public final Object get(Object obj) {
        // A non-String key returns null without touching the access order; a String key that hits
        // moves its entry to the tail.
        switch (this.kind) {
            case 0:
                if (obj instanceof String) {
                    return (ImageEntry) super.get((String) obj);
                }
                return null;
            case 1:
                if (obj instanceof String) {
                    return (byte[]) super.get((String) obj);
                }
                return null;
            default:
                if (obj instanceof String) {
                    return (byte[]) super.get((String) obj);
                }
                return null;
        }
    }

    @Override
    public final Object getOrDefault(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                if (obj instanceof String) {
                    return (ImageEntry) super.getOrDefault((String) obj, (ImageEntry) obj2);
                }
                return obj2;
            case 1:
                if (obj instanceof String) {
                    return (byte[]) super.getOrDefault((String) obj, (byte[]) obj2);
                }
                return obj2;
            default:
                if (obj instanceof String) {
                    return (byte[]) super.getOrDefault((String) obj, (byte[]) obj2);
                }
                return obj2;
        }
    }

    @Override
    public final boolean remove(Object obj, Object obj2) {
        // Removes only when the stored value equals obj2; for byte[] values that means the same
        // array instance.
        switch (this.kind) {
            case 0:
                if ((obj instanceof String) && (obj2 instanceof ImageEntry)) {
                    return super.remove((String) obj, (ImageEntry) obj2);
                }
                return false;
            case 1:
                if ((obj instanceof String) && (obj2 instanceof byte[])) {
                    return super.remove((String) obj, (byte[]) obj2);
                }
                return false;
            default:
                if ((obj instanceof String) && (obj2 instanceof byte[])) {
                    return super.remove((String) obj, (byte[]) obj2);
                }
                return false;
        }
    }

    /**
     * Removal here never touches the owner's byte counter, so callers that remove entries must
     * subtract the length themselves.
     */
    @Override
    public final Object remove(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof String) {
                    return (ImageEntry) super.remove((String) obj);
                }
                return null;
            case 1:
                if (obj instanceof String) {
                    return (byte[]) super.remove((String) obj);
                }
                return null;
            default:
                if (obj instanceof String) {
                    return (byte[]) super.remove((String) obj);
                }
                return null;
        }
    }

    /**
     * LinkedHashMap calls this after each insertion, and size() already counts the new entry.
     * Returning true removes just the one eldest entry, so a byte total far over its limit shrinks
     * by only one entry per put. On eviction the owner's counter drops by the evicted value's
     * length, so that length must have been added when the value was stored.
     */
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.kind) {
            case 0:
                ImageCache imageCache = (ImageCache) this.owner;
                boolean evict = false;
                if (entry != null) {
                    // The limits come from the owning ImageCache. The ready counter also drops
                    // once per evicted entry.
                    if (super.size() > imageCache.maxEntries || imageCache.cacheBytes > imageCache.maxBytes) {
                        evict = true;
                    }
                    if (evict) {
                        imageCache.cacheBytes -= (long) ((ImageEntry) entry.getValue()).bytes.length;
                        imageCache.ready.decrementAndGet();
                    }
                }
                // False keeps the eldest; a null entry always keeps it and leaves both counters
                // untouched.
                return evict;
            case 1:
                WebResourceLoader webResourceLoader = (WebResourceLoader) this.owner;
                boolean evicted = false;
                // Limits are 128 entries or 100663296 bytes (96 * 1024 * 1024). A null entry never
                // evicts.
                if (!(super.size() > 128 || webResourceLoader.cachedBytes > 100663296) || entry == null) {
                    return false;
                }
                webResourceLoader.cachedBytes -= (long) ((byte[]) entry.getValue()).length;
                evicted = true;
                return evicted;
            default:
                // Limits are 48 entries or 50331648 bytes (48 * 1024 * 1024).
                boolean tooManyEntries = super.size() > 48;
                GameHttpServer gameHttpServer = (GameHttpServer) this.owner;
                boolean tooManyBytes = gameHttpServer.cachedByteCount > 50331648;
                if (!tooManyEntries && !tooManyBytes) {
                    return false;
                }
                if (entry == null) {
                    return false;
                }
                // The eldest value's length comes off the server's counter before LinkedHashMap
                // drops the entry.
                gameHttpServer.cachedByteCount -= (long) ((byte[]) entry.getValue()).length;
                return true;
        }
    }
}
