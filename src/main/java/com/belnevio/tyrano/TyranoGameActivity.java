package com.belnevio.tyrano;

import app.downloader.TransformFunction;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import dialog.DialogBuilder;

import collect.ByteArrays;
import kotlin.collections.CollectionsKt;

import compat.AlertParams;
import androidx.appcompat.app.AppCompatActivity;

import insets.InsetsHelper;

import overlay.OverlayAttacher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import listeners.ExitClickListener;

import app.enginelog.EngineFileLog;
import app.enginelog.EngineLogOverlay;

import websettings.WebSettingsHelper;

import helpers.ActivityHelper;

import org.json.JSONException;
import org.json.JSONObject;

import localserver.LocalHttpServer;
import localserver.LocalWebViewClient;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import kotlin.io.FilesKt;

/**
 * TyRano Script 引擎实现。
 *
 * <p>TyRano 是 HTML5 游戏引擎，path 下有:
 * <ul>
 *   <li>index.html（明文，先用这个）;或者</li>
 *   <li>app.asar（electron 打包）</li>
 * </ul>
 *
 * <p>启动流程:
 * <ol>
 *   <li>路径探测 {@link #resolvePlayRoot}</li>
 *   <li>{@link LocalHttpServer} 在 127.0.0.1 上 serve 整个 webRoot</li>
 *   <li>{@link WebView} load {@code http://127.0.0.1:<port>/index.html}</li>
 *   <li>Back 键优先 webView.canGoBack()，否则退出确认</li>
 * </ol>
 */
public final class TyranoGameActivity extends AppCompatActivity {

    /**
     * Passed to LocalWebViewClient in createWebView, which is its only use in this class.
     */
    public static final int ZERO_VALUE = 0;

    /** 游戏目录（intent 里的 gamePath） */
    public String gamePath = "";

    /**
     * Both are created in onCreate and released and nulled in onDestroy; they stay null when setup
     * stops early.
     */
    public WebView webView;
    public LocalHttpServer localServer;

    /**
     * Attached only for debuggable builds; it stays null when the build is not debuggable or
     * attaching throws.
     */
    public EngineLogOverlay overlay;

    /**
     * Set only by the catch in onCreate and read by onDestroy.
     */
    private boolean crashed;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareLaunch(this, "tyrano", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String stringExtra;
        // A null intent, a missing extra and a blank value all end up as the empty string, which
        // the check below rejects; surrounding whitespace is trimmed, so " /sdcard/game " becomes
        // "/sdcard/game".
        gamePath = (intent == null || (stringExtra = intent.getStringExtra("gamePath")) == null) ? null : StringsKt.trim(stringExtra).toString();
        if (gamePath == null) {
            gamePath = "";
        }
        if (gamePath.length() == 0) {
            EngineFileLog.error("TyranoGame", "missing gamePath");
            try {
                // Duration 1 is LENGTH_LONG; the toast is best effort, and finish() runs even if
                // showing it throws.
                Toast.makeText(this, "Tyrano 启动失败：未提供游戏路径", 1).show();
            } catch (Exception unused) {
            }
            finish();
            return;
        }
        // The session start is recorded only after the empty-path exit above.
        EngineFileLog.recordSessionStart("tyrano", this.gamePath);
        // 128 is FLAG_KEEP_SCREEN_ON, and orientation 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        getWindow().addFlags(128);
        setRequestedOrientation(6);
        try {
            File gameRoot = new File(gamePath);
            // This call may extract an archive and can throw; such an exception reaches the catch
            // below, which records a crash.
            File playRoot = resolvePlayRoot(gameRoot);
            if (playRoot == null) {
                EngineFileLog.error("TyranoGame", "resolvePlayRoot failed for " + gamePath);
                try {
                    Toast.makeText(this, "Tyrano 启动失败：找不到 index.html / app.asar", 1).show();
                } catch (Exception unused2) {
                }
                finish();
                return;
            }
            EngineFileLog.info("TyranoGame", "playRoot=" + playRoot.getAbsolutePath());
            // The server is started before the port is read because the port comes from its bound
            // socket; it goes into the field at once, so onDestroy stops it even if a later step
            // throws.
            LocalHttpServer server = new LocalHttpServer(playRoot);
            server.start();
            this.localServer = server;
            // When serverSocket is null the port is -1, and that value is logged and built into
            // the URL below.
            int port = server.serverSocket == null ? -1 : server.serverSocket.getLocalPort();
            EngineFileLog.writeInfo("TyranoGame", "Serving " + playRoot.getAbsolutePath() + " on 127.0.0.1:" + port);
            WebView newWebView = createWebView();
            this.webView = newWebView;
            FrameLayout container = new FrameLayout(this);
            container.addView(newWebView, new FrameLayout.LayoutParams(-1, -1));
            setContentView(container);
            // API 30 and up hides the status and navigation bars through WindowInsetsController;
            // older versions use the legacy system-UI visibility flags on the decor view.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController ctrl = getWindow().getInsetsController();
                if (ctrl != null) {
                    ctrl.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    InsetsHelper.setTransientBarsBehavior(ctrl);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
            // Flag bit 2 is FLAG_DEBUGGABLE, so the log overlay appears only in debuggable builds,
            // and a failure to attach it is logged without stopping the launch.
            if ((getApplicationInfo().flags & 2) != 0) {
                try {
                    this.overlay = OverlayAttacher.attach(this);
                } catch (Throwable t) {
                    EngineFileLog.warn("TyranoGame", "overlay attach failed: " + t.getMessage());
                }
            }
            // Loading starts only after the content view and overlay are in place, and the page
            // comes from the local server over HTTP rather than as a file URL.
            newWebView.loadUrl("http://127.0.0.1:" + port + "/index.html");
            EngineFileLog.info("TyranoGame", "index.html loading");
        } catch (Exception e) {
            // Setting crashed stops onDestroy from recording this session as ok.
            EngineFileLog.recordCrash("tyrano", e);
            crashed = true;
            EngineFileLog.errorWithTrace("TyranoGame", "onCreate failed", e);
            try {
                Toast.makeText(this, "Tyrano 启动崩溃：" + e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception unused3) {
            }
            finish();
        }

    }

    /**
     * Returns a WebView with JavaScript and DOM storage on, media allowed to play without a user
     * gesture, mixed content mode 0 (MIXED_CONTENT_ALWAYS_ALLOW), cache mode -1 (LOAD_DEFAULT) and
     * zoom controls off.
     */
    public final WebView createWebView() {
        WebView wv = new WebView(this);
        // -16777216 is 0xFF000000, opaque black, which shows until the page paints.
        wv.setBackgroundColor(-16777216);
        WebSettings s = wv.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setMixedContentMode(0);
        s.setCacheMode(-1);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        // The extra platform settings are applied only on API 26 and later.
        if (Build.VERSION.SDK_INT >= 26) WebSettingsHelper.applyPlatformSettings(s);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new LocalWebViewClient(ZERO_VALUE));
        return wv;
    }

    /**
     * 探测 Tyrano 游戏的 play 根目录。
     *
     * <ol>
     *   <li>{@code <gameRoot>/index.html} 存在 → 直接返回 gameRoot</li>
     *   <li>{@code <gameRoot>/app.asar} 或 {@code <gameRoot>/resources/app.asar} →
     *       解压到 {@code cacheDir/tyrano/<hash>/}，返回该解压根</li>
     *   <li>都没有且 {@code <gameRoot>/resources/app/} 里有 index.html（已解包）→ 返回之</li>
     *   <li>兜底 null</li>
     * </ol>
     */
    @org.jetbrains.annotations.Nullable
    public final java.io.File resolvePlayRoot(@org.jetbrains.annotations.NotNull java.io.File gameRoot) throws IOException, NoSuchAlgorithmException, JSONException {
        // 1. 直接 index.html
        java.io.File idx = new java.io.File(gameRoot, "index.html");
        // A plain index.html wins over any archive, so an unpacked game is served in place with no
        // extraction.
        if (idx.isFile()) return gameRoot;
        java.io.File asarFile = null;
        // Candidates are tried in this order and the first regular file is used, so a root-level
        // app.asar takes precedence over resources/app.asar.
        String[] asarCandidates = new String[]{"app.asar", "resources/app.asar"};
        for (String rel : CollectionsKt.listOf(asarCandidates)) {
            java.io.File cand = new java.io.File(gameRoot, rel);
            if (cand.isFile()) {
                asarFile = cand;
                break;
            }
        }

        if (asarFile != null) {
            // 2. 按文件路径 + size 的 SHA-1 作为缓存目录
            String key = asarFile.getAbsolutePath() + ":" + asarFile.length();
            // The key changes only when the archive's absolute path or byte length changes; for
            // example "/sdcard/g/app.asar:1048576" is hashed with SHA-1, and the first 16
            // characters of the joined digest name the cache folder.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(key.getBytes(Charsets.UTF_8));
            String hash = StringsKt.take(ByteArrays.joinToString(digest, "", new TransformFunction(23), 30), 16);
            java.io.File cacheOut = new java.io.File(getCacheDir(), "tyrano/" + hash);
            EngineFileLog.info("TyranoGame", "extract asar=" + asarFile.getAbsolutePath() + " -> " + cacheOut);
            // The flag is written only after a full extraction, so a folder left by an interrupted
            // run lacks it and is wiped and rebuilt below.
            java.io.File doneFlag = new java.io.File(cacheOut, ".belnevio_asar_ok");
            // 如果 doneFlag 存在且 index.html 也在，就直接用 cache
            if (doneFlag.isFile() && new java.io.File(cacheOut, "index.html").isFile()) {
                return cacheOut;
            }
            // Clearing old output keeps stale files from an earlier extraction from mixing with
            // the new ones.
            if (cacheOut.exists()) {
                FilesKt.deleteRecursively(cacheOut);
            }
            cacheOut.mkdirs();
            // try-with-resources closes the archive even when parsing or extraction throws; such
            // an exception writes no done flag and propagates up to onCreate.
            try (RandomAccessFile raf = new RandomAccessFile(asarFile, "r")) {
                byte[] prefix = new byte[8];
                raf.readFully(prefix);
                ByteOrder order = ByteOrder.LITTLE_ENDIAN;
                // Both leading words are read as little-endian ints; each must be positive, and
                // the second must be at most 67108864 bytes (64 MiB), otherwise extraction stops
                // with IllegalArgumentException.
                int firstSize = ByteBuffer.wrap(prefix, 0, 4).order(order).getInt();
                int headerSize = ByteBuffer.wrap(prefix, 4, 4).order(order).getInt();
                if (firstSize <= 0 || headerSize <= 0 || headerSize > 67108864) {
                    throw new IllegalArgumentException("Invalid ASAR header sizes");
                }
                byte[] headerBuffer = new byte[headerSize];
                // After the rewind, the three readInt calls take the first value (discarded), then
                // pickleSize, then jsonSize.
                raf.seek(0L);
                ActivityHelper.readInt(raf);
                int pickleSize = ActivityHelper.readInt(raf);
                int jsonSize = ActivityHelper.readInt(raf);
                long jsonOffset;
                // When the pickle is 4 bytes longer than its payload, the payload is a string whose
                // 4-byte length comes first, so the JSON starts at byte 16.
                if (jsonSize > 0 && jsonSize < asarFile.length() && pickleSize == jsonSize + 4) {
                    // For example, pickleSize 1000 and jsonSize 996 match this case, so the JSON
                    // is read from byte 16 for 992 bytes, and the position after it is 16 + 992 =
                    // 1008.
                    jsonOffset = 16L;
                    jsonSize -= 4;
                } else {
                    // Otherwise the JSON starts at byte 8 and is pickleSize bytes long when that
                    // lies inside the file, else headerSize bytes from the prefix.
                    if (pickleSize > 0 && pickleSize < asarFile.length()) {
                        jsonSize = pickleSize;
                    } else {
                        jsonSize = headerSize;
                    }
                    jsonOffset = 8L;
                }
                raf.seek(jsonOffset);
                byte[] jsonBytes = new byte[jsonSize];
                raf.readFully(jsonBytes);
                String rawJson = new String(jsonBytes, Charsets.UTF_8);
                // 去掉两端的空白和 NUL 填充
                int start = 0;
                int end = rawJson.length() - 1;
                // Every character up to and including the space (U+0020) is stripped from both
                // ends, which covers NUL and the control characters; an all-padding buffer leaves
                // an empty string, and JSONObject rejects that with JSONException.
                while (start <= end) {
                    char c = rawJson.charAt(start);
                    if (c > ' ' && c != '\0') break;
                    start++;
                }
                while (end >= start) {
                    char c = rawJson.charAt(end);
                    if (c > ' ' && c != '\0') break;
                    end--;
                }
                String headerJson = rawJson.substring(start, end + 1);
                // Only the top-level files node is used, and a header without it stops extraction.
                JSONObject files = new JSONObject(headerJson).optJSONObject("files");
                if (files == null) {
                    throw new IllegalArgumentException("ASAR missing files node");
                }
                // jsonOffset + jsonSize is handed over as the position where the JSON header ends.
                ActivityHelper.extractEntries(raf, files, cacheOut, jsonOffset + jsonSize);
                Log.i("AsarExtractor", "Extracted ASAR " + asarFile.getName() + " -> " + cacheOut.getAbsolutePath());
            }
            // The flag holds the archive length, but the cache check above only tests that the
            // flag exists.
            FilesKt.writeText(doneFlag, String.valueOf(asarFile.length()), Charsets.UTF_8);
            return cacheOut;
        }

        // 3. 有些游戏把 index.html 放在 resources/app 里（未 asar）
        java.io.File inner = new java.io.File(gameRoot, "resources/app");
        // This is reached only when no archive exists; an unpacked resources/app that contains
        // index.html is served in place.
        if (new java.io.File(inner, "index.html").isFile()) return inner;

        // A null result makes onCreate show an error toast and finish.
        return null;
    }

    @Override
    public final void onBackPressed() {
        WebView wv = webView;
        // WebView history comes first, so a back press inside the game steps back a page instead
        // of offering to quit.
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
            return;
        }
        // Only the positive button gets a listener; the cancel button has none assigned.
        DialogBuilder builder = new DialogBuilder(this);
        AlertParams params = (AlertParams) builder.params;
        params.title = "退出游戏";
        params.message = "确定要退出 Tyrano 游戏吗？";
        ExitClickListener exitListener = new ExitClickListener(this, 2);
        params.positiveButtonText = "退出";
        params.positiveButtonListener = exitListener;
        params.negativeButtonText = "取消";
        builder.create().show();
    }

    @Override
    public final void onDestroy() {
        // The session is marked ok on every destroy but one that follows a recorded crash.
        if (!crashed) EngineFileLog.recordSessionOk("tyrano");
        try {
            // Cleanup runs in order: the overlay held here, then any overlay still held by the
            // static EngineLogOverlay.overlayRef, then the WebView, then the server. An exception
            // at any step is logged and skips the rest, but super.onDestroy still runs.
            EngineLogOverlay ov = overlay;
            if (ov != null) ov.dismiss();
            overlay = null;
            Reference ref = EngineLogOverlay.overlayRef;
            if (ref != null) {
                EngineLogOverlay staticOv = (EngineLogOverlay) ref.get();
                if (staticOv != null) staticOv.dismiss();
            }
            EngineLogOverlay.overlayRef = null;
            WebView wv = webView;
            if (wv != null) {
                // Loading is halted before destroy so no page load is in flight when the WebView
                // is released.
                wv.stopLoading();
                wv.destroy();
            }
            webView = null;
            LocalHttpServer s = localServer;
            if (s != null) s.stop();
            localServer = null;
        } catch (Exception e) {
            EngineFileLog.warn("TyranoGame", "cleanup failed: " + e.getMessage());
        }
        super.onDestroy();
    }
}
