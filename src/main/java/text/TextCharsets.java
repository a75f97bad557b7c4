package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/** Stand-in for kotlin.text.Charsets. */
public final class TextCharsets {
    public static final Charset TEXT = Charsets.UTF_8;
    public static final Charset UTF8 = Charsets.UTF_8;
    public static final Charset MAGIC = Charsets.US_ASCII;
    public static final Charset FALLBACK = Charsets.ISO_8859_1;

    private TextCharsets() {
    }
}
