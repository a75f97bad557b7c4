package app.archive;

import com.github.awxkee.unrar.UnrarCallback;

import java.nio.ByteBuffer;

/** Callback bridge for com.github.awxkee.unrar */
public final class UnrarCallbackHandler implements UnrarCallback {
    public final int site;

    public UnrarCallbackHandler(int site) {
        this.site = site;
    }

    @Override
    public final void close() {
        // no-op
    }

    /**
     * Received data is discarded, and neither callback reads site.
     */
    @Override
    public final void processData(ByteBuffer buffer, int size) {
    }
}
