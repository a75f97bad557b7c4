/*
 * Runs the engine for one game directory inside an SDL activity. onCreate reads the directory from
 * the intent into activeGamePath, builds engine arguments from intent extras or GameConfig, and
 * makes sure a default.ttf exists. It then loads the native libraries, starts SDL, registers
 * native callbacks and goes fullscreen. getFD and mkdir take UTF-8 paths as bytes, confine them to
 * activeGamePath through resolveGameFile, and answer -1 on failure, including before onCreate sets
 * a path. The static nativesLoaded flag is shared by all instances.
 */
package com.belnevio.onscripter;

import app.downloader.Concat;

import display.WindowParams;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import insets.InsetsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.util.Strings;

import app.enginelog.EngineFileLog;

import ons.GameConfig;

import helpers.ActivityHelper;

import org.libsdl.app.SDLActivity;

public class ONScripterActivity extends ONScripter {
    public static final String EXTRA_ARGS = "gameArgs";
    public static final String EXTRA_GAME_PATH = "gamePath";
    private static final String TAG = "ExampleONS";
    /**
     * Set only after every library has loaded; a failing load throws first and leaves it false, so
     * a later call retries the whole list.
     */
    private static volatile boolean nativesLoaded = false;
    private String activeGamePath = "";
    private boolean ignoreCutout = true;
    private ArrayList<String> onsArgs = new ArrayList<>();

    private static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[65536];
            while (true) {
                int n = in.read(buf);
                // read returns -1 at end of file, the check also stops on 0, and
                // try-with-resources closes both files.
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
            }
        }
    }

    private static String decodePath(byte[] raw) {
        // Bytes are decoded as UTF-8, and backslashes become slashes so they act as separators.
        return new String(raw, StandardCharsets.UTF_8).replace('\\', '/');
    }

    private void ensureDefaultFont(File gameDir) {
        File dst = new File(gameDir, "default.ttf");
        // A non-empty default.ttf is kept and an empty one is replaced; candidates follow in
        // order, game directory first, then system fonts.
        if (dst.isFile() && dst.length() > 0) {
            return;
        }
        String[] candidates = {gameDir.getAbsolutePath() + "/DroidSansFallback.ttf", gameDir.getAbsolutePath() + "/SourceHanSansTC-VF.ttf", gameDir.getAbsolutePath() + "/LXGWMarkerGothic-Regular.ttf", "/system/fonts/NotoSansCJK-Regular.ttc", "/system/fonts/NotoSansSC-Regular.otf", "/system/fonts/DroidSansFallback.ttf"};
        for (String candidate : candidates) {
            File src = new File(candidate);
            if (src.isFile() && src.length() != 0) {
                try {
                    copyFile(src, dst);
                    EngineFileLog.writeInfo(TAG, "installed default.ttf from " + candidate);
                    return;
                } catch (Throwable e) {
                    // A failed copy is logged and the next candidate is tried; if none works,
                    // startup continues after logging the error.
                    EngineFileLog.warn(TAG, "copy font failed: " + candidate + " " + e.getMessage());
                }
            }
        }
        EngineFileLog.error(TAG, "no CJK font found; game may fail without default.ttf");
    }

    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            // Whitespace-only strings count as empty, but the chosen value is returned untrimmed.
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }

    // Keeps the screen on, hides the system bars and locks landscape orientation.
    private void fullscreen() {
        if (this.ignoreCutout && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            WindowParams.applyCutoutMode(lp);
            getWindow().setAttributes(lp);
        }
        getWindow().addFlags(128);
        // API 30 and newer hide the bars through WindowInsetsController, and older versions use
        // window flags and decor view visibility bits.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                InsetsHelper.setTransientBarsBehavior(controller);
            }
        } else {
            getWindow().addFlags(1024);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(5894);
        }
        setRequestedOrientation(6);
    }

    private void loadEngineNatives() {
        if (nativesLoaded) {
            return;
        }
        File libDir = new File(getApplicationInfo().nativeLibraryDir);
        String[] libs = {"ons_SDL2", "ons_SDL2_image", "ons_SDL2_mixer", "ons_SDL2_ttf", "ons_lua", "ons_jpeg", "ons_bz2", "onsyuri"};
        // Loaded in list order, so each library is in memory before those listed after it.
        for (String name : libs) {
            loadOneNative(name, libDir);
        }
        nativesLoaded = true;
    }

    private static void loadOneNative(String name, File libDir) {
        File f = new File(libDir, Concat.concat("lib", name, ".so"));
        // A copy in the app's native library directory is loaded by absolute path, and otherwise
        // the system loader finds it by name.
        if (f.isFile()) {
            System.load(f.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }

    private File resolveGameFile(String pathFromC) {
        if (pathFromC == null || pathFromC.isEmpty()) {
            return null;
        }
        String p = pathFromC.replace('\\', '/').trim();
        if (p.startsWith("file://")) {
            p = p.substring(7);
        }
        File base = new File(this.activeGamePath);
        File direct = new File(p);
        File target = direct.isAbsolute() ? direct : new File(base, p);
        try {
            String basePath = base.getCanonicalPath();
            // Both paths are canonicalized, resolving .. and symbolic links, before the
            // containment check. Example: with base /data/game, ../other/x becomes /data/other/x,
            // fails the check and yields null.
            String targetPath = target.getCanonicalPath();
            // Comparing against base plus a separator keeps a sibling such as /data/game2 from
            // matching /data/game.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
                return target;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    // The back key is forwarded to the engine as an Escape press.
    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev == null || ev.getKeyCode() != 4) {
            return super.dispatchKeyEvent(ev);
        }
        // Escape is sent on only one action of the back key, so a press and release give one
        // Escape. Returning true for every back event keeps the default back handling from
        // running.
        if (ev.getAction() == 1) {
            try {
                SDLActivity.onNativeKeyDown(111);
                SDLActivity.onNativeKeyUp(111);
            } catch (Throwable t) {
                EngineFileLog.warn(TAG, "send ESC failed: " + t.getMessage());
                // If the engine cannot take the key, the activity closes instead.
                finish();
            }
        }
        return true;
    }

    @Override
    public String[] getArguments() {
        return this.onsArgs.toArray(new String[0]);
    }

    public int getFD(byte[] path, int createFile) {
        if (path == null || this.activeGamePath == null || this.activeGamePath.isEmpty()) {
            return -1;
        }
        try {
            // The descriptor is detached from its ParcelFileDescriptor, so the caller owns it and
            // must close it.
            String rel = decodePath(path);
            File f = resolveGameFile(rel);
            if (f == null) {
                return -1;
            }
            // A nonzero createFile creates missing parent directories first, and if that fails,
            // the error surfaces from open.
            if (createFile != 0) {
                File parent = f.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // read-write, create, truncate
                return ParcelFileDescriptor.open(f, 1006632960).detachFd();
            }
            // read-only
            return ParcelFileDescriptor.open(f, 268435456).detachFd();
        } catch (Throwable t) {
            String msg = t.getMessage();
            // Missing files return -1 without a log entry, keeping lookups of absent files out of
            // the log; other failures are logged with path and mode.
            if (msg != null && (msg.contains("ENOENT") || msg.contains("No such file"))) {
                return -1;
            }
            EngineFileLog.warn(TAG, "getFD failed path=" + decodePath(path) + " mode=" + createFile + " err=" + msg);
            return -1;
        }
    }

    @Override
    public String[] getLibraries() {
        return new String[]{"ons_SDL2", "ons_SDL2_image", "ons_SDL2_mixer", "ons_SDL2_ttf", "onsyuri"};
    }

    @Override
    public void loadLibraries() {
        if (nativesLoaded) {
            return;
        }
        loadEngineNatives();
    }

    public int mkdir(byte[] path) {
        if (path == null || this.activeGamePath == null || this.activeGamePath.isEmpty()) {
            return -1;
        }
        try {
            File f = resolveGameFile(decodePath(path));
            if (f == null) {
                return -1;
            }
            // Any existing entry at the path, file or directory, counts as success.
            if (f.exists() || f.mkdirs()) {
                return 0;
            }
            return -1;
        } catch (Throwable t) {
            EngineFileLog.warn(TAG, "mkdir failed: " + t.getMessage());
            return -1;
        }
    }

    @Override // org.libsdl.app.SDLActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        File gameDir;
        ActivityHelper.prepareLaunch(this, "ons", false);
        Intent intent = getIntent();
        // Extras are tried in the order gamePath, path, rootUri, and the first non-blank one wins.
        String path = firstNonEmpty(intent.getStringExtra(EXTRA_GAME_PATH), intent.getStringExtra("path"), intent.getStringExtra("rootUri"));
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        // Without a path the activity finishes before super.onCreate or any native loading.
        if (path == null || path.trim().isEmpty()) {
            EngineFileLog.error(TAG, "missing gamePath");
            finish();
            return;
        }
        this.activeGamePath = path.trim();
        // Drops one trailing slash per pass while more than one character remains, so
        // /sdcard/game// becomes /sdcard/game and / alone is kept.
        while (this.activeGamePath.endsWith("/") && this.activeGamePath.length() > 1) {
            this.activeGamePath = Strings.dropLast(1, 0, this.activeGamePath);
        }
        GameConfig cfg = GameConfig.load(this, this.activeGamePath);
        ArrayList<String> extraArgs = intent.getStringArrayListExtra(EXTRA_ARGS);
        // A non-empty argument list in the intent replaces the config-built arguments entirely.
        if (extraArgs != null && !extraArgs.isEmpty()) {
            this.onsArgs = new ArrayList<>(extraArgs);
        } else {
            this.onsArgs = cfg.buildArgs(this, this.activeGamePath);
        }
        // The intent extra overrides the config value only when present.
        this.ignoreCutout = intent.hasExtra("ignoreCutout") ? intent.getBooleanExtra("ignoreCutout", cfg.ignoreCutout) : cfg.ignoreCutout;
        gameDir = new File(this.activeGamePath);
        EngineFileLog.recordSessionStart("ons", this.activeGamePath);
        EngineFileLog.writeInfo(TAG, "onCreate path=" + this.activeGamePath + " exists=" + gameDir.isDirectory() + " args=" + this.onsArgs);
        ensureDefaultFont(gameDir);
        try {
            loadEngineNatives();
            try {
                // Set after the natives load, since nativeSetenv is itself native, and before
                // super.onCreate; a failure here is only logged.
                SDLActivity.nativeSetenv("SDL_AUDIODRIVER", "opensles");
            } catch (Throwable t) {
                EngineFileLog.warn(TAG, "nativeSetenv SDL_AUDIODRIVER failed: " + t.getMessage());
            }
            super.onCreate(savedInstanceState);
        } catch (Throwable t3) {
            // Any failure while loading natives or running super.onCreate is recorded as a crash
            // and rethrown.
            EngineFileLog.recordCrash("ons", t3);
            EngineFileLog.errorWithTrace(TAG, "super.onCreate crashed", t3);
            throw t3;
        }
        try {
            // Runs after super.onCreate, and its failure is logged without stopping startup.
            nativeInitJavaCallbacks();
        } catch (Throwable t2) {
            EngineFileLog.errorWithTrace(TAG, "nativeInitJavaCallbacks failed", t2);
        }
        // Applied last here, and reapplied in onResume and whenever focus returns.
        fullscreen();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // Records a clean session end before the base class tears down.
        EngineFileLog.recordSessionOk("ons");
        super.onDestroy();
    }

    @Override // org.libsdl.app.SDLActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        fullscreen();
    }

    @Override // android.app.Activity
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fullscreen();
        }
    }

    public void playVideo(byte[] path) {
        if (path == null) {
            return;
        }
        EngineFileLog.writeInfo(TAG, "playVideo requested path=" + decodePath(path) + " (not implemented; skipped)");
    }
}
