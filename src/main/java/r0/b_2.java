package r0;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for androidx.datastore's MutablePreferences: a holds the values, b checks it is not frozen, d sets one. */
public final class b_2 {
    public final Map<d_2, Object> a = new LinkedHashMap<>();
    public boolean frozen;

    public void b() {
        if (frozen) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    public void d(d_2 key, Object value) {
        b();
        if (value == null) {
            a.remove(key);
        } else {
            a.put(key, value);
        }
    }
}
