/*
 * Wraps an OutputStream and passes close and flush straight to it, naming the stream in toString.
 */
package app.io2;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStream;

import okio.Timeout;

public final class OutputStreamSink implements Closeable, Flushable {
    /**
     * Public and final, so callers write to the wrapped stream directly; the wrapper adds no
     * buffering of its own.
     */
    public final OutputStream sink;

    public OutputStreamSink(OutputStream out, Timeout timeout) {
        this.sink = out;
    }

    @Override
    public final void close() throws IOException {
        this.sink.close();
    }

    @Override
    public final void flush() throws IOException {
        this.sink.flush();
    }

    @Override
    public final String toString() {
        // Produces text such as sink(...), with the wrapped stream's own toString inside the
        // parentheses.
        return "sink(" + this.sink + ')';
    }
}
