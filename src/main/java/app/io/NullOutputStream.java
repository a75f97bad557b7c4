/*
 * Discards every byte written, and NULL_STREAM is one shared instance because the stream holds no
 * state.
 */
package app.io;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    public static final NullOutputStream NULL_STREAM = new NullOutputStream();

    @Override // java.io.OutputStream
    public final void write(byte[] b) {
    }

    @Override // java.io.OutputStream
    public final void write(int b) {
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b, int off, int len) {
    }
}
