/*
 * Forwards every write, flush and close to the stream returned by wrapper.wrap(this), counts
 * forwarded bytes in written, and tells the listener once when a write would push that count past
 * limit.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;

import functions.LimitListener;
import functions.StreamWrapper;
import handlers.NoOpLimitListener;
import ioutil.NullStreamWrapper;

public final class LimitedOutputStream extends OutputStream {
    public boolean limitReached;
    public final LimitListener listener;
    /**
     * With the limit at Integer.MAX_VALUE the listener fires only past about 2 GiB, and written is
     * a long, so the sum cannot wrap.
     */
    public final int limit = Integer.MAX_VALUE;
    public final StreamWrapper wrapper;
    public long written;

    public LimitedOutputStream(NoOpLimitListener listener, NullStreamWrapper wrapper) {
        this.listener = listener;
        this.wrapper = wrapper;
    }

    // Notifies the listener once, the first time a write would pass the limit.
    public final void checkLimit(int amount) {
        if (this.limitReached) {
            return;
        }
        // The check runs before the delegate write, and unless the listener throws, the write
        // still goes ahead.
        if (this.written + amount > this.limit) {
            this.limitReached = true;
            this.listener.accept(this);
        }
    }

    @Override // java.io.OutputStream, java.io.Flushable, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        // A failed flush is still thrown, after the wrapped stream is closed.
        try {
            flush();
        } finally {
            ((OutputStream) this.wrapper.wrap(this)).close();
        }
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public final void flush() throws IOException {
        ((OutputStream) this.wrapper.wrap(this)).flush();
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b) throws IOException {
        checkLimit(b.length);
        ((OutputStream) this.wrapper.wrap(this)).write(b);
        // written grows only after the delegate write returns, so a write that throws is not
        // counted.
        this.written += b.length;
    }

    @Override // java.io.OutputStream
    public final void write(int b) throws IOException {
        checkLimit(1);
        ((OutputStream) this.wrapper.wrap(this)).write(b);
        this.written++;
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b, int off, int len) throws IOException {
        checkLimit(len);
        ((OutputStream) this.wrapper.wrap(this)).write(b, off, len);
        this.written += len;
    }
}
