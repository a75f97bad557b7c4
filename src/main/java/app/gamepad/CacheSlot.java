package app.gamepad;

/**
 * Holds a WebResourceLoader and an index, both fixed at construction.
 */
public final class CacheSlot {
    public final int index;
    public final WebResourceLoader store;

    public CacheSlot(WebResourceLoader webResourceLoader, int i) {
        this.index = i;
        this.store = webResourceLoader;
    }
}
