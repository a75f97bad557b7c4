// Stand-in for media3's DataSpec: what to read from a URI and where (nothing here reads it back).
package datasource;

import android.net.Uri;
import java.util.Map;

public final class DataRequest {
    /**
     * Stores nothing, unlike DataSpec.
     */
    public DataRequest(Uri uri, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders, long position, long length, String key, int flags) {
    }
}
