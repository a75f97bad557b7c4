/*
 * Runs the native Artemis engine on a game directory named in the launch intent, and retries with
 * alternative native libraries when the engine quits during startup. onCreate records the path,
 * logs launch details and the [ANDROID] section of system.ini, and applies orientation and
 * keep-screen settings. Only then does it call super.onCreate and loadNativeLibrary, which
 * subclasses override to pick another library. Once a path is set, getExternalFilesDir answers
 * with that directory. In onDestroy, when the intent opts in and the activity lived at most three
 * seconds, it relaunches the next variant class with a bumped stage counter.
 */
package com.priratec;

import app.downloader.TransformFunction;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import kotlin.collections.ArraysKt;

import com.ies_net.artemis.ArtemisActivity;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.enginelog.EngineFileLog;

import artemis.ArtemisCompanion;

import text.CharSearch;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import kotlin.io.FilesKt;

import helpers.ActivityHelper;

public class ArtemisGameActivity extends ArtemisActivity {
    public static final String TAG = "ArtemisGameActivity";
    /**
     * This is the upper bound in milliseconds on run time for an exit to count as a startup
     * failure; exactly 3000 still counts.
     */
    private static final long EARLY_EXIT_WINDOW_MS = 3000L;
    public static final ArtemisCompanion Companion = new ArtemisCompanion();
    /**
     * Keeps each instance to a single library load, and flips only after loadNativeLibrary
     * returns.
     */
    private boolean nativeLibraryLoaded;
    /**
     * Uses elapsedRealtime, so wall-clock changes don't affect the early-exit check.
     */
    private long createdAtElapsed;
    /**
     * Set on a back press, so a deliberate exit is never retried.
     */
    private boolean userRequestedFinish;
    /**
     * Stays null when no path is given, and getExternalFilesDir then falls back to the platform
     * directory.
     */
    private File resolvedGameDir;
    /**
     * Keeps the session from being marked ok twice.
     */
    private boolean sessionMarkedOk;

    /**
     * The base class loads "artemis", and ArtemisGameActivityV2 and ArtemisGameActivityV3 override
     * this method; onCreate calls it after super.onCreate.
     */
    public void loadNativeLibrary() {
        System.loadLibrary("artemis");
    }

    /**
     * 启动约定：
     *   intent extra "path"（或 "gamePath"）       = 游戏数据目录绝对路径
     *   intent extra "engineVariant"              = 缺省为 auto
     *   intent extra "orientation"（int）         = 直接作为 requestedOrientation
     *   intent extra "orientationString"（str）   = "landscape" / "sensorLandscape" / "portrait" / "sensorPortrait" / "fullSensor"
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityHelper.prepareLaunch(getApplicationContext(), "artemis", false);
        createdAtElapsed = SystemClock.elapsedRealtime();
        // 在 super.onCreate 之前记下游戏目录，getExternalFilesDir 覆盖会指向它。
        String gamePath = getIntent() == null
                ? null
                : getIntent().getStringExtra("path");
        // A non-blank path wins; a blank or missing one falls back to gamePath, and with both
        // absent the path is empty.
        if (gamePath == null || StringsKt.isBlank(gamePath)) {
            gamePath = getIntent() == null
                    ? null
                    : getIntent().getStringExtra("gamePath");
        }
        if (gamePath == null) {
            gamePath = "";
        }
        // In this class engineVariant only labels the session record and the launch log, and it
        // defaults to auto.
        String engineVariant = getIntent() == null ? null : getIntent().getStringExtra("engineVariant");
        if (engineVariant == null) {
            engineVariant = "auto";
        }
        EngineFileLog.recordSessionStart("artemis",
                "variant=" + engineVariant + " activity=" + getClass().getSimpleName() + " path=" + gamePath);

        logLaunchDiagnostics(gamePath, engineVariant);
        if (gamePath.length() > 0) {
            // The path is kept even when it isn't a directory, because the check below only logs.
            resolvedGameDir = new File(gamePath);
            EngineFileLog.info(TAG, "externalDataPath -> " + resolvedGameDir.getAbsolutePath());
            if (!resolvedGameDir.isDirectory()) {
                EngineFileLog.error(TAG, "path is not a directory: " + gamePath);
            }
        } else {
            EngineFileLog.error(TAG, "missing path/gamePath");
        }
        // Orientation and keep-screen are applied before super.onCreate.
        applyOrientationFromIntent();
        applyKeepScreenFromIntent();
        dumpSystemIniAndroid(gamePath);
        try {
            // 先 super.onCreate，再 loadLibrary。
            super.onCreate(savedInstanceState);
            if (!nativeLibraryLoaded) {
                loadNativeLibrary();
                nativeLibraryLoaded = true;
            }
            EngineFileLog.info(TAG, "super.onCreate ok; loadLibrary=" + getClass().getSimpleName());
        } catch (Throwable t) {
            EngineFileLog.recordCrash("artemis", t);
            EngineFileLog.errorWithTrace(TAG, "onCreate/loadLibrary failed", t);
            // The throwable is rethrown after logging, so the launch still fails.
            throw t;
        }
    }

    private void logLaunchDiagnostics(String gamePath, String engineVariant) {
        String libName = "?";
        try {
            PackageManager pm = getPackageManager();
            // Reads the android.app.lib_name meta-data from this activity's manifest entry; any
            // lookup failure leaves "?".
            ActivityInfo ai = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            libName = meta != null ? meta.getString("android.app.lib_name", "?") : "?";
        } catch (Exception ignored) {
            // 保留 ?，诊断不允许影响真实启动。
        }
        boolean debuggableFlag = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        EngineFileLog.info(TAG, "launch activity=" + getClass().getSimpleName()
                + " variant=" + engineVariant
                + " lib=" + libName
                + " process=" + currentProcessName()
                + " abi=" + Arrays.toString(Build.SUPPORTED_ABIS)
                + " sdk=" + Build.VERSION.SDK_INT
                + " debuggable=" + debuggableFlag);
        EngineFileLog.info(TAG, "path=" + gamePath);
    }

    private String currentProcessName() {
        // API 28 and up has a public call; older versions reach ActivityThread.currentProcessName
        // by reflection, and a failure or a non-string result gives "?".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object name = activityThread.getDeclaredMethod("currentProcessName").invoke(null);
            return name instanceof String ? (String) name : "?";
        } catch (Exception ignored) {
            return "?";
        }
    }

    private void applyOrientationFromIntent() {
        int orientation = getIntent() == null
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Any non-negative int extra is used as given, e.g. 1 (SCREEN_ORIENTATION_PORTRAIT); the
        // default -1 (unspecified) or any negative value falls through to the string extra.
        if (orientation >= 0) {
            setRequestedOrientation(orientation);
            return;
        }
        // A null intent or a missing string gives sensorLandscape, and so does any unknown string
        // such as "Landscape", since the switch is case-sensitive.
        String mode = getIntent() == null ? "sensorLandscape" : getIntent().getStringExtra("orientationString");
        if (mode == null) {
            mode = "sensorLandscape";
        }
        int resolved;
        switch (mode) {
            case "portrait":
                resolved = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "sensorPortrait":
                resolved = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case "landscape":
                resolved = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "fullSensor":
                resolved = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case "sensorLandscape":
            default:
                resolved = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
        }
        setRequestedOrientation(resolved);
    }

    private void applyKeepScreenFromIntent() {
        // The screen stays on unless the intent passes keepScreen=false, and a null intent also
        // keeps it on.
        boolean keep = getIntent() == null || getIntent().getBooleanExtra("keepScreen", true);
        if (keep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void dumpSystemIniAndroid(String gamePath) {
        // Nothing is read without a path, and a missing system.ini only logs a warning.
        if (gamePath.length() == 0) return;
        File ini = new File(gamePath, "system.ini");
        if (!ini.exists()) {
            EngineFileLog.warn(TAG, "system.ini missing under " + gamePath);
            return;
        }
        // Only these keys are collected, and any others in the section are ignored.
        Set<String> wanted = ArraysKt.toSet(
                new String[]{
                        "FORCE_SOFTWARE_RENDER",
                        "POWER_SAVING",
                        "FIXED_ASPECT_RATIO",
                        "WIDTH",
                        "HEIGHT",
                        "BOOT",
                        "CHARSET",
                        "_ENGINE_VARIANT",
                        "_ORIENTATION",
                        "_KEEP_SCREEN",
                }
        );
        Map<String, String> picked = new LinkedHashMap<>();
        try {
            // Any line starting with [ opens a new section, and only [ANDROID] in any case turns
            // collection on, so keys before the first header are ignored.
            boolean inAndroid = false;
            List<String> lines = FilesKt.readLines(ini, Charsets.UTF_8);
            for (String line : lines) {
                String t = StringsKt.trim(line).toString();
                if (CharSearch.startsWith(t, "[", false)) {
                    inAndroid = t.equalsIgnoreCase("[ANDROID]");
                    continue;
                }
                if (!inAndroid) continue;
                // Lines without = and comment lines starting with ; are skipped.
                if (!StringsKt.contains(t, "=", false) || CharSearch.startsWith(t, ";", false)) continue;
                // Splits at the first = only, so "BOOT = a=b" gives key BOOT and value a=b; a
                // repeated key overwrites its value but keeps its first position in the
                // LinkedHashMap.
                List<String> parts = StringsKt.split(t, new String[]{"="}, false, 2);
                if (parts.size() != 2) continue;
                String k = StringsKt.trim(parts.get(0)).toString();
                if (wanted.contains(k)) {
                    picked.put(k, StringsKt.trim(parts.get(1)).toString());
                }
            }
            // Entries are joined with ", ", and an empty map is logged as "(empty)".
            String summary = b9.k_2.l0(picked.entrySet(), ", ", null, null, new TransformFunction(24), 30);
            EngineFileLog.info(TAG, "[ANDROID] " + (StringsKt.isBlank(summary) ? "(empty)" : summary));
        } catch (Exception e) {
            EngineFileLog.warn(TAG, "read system.ini failed: " + e.getMessage());
        }
    }

    /** system.ini 摘要里的一项：key=value */
    public static CharSequence formatEntry(Map.Entry<String, String> entry) {
        // For example, it yields "WIDTH=1280".
        return entry.getKey() + "=" + entry.getValue();
    }

    /**
     * 有游戏目录时，外部数据目录直接指向它。
     */
    @Override
    public File getExternalFilesDir(String type) {
        // The type argument is ignored once a game directory is set, so every subdirectory request
        // returns the game directory itself.
        if (resolvedGameDir != null) return resolvedGameDir;
        return super.getExternalFilesDir(type);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume and the fallback check read the new extras.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        EngineFileLog.writeInfo(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, so it is already true when onDestroy runs the fallback
        // check.
        userRequestedFinish = true;
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the int extra is read here, with sensorLandscape as the default, and the result is
        // reapplied on every resume.
        int orientation = getIntent() == null
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setRequestedOrientation(orientation);
        EngineFileLog.writeInfo(TAG, "onResume orientationInt=" + orientation);
    }

    @Override
    public void onDestroy() {
        // The retry check runs first. Neither it nor the session mark acts when the activity is
        // only being recreated for a configuration change; the session is marked ok once.
        maybeRetryWithCompatibleArtemis();
        if (!sessionMarkedOk && !isChangingConfigurations()) {
            EngineFileLog.recordSessionOk("artemis");
            sessionMarkedOk = true;
        }
        EngineFileLog.writeInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    private void maybeRetryWithCompatibleArtemis() {
        Intent intent = getIntent();
        // A fallback needs an intent, no user exit, no recreation and artemisAutoFallback set to true.
        if (intent == null || userRequestedFinish || isChangingConfigurations() || !intent.getBooleanExtra("artemisAutoFallback", false)) {
            return;
        }
        // For example, created at 10000 ms and destroyed at 12500 ms gives 2500, inside the
        // window, so a retry follows; 3001 or more returns.
        long aliveMs = SystemClock.elapsedRealtime() - createdAtElapsed;
        if (aliveMs > EARLY_EXIT_WINDOW_MS) {
            return;
        }
        // Stage 0, the default, retries with V2 and stage 1 with V3; any other stage stops, so a
        // chain makes at most two retries.
        int stage = intent.getIntExtra("artemisFallbackStage", 0);
        Class<?> next = null;
        if (stage == 0) {
            next = ArtemisGameActivityV2.class;
        } else if (stage == 1) {
            next = ArtemisGameActivityV3.class;
        }
        if (next == null) {
            return;
        }
        // Uses the same path-then-gamePath choice as onCreate, and nothing is retried without a
        // usable path.
        String path = intent.getStringExtra("path");
        if (path == null || StringsKt.isBlank(path)) {
            path = intent.getStringExtra("gamePath");
        }
        if (path == null || StringsKt.isBlank(path)) {
            return;
        }
        String nextVariant = stage == 0 ? "v2" : "v3";
        EngineFileLog.warn(TAG, "Artemis exited during startup (<" + EARLY_EXIT_WINDOW_MS
                + "ms); retrying " + nextVariant + " path=" + path);
        Intent retry = new Intent(this, next);
        // All original extras are copied first, then path, gamePath, variant and stage are
        // overwritten, so a V3 launch carries stage 2 and ends the chain if it also quits early.
        retry.putExtras(intent);
        retry.putExtra("path", path);
        retry.putExtra("gamePath", path);
        retry.putExtra("engineVariant", nextVariant);
        retry.putExtra("artemisFallbackStage", stage + 1);
        retry.putExtra("artemisAutoFallback", true);
        startActivity(retry);
        finish();
    }
}
