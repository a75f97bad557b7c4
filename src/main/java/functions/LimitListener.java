/*
 * Single-method callback; it receives the stream whose limit was crossed.
 */
package functions;

import app.io.LimitedOutputStream;

/** Told once, when a LimitedOutputStream's writes would pass its limit. */
public interface LimitListener {
    void accept(LimitedOutputStream stream);
}
