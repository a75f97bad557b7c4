/*
 * Dispatches on kind to one of two bodies that share one class. owner is cast to the type that
 * kind expects, so a mismatch surfaces as a ClassCastException and an unknown kind as an
 * IllegalStateException. The image body runs on whatever thread calls it. It guards the cache's
 * byte count, ready counter and LRU map with cache.lock, and counts every failure path in fail.
 */
package b9;

import app.enginelog.EngineLogOverlay;
import app.functions.l_2;
import app.gamepad.ImageCache;
import app.gamepad.ImageEntry;

import java.io.File;

/**
 * One-argument lambdas merged into one class; kind picks the body. Kind 3 is EngineLogOverlay's
 * live-line listener: it posts the line's append (m1.w_2 case 1) on the overlay's handler. Kind 4 is
 * ImageCache's decode worker for one name: it encodes the thumbnail into the cache (or counts a
 * failure) and releases the name.
 */
public final class a_2 implements l_2 {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object a(Object p1) {
        switch (kind) {
            case 3: {
                EngineLogOverlay overlay = (EngineLogOverlay) owner;
                String line = (String) p1;
                // The append runs on the handler's thread, not on the caller's.
                overlay.handler.post(new m1.w_2(overlay, line, 1));
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                ImageCache cache = (ImageCache) owner;
                String name = (String) p1;
                try {
                    File file = cache.resolve(name);
                    // A name that resolves to no file and a thumbnail that fails to encode both
                    // count as a failure below.
                    ImageEntry entry = file != null ? cache.encodeThumbnail(file) : null;
                    if (entry == null) {
                        cache.fail.incrementAndGet();
                    } else {
                        synchronized (cache.lock) {
                            // Counted before the put, whose eviction subtracts them again.
                            cache.cacheBytes += entry.bytes.length;
                            cache.ready.incrementAndGet();
                            cache.lru.put(name, entry);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    cache.fail.incrementAndGet();
                } finally {
                    // Runs on every path, so keys never keeps a name whose work has ended.
                    cache.keys.remove(name);
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("b9.a_2 kind " + kind);
        }
    }
}
