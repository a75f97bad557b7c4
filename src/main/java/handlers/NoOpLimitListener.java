/*
 * Its accept is empty, so crossing the limit triggers nothing here and the stream's own handling
 * stays unchanged.
 */
package handlers;

import app.io.LimitedOutputStream;
import functions.LimitListener;

/** The limit listener that does nothing, as commons-io's ThresholdingOutputStream has by default. */
public final class NoOpLimitListener implements LimitListener {
    @Override
    public void accept(LimitedOutputStream stream) {
    }
}
