/*
 * Hosts an RPG Maker game in a full-screen WebView. onCreate reads the launch extras, picks the
 * game root, and points both an asset loader and a local HTTP server at that folder. It then
 * attaches the JavaScript bridges, stacks the gamepad and the optional mod button over the page
 * and loads the game URL. Virtual key presses reach the page as synthetic DOM keyboard events, and
 * the mod bridge's open and close callback hides or restores the gamepad on the UI thread.
 * onDestroy stops the server, the image cache's executor and the WebView.
 */
package com.belnevio.rpgmaker;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewAssetLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.gamepad.AssetVault;
import app.gamepad.GamePathHandler;
import app.gamepad.EngineLog;
import app.gamepad.FloatingModButton;
import app.gamepad.GameHttpServer;
import app.gamepad.GameWebViewClient;
import app.gamepad.GamepadView;
import app.gamepad.ImageCache;
import app.gamepad.ModMenuBridge;
import app.gamepad.NwjsBridge;
import app.gamepad.Function2Reference;
import app.gamepad.ValueHolder;
import app.gamepad.WebChromeLogger;
import app.gamepad.WebResourceLoader;
import app.gamepad.WebViewTask;

/**
 * RPG Maker MV/MZ screen, started by GameLauncher.launchRpgMvGame. The game folder (or its www/)
 * is served to a WebView through WebViewAssetLoader at https://appassets.androidplatform.net/game/
 * and over HTTP on 127.0.0.1 by GameHttpServer; over it lie the virtual gamepad and the MOD badge.
 */
public final class RpgMakerGameActivity extends AppCompatActivity {
    /**
     * Same origin as both asset-loader handlers, so the page's relative URLs reach the /game/
     * handler and the injected scripts' root-relative URLs reach the other handler.
     */
    public static final String GAME_URL = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN + "/game/index.html";

    public WebView webView;
    public boolean modInjected;
    public String gameType = "mv";
    /**
     * Frame-rate cap from the launch extras; 0 when the extra is absent.
     */
    public int fpsLimit;
    public boolean modMenuEnabled;
    /**
     * Both default to whether the app is debuggable, computed on first access and then cached.
     */
    public final kotlin.Lazy logResourceErrors = kotlin.LazyKt.lazy(this::isDebuggable);
    public final kotlin.Lazy consoleLogEnabled = kotlin.LazyKt.lazy(this::isDebuggable);
    public WebViewAssetLoader assetLoader;
    public GameHttpServer httpServer;
    public ImageCache imageCache;
    public GamepadView gamepadView;
    public FloatingModButton modButton;
    /**
     * Launch preference; the gamepad is shown only while this is true and the mod menu is closed.
     */
    public boolean showGamepad;
    public boolean modMenuOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String gamePath = getIntent().getStringExtra("gamePath");
        // A blank or absent path ends the activity before any of the fields below are set, which
        // is why onDestroy checks each of them for null.
        if (gamePath == null || gamePath.trim().isEmpty()) {
            Toast.makeText(this, "gamePath missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String type = getIntent().getStringExtra("gameType");
        // Any non-null type is passed on unchanged to the loader and the server; only null falls
        // back to "mv".
        gameType = type != null ? type : "mv";
        fpsLimit = getIntent().getIntExtra("fpsLimit", 0);
        modMenuEnabled = getIntent().getBooleanExtra("showModMenu", true);
        showGamepad = getIntent().getBooleanExtra("showVirtualGamepad", true);

        // Uses internal storage when getExternalFilesDir returns null.
        File logDir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "logs");
        logDir.mkdirs();
        EngineLog.logFile = new File(logDir, "nimbo_engine.log");

        setRequestedOrientation(orientationFor(getIntent().getStringExtra("orientation")));
        if (getIntent().getBooleanExtra("keepScreen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        File gameDir = new File(gamePath);
        File root = new File(gameDir, "www/index.html").isFile() ? new File(gameDir, "www") : gameDir;
        EngineLog.INSTANCE.logInfo("启动 " + gameType + ": " + root.getAbsolutePath());

        imageCache = new ImageCache(root, this);
        // Filled before NwjsBridge is constructed, so the bridge reaches the same image cache that
        // the resource loader uses.
        ValueHolder prefetcher = new ValueHolder();
        prefetcher.value = imageCache;
        WebResourceLoader loader = new WebResourceLoader(root, this, gameType);
        loader.imageCache = imageCache;
        // Two prefixes share one loader: kind 1 serves the injected mod scripts and kind 0 serves
        // the game files under /game/.
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/__belnevio__/", new GamePathHandler(loader, 1))
                .addPathHandler("/game/", new GamePathHandler(loader, 0))
                .build();

        httpServer = new GameHttpServer(root, this, gameType);
        // A failure to start the server is only logged; the page still loads through the asset
        // loader, which needs no socket.
        try {
            httpServer.start();
            String message = "GameHttpServer on http://127.0.0.1:" + httpServer.getListeningPort() + "/";
            Log.i("RpgMakerMV", message);
            EngineLog.INSTANCE.writeLine("I", "RpgMakerMV", message);
        } catch (IOException e) {
            EngineLog.INSTANCE.logError("RpgMakerMV", "GameHttpServer failed to start", e);
        }

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // File access stays off because the game files are served through the asset loader's https
        // origin.
        settings.setAllowFileAccess(false);
        // Without this, the https page would be blocked from plain-http requests such as those to
        // the server on 127.0.0.1.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebViewClient(new GameWebViewClient(this, 0));
        webView.setWebChromeClient(new WebChromeLogger(this, 0));
        webView.addJavascriptInterface(new NwjsBridge(this, root.getAbsolutePath(), root.getAbsolutePath(), prefetcher), "NWJSApi");
        // JavaScript interface methods are called on a WebView background thread, hence the switch
        // to the UI thread before the gamepad view is touched.
        webView.addJavascriptInterface(new ModMenuBridge(this, open -> runOnUiThread(() -> setOpenState(open))), "BelnevioModBridge");

        FrameLayout content = new FrameLayout(this);
        content.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        // The reference wraps onVirtualKey(int, boolean), so gamepad events arrive as a keyCode
        // and a pressed flag.
        gamepadView = new GamepadView(this, new Function2Reference(2, this, RpgMakerGameActivity.class, "onVirtualKey", "onVirtualKey(IZ)V", 0, 0, 0));
        gamepadView.setSuppressed(!showGamepad);
        // Added after the WebView, so it draws on top of it; -1 is MATCH_PARENT for both
        // dimensions.
        content.addView(gamepadView, new FrameLayout.LayoutParams(-1, -1));
        // modButton stays null when the menu is disabled.
        if (modMenuEnabled) {
            modButton = new FloatingModButton(this, new WebViewTask(0, this, RpgMakerGameActivity.class, "toggleModMenu", "toggleModMenu()V", 0, 0, 0));
            content.addView(modButton, new FrameLayout.LayoutParams(-1, -1));
        }
        setContentView(content);
        applyFullscreenFlags(true);
        // Loading starts last, after the bridges are registered, because interfaces added to a
        // WebView take effect only on the next page load.
        webView.loadUrl(GAME_URL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars can come back while focus is elsewhere, so fullscreen is applied again
        // whenever focus returns.
        if (hasFocus) {
            applyFullscreenFlags(true);
        }
    }

    @Override
    protected void onDestroy() {
        if (httpServer != null) {
            httpServer.stop();
        }
        if (imageCache != null) {
            // shutdownNow drops queued decode tasks and interrupts the running ones.
            imageCache.executor.shutdownNow();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Hides the system bars (and lays out under a cutout) or shows them again. */
    public final void applyFullscreenFlags(boolean fullscreen) {
        Window window = getWindow();
        // The cutout mode exists from API 28 on; short edges lets the game draw into a notch in
        // fullscreen.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = fullscreen ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(params);
        }
        // From API 30 on, the insets controller replaces the deprecated system UI flags of the
        // else branch; a swipe from an edge shows the bars briefly.
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(!fullscreen);
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                if (fullscreen) {
                    controller.hide(WindowInsets.Type.systemBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    controller.show(WindowInsets.Type.systemBars());
                }
            }
        } else {
            // Immersive sticky plus the layout flags keep the content laid out as if the bars were
            // hidden; 0 clears every flag.
            window.getDecorView().setSystemUiVisibility(fullscreen ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0);
        }
    }

    /** A virtual key press or release, as the DOM keyCode the game's Input reads from document key events. */
    public final void onVirtualKey(int keyCode, boolean down) {
        String message = "virtual key " + keyCode + (down ? " down" : " up");
        Log.d("RpgMakerMV", message);
        EngineLog.INSTANCE.writeLine("D", "RpgMakerMV", message);
        if (webView != null) {
            // KeyboardEvent's keyCode and which are read-only, and its constructor options do not
            // set them, so getters are defined on the event itself. Example: keyCode 13 with down
            // true dispatches a keydown whose keyCode and which both read 13.
            webView.evaluateJavascript("(function(){var e=new KeyboardEvent('" + (down ? "keydown" : "keyup")
                    + "',{bubbles:true,cancelable:true});"
                    + "Object.defineProperty(e,'keyCode',{get:function(){return " + keyCode + ";}});"
                    + "Object.defineProperty(e,'which',{get:function(){return " + keyCode + ";}});"
                    + "document.dispatchEvent(e);})();", null);
        }
    }

    /** Loads the mod menu's core and UI scripts into the page once; force loads them even with the menu off in the settings. */
    public final void injectMod(boolean force) {
        // force bypasses only the settings flag; without a WebView nothing is injected.
        if (webView == null || !force && !modMenuEnabled) {
            return;
        }
        // The window flag turns a second call on the same page into a no-op, and a page reload
        // clears it. The UI script loads only from the core's onload, so the core has run before
        // the UI script does.
        webView.evaluateJavascript("(function(){if(window.__BELNEVIO_MOD_BOOT__)return;window.__BELNEVIO_MOD_BOOT__=true;"
                + "function load(src,cb){var s=document.createElement('script');s.src=src;s.onload=function(){if(cb)cb();};"
                + "(document.head||document.documentElement).appendChild(s);}"
                + "load('/__belnevio__/mod/belnevio-mod-core.js',function(){load('/__belnevio__/mod/belnevio-mod-ui.js');});})();", null);
        modInjected = true;
        EngineLog.INSTANCE.logInfo("注入 MOD 菜单 gameType=" + gameType);
    }

    /** The packaged FPS limiter, with its __FPS_LIMIT__ placeholder; empty when it can't be loaded. */
    public final String fpsLimiterScript() {
        byte[] script = AssetVault.instance.loadFpsLimiter(this);
        // A null from the vault becomes an empty string, so callers can test isEmpty instead of
        // null.
        return script != null ? new String(script, StandardCharsets.UTF_8) : "";
    }

    /** The mod menu opened or closed: the gamepad steps aside while it is open. */
    public final void setOpenState(boolean open) {
        modMenuOpen = open;
        if (gamepadView != null) {
            // Stays suppressed while the menu is open; on closing, it returns only if the launch
            // asked for the gamepad. Example: open false with showGamepad true unsuppresses it.
            gamepadView.setSuppressed(open || !showGamepad);
        }
        EngineLog.INSTANCE.logInfo("MOD menu " + (open ? "open" : "closed"));
    }

    /**
     * Maps the orientation extra to an ActivityInfo constant; null or any unlisted value, such as
     * "reverseLandscape", gives sensor landscape.
     */
    public static int orientationFor(String orientation) {
        if (orientation == null) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        switch (orientation) {
            case "landscape":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case "portrait":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case "sensorPortrait":
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            case "fullSensor":
                return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
    }

    private Boolean isDebuggable() {
        // Boxed Boolean because it backs the two lazies; FLAG_DEBUGGABLE reflects the manifest's
        // debuggable attribute.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
