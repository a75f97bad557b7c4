package d1;

import java.io.IOException;

/** Stand-in for media3's ParserException: b makes one for malformed input (cause, message). */
public class h0_2 extends IOException {
    public h0_2(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * No contentIsMalformed flag is kept.
     */
    public static h0_2 b(Throwable cause, String message) {
        return new h0_2(message, cause);
    }
}
