/*
 * Adapts WebViewAssetLoader's per-path callback; every request goes to GameWebViewClient.handle
 * together with this handler, which carries the kind and loader.
 */
package app.gamepad;

import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

/**
 * WebViewAssetLoader path handler: kind 0 serves the game's files through loader, any other kind
 * the virtual __belnevio__ assets.
 */
public final class GamePathHandler implements WebViewAssetLoader.PathHandler {
    public final int kind;
    public final WebResourceLoader loader;

    public GamePathHandler(WebResourceLoader loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public WebResourceResponse handle(String path) {
        // Whatever GameWebViewClient.handle returns is the response, null included.
        return GameWebViewClient.handle(this, path);
    }
}
