package b9;

import java.io.File;

import app.functions.l_2;
import app.gamepad.ImageCache;
import app.gamepad.ImageEntry;

/** Shrunk one-argument lambdas, told apart by kind. Kind 4: ImageCache's decode worker for one name. */
public final class a_2 implements l_2 {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object a(Object arg) {
        switch (kind) {
            case 4: {
                ImageCache cache = (ImageCache) owner;
                String name = (String) arg;
                try {
                    File file = cache.resolve(name);
                    ImageEntry entry = file != null ? cache.encodeThumbnail(file) : null;
                    if (entry == null) {
                        cache.fail.incrementAndGet();
                    } else {
                        synchronized (cache.lock) {
                            // The bytes are counted before the put, whose eviction subtracts them again.
                            cache.cacheBytes += entry.bytes.length;
                            cache.ready.incrementAndGet();
                            cache.lru.put(name, entry);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    cache.fail.incrementAndGet();
                } finally {
                    cache.keys.remove(name);
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("b9.a_2 kind " + kind);
        }
    }
}
