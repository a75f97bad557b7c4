package app.archive;

import com.github.awxkee.unrar.UnrarCallback;

import java.nio.ByteBuffer;

/** Callback bridge for com.github.awxkee.unrar */
public final class UnrarCallbackHandler implements UnrarCallback {
    public final int handle;

    public UnrarCallbackHandler(int handle) {
        this.handle = handle;
    }

    @Override
    public final void close() {
        // no-op
    }

    /**
     * Received data is discarded, and neither callback reads handle.
     */
    @Override
    public final void processData(ByteBuffer buffer, int size) {
    }
}
