package o4;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for library classes the shrinker merged under one name: media3's RtspHeaders.Builder
 * (kind 9, or made with a request's CSeq, user agent and session id; j adds "name: value" lines),
 * the options object of app.serialization.json.JsonCodec (kind 2), and the holder of an HLS
 * playlist tracker (h).
 */
public final class b_2 {
    public final LinkedHashMap<String, List<String>> headers = new LinkedHashMap<>();
    public Object h;

    /**
     * kind is not kept, so every kind starts with the same empty header map.
     */
    public b_2(int kind) {
    }

    public b_2(int cSeq, String userAgent, String sessionId) {
        this(9);
        add("User-Agent", userAgent);
        add("CSeq", String.valueOf(cSeq));
        if (sessionId != null) {
            add("Session", sessionId);
        }
    }

    public b_2 j(List<?> lines) {
        for (Object line : lines) {
            String[] parts = ((String) line).split(":\\s?", 2);
            if (parts.length == 2) {
                add(parts[0], parts[1]);
            }
        }
        return this;
    }

    public b_2 add(String name, String value) {
        headers.computeIfAbsent(w1.o_2.a(name.trim()), key -> new ArrayList<>()).add(value.trim());
        return this;
    }
}
