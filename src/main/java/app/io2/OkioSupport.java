/*
 * A static initializer sets ZERO to 0 and then requests the java.util.logging Logger named
 * okio.Okio.
 */
package app.io2;

import java.util.logging.Logger;

public abstract class OkioSupport {
    public static final int ZERO;

    static {
        ZERO = 0;
        Logger.getLogger("okio.Okio");
    }
}
