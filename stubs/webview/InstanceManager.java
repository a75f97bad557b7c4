// Stand-in for webview_flutter_android's instance manager: the native objects Dart refers to, by
// identifier (Dart picks the identifiers of what it creates; objects made here get their own).
package webview;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InstanceManager {
    private static final long MIN_HOST_CREATED_IDENTIFIER = 65536;
    /**
     * Instances are held strongly until remove. The plugin's manager also keeps weak references
     * and tells Dart when a host-created object is collected.
     */
    private final Map<Long, Object> instances = new ConcurrentHashMap<>();
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    private long nextIdentifier = MIN_HOST_CREATED_IDENTIFIER;

    public synchronized void addDartCreatedInstance(Object instance, long identifier) {
        instances.put(identifier, instance);
        identifiers.put(instance, identifier);
    }

    public synchronized long identifierFor(Object instance) {
        Long identifier = identifiers.get(instance);
        if (identifier == null) {
            identifier = nextIdentifier++;
            instances.put(identifier, instance);
            identifiers.put(instance, identifier);
        }
        return identifier;
    }

    public boolean containsInstance(Object instance) {
        synchronized (this) {
            return identifiers.containsKey(instance);
        }
    }

    public Object getInstance(long identifier) {
        return instances.get(identifier);
    }

    public synchronized void remove(long identifier) {
        Object instance = instances.remove(identifier);
        if (instance != null) {
            identifiers.remove(instance);
        }
    }
}
