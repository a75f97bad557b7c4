package app.gamepad;

import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

/**
 * Holds a WebResourceLoader and an index, both fixed at construction.
 */
public final class CacheSlot implements WebViewAssetLoader.PathHandler {
    public final int index;
    public final WebResourceLoader store;

    public CacheSlot(WebResourceLoader webResourceLoader, int i) {
        this.index = i;
        this.store = webResourceLoader;
    }

    @Override
    public WebResourceResponse handle(String path) {
        return GameWebViewClient.handle(this, path);
    }
}
