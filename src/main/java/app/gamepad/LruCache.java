/*
 * Bounded LinkedHashMap that drops its eldest entry after an insert once the size passes a
 * per-kind limit: 32 for kind 0, 4 for every other kind. With accessOrder true, the eldest is the
 * least recently accessed entry. In kind 0 the lookup and removal overrides accept only String
 * keys and byte[] values, and answer false, null or the default for anything else without querying
 * the map.
 */
package app.gamepad;

import java.util.LinkedHashMap;
import java.util.Map;

// LinkedHashMap s omezenou velikosti: druh 0 drzi String -> byte[] (nejvyse 32 polozek),
// ostatni druhy nejvyse 4 polozky.
public final class LruCache extends LinkedHashMap {
	public final int kind;

	public LruCache(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
		super(initialCapacity, loadFactor, accessOrder);
		this.kind = kind;
	}

	@Override
	public boolean containsKey(Object key) {
		switch (kind) {
			case 0:
				return (key instanceof String) ? super.containsKey((String) key) : false;
			default:
				return super.containsKey(key);
		}
	}

	@Override
	public boolean containsValue(Object value) {
		switch (kind) {
			case 0:
				return (value instanceof byte[] bytes) ? super.containsValue(bytes) : false;
			default:
				return super.containsValue(value);
		}
	}

	@Override
	public Object get(Object key) {
		switch (kind) {
			case 0:
				return (key instanceof String string) ? (byte[]) super.get(string) : null;
			default:
				return super.get(key);
		}
	}

	@Override
	public Object getOrDefault(Object key, Object defaultValue) {
		switch (kind) {
			case 0:
				// In kind 0 a non-null default must be a byte[], because it is cast before use.
				return (key instanceof String string) ? (byte[]) super.getOrDefault(string, (byte[]) defaultValue) : defaultValue;
			default:
				return super.getOrDefault(key, defaultValue);
		}
	}

	@Override
	public boolean remove(Object key, Object value) {
		switch (kind) {
			case 0:
				return (key instanceof String && value instanceof byte[]) ? super.remove((String) key, (byte[]) value) : false;
			default:
				return super.remove(key, value);
		}
	}

	@Override
	public final boolean removeEldestEntry(Map.Entry entry) {
		switch (kind) {
			case 0:
				return super.size() > 32;
			default:
				return size() > 4;
		}
	}

	@Override
	public Object remove(Object key) {
		switch (kind) {
			case 0:
				return (key instanceof String string) ? (byte[]) super.remove(string) : null;
			default:
				return super.remove(key);
		}
	}
}
