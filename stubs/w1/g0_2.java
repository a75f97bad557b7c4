package w1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import d1.h0_2;
import o6.j0_2;

/** Stand-in for media3's SessionDescriptionParser: a reads an SDP body into its values by line type ("v", "m", "a" ...). */
public final class g0_2 {
    private static final Pattern LINE = Pattern.compile("([a-z])=\\s?(.+)");

    private g0_2() {
    }

    public static j0_2 a(String sdp) throws h0_2 {
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (String line : sdp.split("\\r?\\n")) {
            if (line.isEmpty()) {
                continue;
            }
            Matcher matcher = LINE.matcher(line);
            if (!matcher.matches()) {
                throw h0_2.b(null, "Malformed SDP line: " + line);
            }
            values.computeIfAbsent(matcher.group(1), type -> new ArrayList<>()).add(matcher.group(2));
        }
        // Lines are kept as raw strings by type and nothing is checked. media3's parser builds a
        // SessionDescription and rejects an unsupported SDP version.
        return new j0_2(values);
    }
}
