/*
 * Receives the LimitedOutputStream that is asking, so one wrapper can serve several streams.
 */
package functions;

import app.io.LimitedOutputStream;

/** Gives the OutputStream a LimitedOutputStream passes its writes to. */
public interface StreamWrapper {
    Object wrap(LimitedOutputStream stream);
}
