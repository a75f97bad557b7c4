/*
 * Maps a fixed kind to one no-argument action on MainActivity, and cancel runs it each time it is
 * called.
 */
package app.downloader;

import org.torrevik.belnevio.MainActivity;

/**
 * No-argument callbacks merged into one class; kind picks the body. Kind 7 is the cancel of the
 * running extraction that the notification's cancel action reaches.
 */
public final class CancelAction {
    public final MainActivity activity;
    public final int kind;

    public CancelAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void cancel() {
        // Kind 7 stops the worker through the activity; every other kind throws
        // IllegalStateException.
        switch (kind) {
            case 7:
                activity.cancelWorker();
                return;
            default:
                throw new IllegalStateException("CancelAction kind " + kind);
        }
    }
}
