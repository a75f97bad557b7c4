/*
 * Returns one shared discarding stream for every LimitedOutputStream and ignores the argument, so
 * anything written through this wrapper is dropped.
 */
package ioutil;

import app.io.LimitedOutputStream;
import app.io.NullOutputStream;
import functions.StreamWrapper;

/** Writes go nowhere, as commons-io's ThresholdingOutputStream sends them by default. */
public final class NullStreamWrapper implements StreamWrapper {
    @Override
    public Object wrap(LimitedOutputStream stream) {
        return NullOutputStream.NULL_STREAM;
    }
}
