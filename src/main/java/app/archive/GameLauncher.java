/*
 * Starts a game folder either in one of the app's own engine activities or in an installed
 * external emulator app found through PackageManager. Each launch method gathers settings, builds
 * an Intent and calls startActivity. launchArtemisGame reads the [ANDROID] section of system.ini
 * through readSystemIniConfig, which writeSystemIniConfig updates in place; launchRpgMvGame reads
 * .belnevio_rpgmv_settings through readRpgMvSettings. The external launchers try candidate
 * packages and intents in a fixed order and report EMULATOR_NOT_INSTALLED or
 * EMULATOR_LAUNCH_FAILED codes to IllegalStateHandler when nothing starts. All members are static
 * and no mutable state is shared between calls.
 */
package app.archive;

import kotlin.collections.CollectionsKt;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belnevio.onscripter.ONScripterActivity;
import com.belnevio.rpgmaker.RpgMakerGameActivity;
import com.priratec.ArtemisGameActivity;
import com.priratec.ArtemisGameActivityV2;
import com.priratec.ArtemisGameActivityV3;

import app.enginelog.EngineFileLog;
import app.checks.IllegalStateHandler;
import ons.GameConfig;
import app.patch.ArtemisCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Game launcher — routes games to their engine activity or an external emulator,
 * reads and writes per-game settings, and deletes ONScripter save data.
 */
public abstract class GameLauncher {
    /**
     * Exact package names probed in list order by launchPspGame; the first installed one is used,
     * so list order sets the preference.
     */
    public static final List<String> pspPackages = CollectionsKt.listOf(new String[]{"org.ppsspp.ppsspp", "org.ppsspp.ppsspp.gold"});
    /**
     * Exact package names probed in list order by launchCitraGame; an earlier entry wins over a
     * later one when both are installed.
     */
    public static final List<String> citraPackages = CollectionsKt.listOf(new String[]{"io.github.azaharplus.android", "io.github.azaharplus.android.debug", "org.citra.citra_emu", "org.azahar_emu.azahar"});
    /**
     * Unlike the other two lists, these entries are not compared for equality: findWinlatorPackage
     * passes each one as a keyword to x9.m_2.D against every lowercased installed package name.
     */
    public static final List<String> winlatorPackages = CollectionsKt.listOf(new String[]{"com.winlator", "winlator", "glibc", "proot", "mobox"});

    /**
     * Clears save data from three places and returns how many items were removed: a per-game
     * folder under the app's "ons_save" external files dir, the game's own save/ folder, and loose
     * save files directly inside the game folder. A whole folder adds one to the count however
     * many files it held, so the result is not a file count. Example: scoped folder removed, no
     * save/ folder, save1.dat and envdata removed gives 3.
     */
    public static int deleteOnsSaveData(Context context, String gamePath) {
        File gameDir = new File(gamePath);
        String gameName = gameDir.getName();
        int deleted = 0;

        // getExternalFilesDir can return null when shared storage is unavailable; the scoped step
        // is then skipped and the in-folder steps still run.
        File scopedSaveDir = context.getExternalFilesDir("ons_save");
        // An empty name, as File("/").getName() gives, would make the child File resolve to the
        // ons_save root itself, so the length check keeps the whole root from being targeted.
        if (scopedSaveDir != null && gameName.length() > 0) {
            File saveDir = new File(scopedSaveDir, gameName);
            if (saveDir.exists()) {
                // The count and the success log happen only when l9.j.g0 returns true; otherwise a
                // warning is logged and the remaining locations are still processed.
                if (l9.j.g0(saveDir)) {
                    deleted++;
                    EngineFileLog.writeInfo("BelnevioEngine", "[ONS] deleted scoped save: " + saveDir.getAbsolutePath());
                } else {
                    EngineFileLog.warn("BelnevioEngine", "[ONS] failed to delete scoped save: " + saveDir.getAbsolutePath());
                }
            }
        }

        File classicSaveDir = new File(gameDir, "save");
        // A missing save/ folder or a false result from l9.j.g0 is silent here, unlike the scoped
        // folder above, which warns.
        if (classicSaveDir.isDirectory() && l9.j.g0(classicSaveDir)) {
            deleted++;
            EngineFileLog.writeInfo("BelnevioEngine", "[ONS] deleted classic save/: " + classicSaveDir.getAbsolutePath());
        }

        if (gameDir.isDirectory()) {
            File[] files = gameDir.listFiles();
            // listFiles returns null on an I/O error or an unreadable directory; the empty array
            // turns the loop into a no-op.
            if (files == null) files = new File[0];
            for (File file : files) {
                if (file.isFile()) {
                    // Lowercasing with Locale.ROOT makes matching case-insensitive and independent
                    // of the device language, so SAVE3.DAT matches like save3.dat.
                    String nameLower = file.getName().toLowerCase(Locale.ROOT);
                    // The fixed names envdata, gloval.sav and global.sav are removed outright; any
                    // other file must match the numbered pattern below.
                    boolean shouldDelete = nameLower.equals("envdata") || nameLower.equals("gloval.sav") || nameLower.equals("global.sav");
                    if (!shouldDelete) {
                        // Requires "save", one or more digits and one of five extensions with
                        // nothing after, e.g. save12.png matches while save.dat and save1.dat.bak
                        // do not.
                        if (Pattern.compile("^save\\d+\\.(dat|png|bmp|jpg|jpeg)$").matcher(nameLower).matches()) {
                            shouldDelete = true;
                        }
                    }
                    // A failed file.delete() is neither counted nor logged.
                    if (shouldDelete && file.delete()) {
                        deleted++;
                        EngineFileLog.writeInfo("BelnevioEngine", "[ONS] deleted loose save file: " + file.getName());
                    }
                }
            }
        }

        EngineFileLog.writeInfo("BelnevioEngine", "[ONS] deleteOnsSaveData game=" + gamePath + " deleted=" + deleted);
        return deleted;
    }

    /**
     * Walks every installed application and returns the first package whose lowercased name passes
     * x9.m_2.D against any winlatorPackages keyword, or null when none does. With several matches
     * the result follows PackageManager's enumeration order, and on newer Android versions the
     * list only holds packages visible to this app.
     */
    public static String findWinlatorPackage(Context context) {
        Iterable<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : installedApps) {
            String pkg = app.packageName;
            Locale locale = Locale.ROOT;
            String pkgLower = pkg.toLowerCase(locale);
            for (String keyword : winlatorPackages) {
                if (x9.m_2.D(pkgLower, keyword, false)) {
                    return app.packageName;
                }
            }
        }
        return null;
    }

    /**
     * Runs ArtemisCompat.patchDirectory on the folder, reads [ANDROID] settings from system.ini,
     * picks one of three engine activity classes and passes path, orientation, screen and variant
     * choices as extras. The patch result only affects logging; the launch goes ahead whether the
     * patch applied, was skipped or failed.
     */
    public static void launchArtemisGame(Activity activity, String gamePath) {
        ExtractResult patch = ArtemisCompat.patchDirectory(gamePath, false);
        String height = patch.height;
        String width = patch.width;
        String message = patch.message;

        // Three outcomes: applied logs the sizes and renamed count, skipped stays silent, and
        // anything else is logged as a failure with its message.
        if (patch.applied) {
            int renamedFiles = patch.renamedFiles;
            EngineFileLog.writeInfo("BelnevioEngine", "[Artemis] auto base patch: " + message + " w=" + width + " h=" + height + " renamed=" + renamedFiles);
            EngineFileLog.info("BelnevioEngine", "[Artemis] auto base patch " + message + " w=" + width + " h=" + height);
        } else if (!patch.skipped) {
            EngineFileLog.warn("BelnevioEngine", "[Artemis] auto base patch failed: " + message);
        }

        // The underscore-prefixed keys live in the same [ANDROID] section that
        // writeSystemIniConfig writes; absent keys fall back to sensorLandscape, keep-screen on
        // and variant auto.
        Map<String, String> iniConfig = readSystemIniConfig(gamePath);
        String orientationStr = iniConfig.get("_ORIENTATION");
        if (orientationStr == null) orientationStr = "sensorLandscape";
        String keepScreenStr = iniConfig.get("_KEEP_SCREEN");
        if (keepScreenStr == null) keepScreenStr = "1";
        // Any value other than exactly "0", including an empty value or "false", keeps the screen
        // on.
        boolean keepScreen = !keepScreenStr.equals("0");
        String selectedVariant = iniConfig.get("_ENGINE_VARIANT");
        if (selectedVariant == null) selectedVariant = "auto";
        // Lowercasing makes "V2" and "v2" select the same variant.
        String variant = selectedVariant.toLowerCase(Locale.ROOT);

        File gameDir = new File(gamePath);
        // Marker files in the game folder pick the engine variant: .compatible -> v2, .compatible_v2 -> v3
        String gameType = null;
        if (gameDir.isDirectory()) {
            // The two marker pairs are checked in this order, so a folder holding both kinds
            // resolves to v2.
            if (new File(gameDir, ".compatible").exists() || new File(gameDir, "compatible.ini").exists()) {
                gameType = "v2";
            } else if (new File(gameDir, ".compatible_v2").exists() || new File(gameDir, "compatible_v2.ini").exists()) {
                gameType = "v3";
            }
        }

        String resolvedVariant;
        // An explicit v1, v2 or v3 overrides any marker; any other value, whether auto or unknown
        // text, defers to the marker and then to v1. Example: variant "foo" with .compatible_v2
        // present resolves to v3.
        if (variant.equals("v1") || variant.equals("v2") || variant.equals("v3")) {
            resolvedVariant = variant;
        } else {
            resolvedVariant = gameType != null ? gameType : "v1";
        }

        // True only for auto with no marker, where v1 is a guess; a value like "foo" also lands on
        // v1 without a marker but leaves this false.
        boolean autoFallback = variant.equals("auto") && gameType == null;

        Class<?> activityClass;
        if (resolvedVariant.equals("v2")) {
            activityClass = ArtemisGameActivityV2.class;
        } else if (resolvedVariant.equals("v3")) {
            activityClass = ArtemisGameActivityV3.class;
        } else {
            activityClass = ArtemisGameActivity.class;
        }

        // Unknown strings get the same code as sensorLandscape, yet the raw string still goes out
        // as orientationString, so the receiver may see a name that the numeric code does not
        // match.
        int orientation;
        switch (orientationStr) {
            case "landscape":
                orientation = 0;
                break;
            case "portrait":
                orientation = 1;
                break;
            case "sensorLandscape":
                orientation = 6;
                break;
            case "sensorPortrait":
                orientation = 7;
                break;
            case "fullSensor":
                orientation = 10;
                break;
            default:
                orientation = 6;
                break;
        }

        // "path" and "gamePath" carry the same value, and artemisFallbackStage is 0 for every
        // launch started from here.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("path", gamePath);
        intent.putExtra("gamePath", gamePath);
        intent.putExtra("orientation", orientation);
        intent.putExtra("orientationString", orientationStr);
        intent.putExtra("keepScreen", keepScreen);
        intent.putExtra("engineVariant", resolvedVariant);
        intent.putExtra("artemisAutoFallback", autoFallback);
        intent.putExtra("artemisFallbackStage", 0);
        String simpleName = activityClass.getSimpleName();
        EngineFileLog.writeInfo("BelnevioEngine", "[Artemis] launchArtemisGame: path=" + gamePath + " configured=" + variant + " marker=" + gameType + " resolved=" + resolvedVariant + " autoFallback=" + autoFallback + " -> " + simpleName);
        EngineFileLog.info("BelnevioEngine", "[Artemis] intent -> " + simpleName + " path=" + gamePath + " resolved=" + resolvedVariant + " autoFallback=" + autoFallback);
        activity.startActivity(intent);
    }

    /**
     * Picks the first installed package from citraPackages and opens the game file in its
     * EmulationActivity, falling back to the package's launch intent, which starts the app without
     * the file. Reports EMULATOR_NOT_INSTALLED when no package is present and
     * EMULATOR_LAUNCH_FAILED when the fallback intent is unavailable.
     */
    public static void launchCitraGame(Activity activity, String gamePath) {
        PackageManager pm = activity.getPackageManager();
        String citraPackage = null;
        for (String pkg : citraPackages) {
            try {
                // getPackageInfo serves only as an existence probe; a NameNotFoundException moves
                // on to the next candidate.
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                citraPackage = pkg;
                break;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        if (citraPackage != null) {
            Uri fileUri = x9.u.C(gamePath, "/", false) ? Uri.parse("file://" + gamePath) : Uri.parse(gamePath);
            EngineFileLog.writeInfo("BelnevioEngine", "[3DS] Launching via " + citraPackage + ": " + gamePath);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(fileUri, "application/octet-stream");
            // The same activity class name is used for every candidate package, so a package
            // without it fails at startActivity and takes the fallback path.
            intent.setClassName(citraPackage, "org.citra.citra_emu.activities.EmulationActivity");
            intent.addFlags(268435457);
            // Any exception from the direct start, not only a missing activity, leads to the
            // launch-intent fallback.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                EngineFileLog.warn("BelnevioEngine", "[3DS] EmulationActivity failed, trying launch intent: " + e.getMessage());
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(citraPackage);
                if (launchIntent == null) {
                    IllegalStateHandler.report("EMULATOR_LAUNCH_FAILED:Citra/Azahar");
                    return;
                }
                launchIntent.addFlags(268435456);
                // An exception from this second start is not caught and reaches the caller.
                activity.startActivity(launchIntent);
            }
            return;
        }

        IllegalStateHandler.report("EMULATOR_NOT_INSTALLED:Citra/Azahar");
    }

    /**
     * Loads GameConfig for the folder, has it build the argument list and passes path, arguments
     * and the cutout choice to ONScripterActivity. Unlike the other launchers it does not check
     * that the folder exists and catches nothing.
     */
    public static void launchOnsGame(Activity activity, String gamePath) {
        GameConfig config = GameConfig.load(activity, gamePath);
        ArrayList<String> args = config.buildArgs(activity, gamePath);

        EngineFileLog.writeInfo("BelnevioEngine", "[ONS] Starting ONScripterActivity(:ons): " + gamePath + " args=" + args);
        EngineFileLog.info("BelnevioEngine", "[ONS] intent -> ONScripterActivity(:ons) path=" + gamePath + " stretch=" + config.stretchFull + " enc=" + config.encoding);

        Intent intent = new Intent(activity, ONScripterActivity.class);
        intent.putExtra("gamePath", gamePath);
        intent.putStringArrayListExtra("gameArgs", args);
        intent.putExtra("ignoreCutout", config.ignoreCutout);
        activity.startActivity(intent);
    }

    /**
     * Same probe-then-fallback flow as launchCitraGame, here using pspPackages, a wildcard MIME
     * type and the PpssppActivity class name.
     */
    public static void launchPspGame(Activity activity, String gamePath) {
        PackageManager pm = activity.getPackageManager();
        String ppssppPackage = null;
        for (String pkg : pspPackages) {
            try {
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                ppssppPackage = pkg;
                break;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        if (ppssppPackage != null) {
            Uri fileUri = x9.u.C(gamePath, "/", false) ? Uri.parse("file://" + gamePath) : Uri.parse(gamePath);
            EngineFileLog.writeInfo("BelnevioEngine", "[PSP] Launching via " + ppssppPackage + ": " + gamePath);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(fileUri, "*/*");
            intent.setClassName(ppssppPackage, "org.ppsspp.ppsspp.PpssppActivity");
            intent.addFlags(268435457);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                EngineFileLog.warn("BelnevioEngine", "[PSP] PpssppActivity failed, trying launch intent: " + e.getMessage());
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(ppssppPackage);
                if (launchIntent == null) {
                    IllegalStateHandler.report("EMULATOR_LAUNCH_FAILED:PPSSPP");
                    return;
                }
                launchIntent.addFlags(268435456);
                activity.startActivity(launchIntent);
            }
            return;
        }

        IllegalStateHandler.report("EMULATOR_NOT_INSTALLED:PPSSPP");
    }

    /**
     * Each setting resolves in this order: the override, then the saved .belnevio_rpgmv_settings
     * value, then the default. An override of the wrong type, e.g. fpsLimit as a Long or a String,
     * is ignored as if it were absent.
     */
    public static void launchRpgMvGame(Activity activity, String gamePath, Map<String, ? extends Object> configOverride) {
        // Read once before the overrides; a missing settings file, or one whose read throws,
        // leaves the map empty, so each setting falls back to its default.
        Map<String, String> savedConfig = readRpgMvSettings(gamePath);

        Object orientationOverride = configOverride != null ? configOverride.get("orientation") : null;
        String orientation = orientationOverride instanceof String ? (String) orientationOverride : null;
        if (orientation == null) {
            orientation = savedConfig.get("orientation");
            if (orientation == null) orientation = "sensorLandscape";
        }

        Object keepScreenOverride = configOverride != null ? configOverride.get("keepScreen") : null;
        Boolean keepScreenBool = keepScreenOverride instanceof Boolean ? (Boolean) keepScreenOverride : null;
        // Boolean overrides become the same "1"/"0" strings the settings file holds, so a single
        // !equals("0") test below serves both sources.
        String keepScreenStr = keepScreenBool != null ? (keepScreenBool.booleanValue() ? "1" : "0") : null;
        if (keepScreenStr == null) {
            keepScreenStr = savedConfig.get("keepScreen");
            if (keepScreenStr == null) keepScreenStr = "1";
        }
        // Any saved value other than "0" counts as on, e.g. "false" or "no" still keep the screen
        // awake.
        boolean keepScreen = !keepScreenStr.equals("0");

        Object gamepadOverride = configOverride != null ? configOverride.get("showVirtualGamepad") : null;
        Boolean gamepadBool = gamepadOverride instanceof Boolean ? (Boolean) gamepadOverride : null;
        String gamepadStr = gamepadBool != null ? (gamepadBool.booleanValue() ? "1" : "0") : null;
        if (gamepadStr == null) {
            gamepadStr = savedConfig.get("showVirtualGamepad");
            if (gamepadStr == null) gamepadStr = "1";
        }
        boolean showGamepad = !gamepadStr.equals("0");

        Object modMenuOverride = configOverride != null ? configOverride.get("showModMenu") : null;
        Boolean modMenuBool = modMenuOverride instanceof Boolean ? (Boolean) modMenuOverride : null;
        String modMenuStr = modMenuBool != null ? (modMenuBool.booleanValue() ? "1" : "0") : null;
        if (modMenuStr == null) {
            modMenuStr = savedConfig.get("showModMenu");
            if (modMenuStr == null) modMenuStr = "1";
        }
        boolean showModMenu = !modMenuStr.equals("0");

        Object fpsOverride = configOverride != null ? configOverride.get("fpsLimit") : null;
        Integer fpsLimit = fpsOverride instanceof Integer ? (Integer) fpsOverride : null;
        int fps;
        if (fpsLimit != null) {
            fps = fpsLimit;
        } else {
            String fpsStr = savedConfig.get("fpsLimit");
            // A missing saved fpsLimit or one that is not a plain integer yields 0, e.g. "60"
            // gives 60 and "60fps" gives 0.
            Integer parsedFps = kotlin.text.StringsKt.toIntOrNull(fpsStr != null ? fpsStr : "0");
            fps = parsedFps != null ? parsedFps : 0;
        }

        File gameDir = new File(gamePath);
        // listFiles returns null when the path is missing or not a directory; detection is then
        // skipped and gameType becomes "mv".
        File[] files = gameDir.listFiles();
        String gameType = null;
        if (files != null) {
            gameType = GameLibraryScanner.detectRpgType(gameDir, files);
        }
        if (gameType == null) gameType = "mv";

        EngineFileLog.writeInfo("BelnevioEngine", "[RPGMV] launchRpgMvGame:");
        EngineFileLog.writeInfo("BelnevioEngine", "  gamePath=" + gamePath);
        EngineFileLog.writeInfo("BelnevioEngine", "  gameType=" + gameType + ", orientation=" + orientation);
        EngineFileLog.writeInfo("BelnevioEngine", "  fpsLimit=" + fps + ", showGamepad=" + showGamepad + ", showModMenu=" + showModMenu);

        // A missing folder is only logged as an error; the activity is still started with the same
        // extras.
        if (!new File(gamePath).exists()) {
            EngineFileLog.error("BelnevioEngine", "[RPGMV] Game directory does not exist: " + gamePath);
        }

        Intent intent = new Intent(activity, RpgMakerGameActivity.class);
        intent.putExtra("gamePath", gamePath);
        intent.putExtra("gameType", gameType);
        intent.putExtra("orientation", orientation);
        intent.putExtra("keepScreen", keepScreen);
        intent.putExtra("showVirtualGamepad", showGamepad);
        intent.putExtra("showModMenu", showModMenu);
        intent.putExtra("fpsLimit", fps);

        EngineFileLog.writeInfo("BelnevioEngine", "[RPGMV] Starting RpgMakerGameActivity...");
        activity.startActivity(intent);
    }

    /**
     * Resolves the shortcut path, finds an installed package, takes a container number and an
     * executable path from the shortcut, then tries a list of intents until one starts. Every
     * intent carries the extras from putWinlatorExtras.
     */
    public static void launchWinlatorGame(Activity activity, String gamePath, String execPath) {
        String desktopPath = execPath != null ? x9.m_2.c0(execPath).toString() : "";
        if (!x9.u.C(desktopPath, "/", false) && x9.u.y(desktopPath, ".desktop", true)) {
            desktopPath = gamePath + "/" + desktopPath;
        }

        String winlatorPackage = findWinlatorPackage(activity);
        // Checked before the shortcut is read, so with no matching package nothing is parsed and
        // only EMULATOR_NOT_INSTALLED is reported.
        if (winlatorPackage == null) {
            IllegalStateHandler.report("EMULATOR_NOT_INSTALLED:Winlator");
            return;
        }

        // Container id comes from an "xuser-N" path segment, defaulting to 1
        int containerId = 1;
        // The digit run that starts right after the index returned by x9.m_2.K is parsed; an empty
        // run keeps 1, and a run too long for an int makes toIntOrNull return null, which also
        // gives 1.
        int xuserIdx = x9.m_2.K(desktopPath, "xuser-", 0, false, 6);
        if (xuserIdx >= 0) {
            int numStart = xuserIdx + "xuser-".length();
            int numEnd = numStart;
            while (numEnd < desktopPath.length() && Character.isDigit(desktopPath.charAt(numEnd))) {
                numEnd++;
            }
            if (numEnd > numStart) {
                Integer parsed = kotlin.text.StringsKt.toIntOrNull(desktopPath.substring(numStart, numEnd));
                containerId = parsed != null ? parsed.intValue() : 1;
            }
        }

        String exePath = null;
        try {
            // One catch covers the whole shortcut parse and discards any error, leaving exePath
            // null; the launch then goes ahead with the desktop path alone.
            File desktopFile = new File(desktopPath);
            if (desktopFile.isFile()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(desktopFile), x9.a_2.a), 8192);
                String execLine = null;
                try {
                    Iterator lines = kotlin.io.TextStreamsKt.lineSequence(reader).iterator();
                    // Every line that passes the Exec= test overwrites execLine, so the last such
                    // line in the file wins.
                    while (lines.hasNext()) {
                        String line = x9.m_2.c0((String) lines.next()).toString();
                        if (x9.u.C(line, "Exec=", true)) {
                            execLine = x9.m_2.c0(x9.m_2.X(line, "=")).toString();
                        }
                    }
                } catch (Throwable readError) {
                    // On a read error the reader is closed through CloseableKt.closeFinally and
                    // the error is rethrown, which the outer catch then discards.
                    try {
                        throw readError;
                    } catch (Throwable th) {
                        kotlin.io.CloseableKt.closeFinally(reader, readError);
                        throw th;
                    }
                }
                // Reached only after a full read; the error path has already closed the reader
                // above.
                reader.close();

                if (execLine != null && !x9.m_2.M(execLine)) {
                    String cmd = execLine;
                    Locale locale = Locale.ROOT;
                    String cmdLower = cmd.toLowerCase(locale);
                    // wineIdx is found in the lowercased copy but used to cut the original cmd, so
                    // the kept text keeps its case; everything up to and including the five
                    // characters of "wine " is dropped.
                    int wineIdx = x9.m_2.N(6, cmdLower, "wine ");
                    if (wineIdx >= 0) {
                        cmd = x9.m_2.c0(cmd.substring(wineIdx + "wine ".length())).toString();
                    }

                    if (x9.u.C(cmd, "\"", false)) {
                        int endQuote = x9.m_2.J(cmd, '\"', 1, 4);
                        // Only an endQuote above 1 cuts the text, which leaves an empty quoted
                        // pair uncut; in that case cmd keeps its leading quote.
                        if (endQuote > 1) {
                            cmd = cmd.substring(1, endQuote);
                        }
                    }

                    String cmdLowerForSearch = cmd.toLowerCase(locale);
                    int exeIdx = x9.m_2.K(cmdLowerForSearch, ".exe", 0, false, 6);
                    if (exeIdx >= 0) {
                        // Everything past exeIdx plus the four characters of ".exe" is dropped,
                        // e.g. with exeIdx 10 the first 14 characters remain.
                        cmd = x9.m_2.c0(cmd.substring(0, exeIdx + ".exe".length())).toString();
                    }

                    // putWinlatorExtras takes start_path from the parent of this value, and File
                    // on Android splits paths only on '/'.
                    exePath = x9.u.B(cmd, '\\', '/');
                }
            }
        } catch (Exception ignored) {
        }

        EngineFileLog.writeInfo("BelnevioEngine", "[Winlator] Launching via " + winlatorPackage + ": desktop=" + desktopPath + " exec=" + exePath + " container=" + containerId);

        // Intents are tried in list order: two activity names, each under two class-name layouts,
        // making four explicit intents, then a VIEW intent on the shortcut file, then the
        // package's launch intent if it has one.
        ArrayList<Intent> attempts = new ArrayList<>();
        for (String expected : CollectionsKt.listOf(new String[]{"XServerDisplayActivity", "XrActivity"})) {
            for (String className : CollectionsKt.listOf(new String[]{winlatorPackage + "." + expected, winlatorPackage + ".activities." + expected})) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName(winlatorPackage, className);
                putWinlatorExtras(intent, desktopPath, exePath, containerId);
                intent.addFlags(872448001);
                attempts.add(intent);
            }
        }

        Intent viewIntent = new Intent("android.intent.action.VIEW");
        viewIntent.setPackage(winlatorPackage);
        // The VIEW intent names the package but no class, so the system picks a matching activity
        // inside that package for the shortcut's file URI.
        viewIntent.setData(Uri.fromFile(new File(desktopPath)));
        viewIntent.setType("application/x-desktop");
        putWinlatorExtras(viewIntent, desktopPath, exePath, containerId);
        viewIntent.addFlags(268435456);
        attempts.add(viewIntent);

        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(winlatorPackage);
        if (launchIntent != null) {
            putWinlatorExtras(launchIntent, desktopPath, exePath, containerId);
            attempts.add(launchIntent);
        }

        // Each failure is swallowed and the next intent is tried; the first start that does not
        // throw ends the method, and only when all fail is EMULATOR_LAUNCH_FAILED reported.
        for (Intent intent : attempts) {
            try {
                activity.startActivity(intent);
                return;
            } catch (Exception ignored) {
            }
        }
        IllegalStateHandler.report("EMULATOR_LAUNCH_FAILED:Winlator");
    }

    /**
     * Puts the shortcut path under shortcut_path, desktop_path and file, and sets path to exePath
     * when known or to the shortcut otherwise. container_id is left out for zero or negative ids,
     * which launchWinlatorGame produces only from a parsed number such as xuser-0.
     */
    public static void putWinlatorExtras(Intent intent, String desktopPath, String exePath, int containerId) {
        if (containerId > 0) {
            intent.putExtra("container_id", containerId);
        }
        intent.putExtra("shortcut_path", desktopPath);
        intent.putExtra("desktop_path", desktopPath);
        intent.putExtra("path", exePath != null ? exePath : desktopPath);
        intent.putExtra("file", desktopPath);
        if (exePath != null) {
            intent.putExtra("exec_path", exePath);
            // A bare file name has no parent, so start_path is then left out while exec_path is
            // still set.
            String parent = new File(exePath).getParent();
            if (parent != null) {
                intent.putExtra("start_path", parent);
            }
        }
    }

    /**
     * Collects key/value pairs only from the [ANDROID] section of system.ini and returns an empty
     * map when the file is absent. Each line that passes the bracket test ends the previous
     * section, and pairs are kept only while the last such line equals [ANDROID] ignoring case. A
     * repeated key overwrites the earlier value but keeps its first position in the LinkedHashMap.
     */
    public static LinkedHashMap<String, String> readSystemIniConfig(String gameDir) {
        LinkedHashMap<String, String> config = new LinkedHashMap<>();
        File iniFile = new File(gameDir, "system.ini");
        if (iniFile.exists()) {
            boolean inAndroid = false;
            for (String line : (List<String>) l9.j.k0(iniFile, x9.a_2.a)) {
                String trimmed = x9.m_2.c0(line).toString();
                if (x9.u.C(trimmed, "[", false)) {
                    inAndroid = trimmed.equalsIgnoreCase("[ANDROID]");
                } else if (inAndroid && x9.m_2.D(trimmed, "=", false) && !x9.u.C(trimmed, ";", false)) {
                    List<String> parts = x9.m_2.U(trimmed, new String[]{"="}, 2);
                    if (parts.size() == 2) {
                        config.put(x9.m_2.c0(parts.get(0)).toString(), x9.m_2.c0(parts.get(1)).toString());
                    }
                }
            }
        }
        return config;
    }

    /**
     * Reads key/value lines from .belnevio_rpgmv_settings with no sections, returning an empty map
     * when the file is missing. Any exception during reading is swallowed and whatever was added
     * before it is returned, so launchRpgMvGame never fails on a bad settings file.
     */
    public static LinkedHashMap<String, String> readRpgMvSettings(String gameDir) {
        LinkedHashMap<String, String> config = new LinkedHashMap<>();
        File settingsFile = new File(gameDir, ".belnevio_rpgmv_settings");
        if (settingsFile.exists()) {
            try {
                for (String line : (List<String>) l9.j.k0(settingsFile, x9.a_2.a)) {
                    String trimmed = x9.m_2.c0(line).toString();
                    if (x9.m_2.D(trimmed, "=", false) && !x9.u.C(trimmed, "#", false)) {
                        List<String> parts = x9.m_2.U(trimmed, new String[]{"="}, 2);
                        if (parts.size() == 2) {
                            config.put(x9.m_2.c0(parts.get(0)).toString(), x9.m_2.c0(parts.get(1)).toString());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return config;
    }

    /**
     * Rewrites system.ini so each entry of values appears in the [ANDROID] section: keys already
     * there are replaced in place, new ones are inserted at the section's end, and all other lines
     * are kept. When no section exists, a header is appended at the end of the file first.
     */
    public static void writeSystemIniConfig(String gameDir, Map<String, String> values) {
        File iniFile = new File(gameDir, "system.ini");
        ArrayList<String> lines = iniFile.exists() ? new ArrayList<>(l9.j.k0(iniFile, x9.a_2.a)) : new ArrayList<>();

        int sectionIdx = -1;
        // Defaults to the line count, so a section that is last in the file runs to its end.
        int sectionEnd = lines.size();
        for (int i = 0; i < lines.size(); i++) {
            String trimmed = x9.m_2.c0(lines.get(i)).toString();
            if (x9.u.z(trimmed, "[ANDROID]")) {
                sectionIdx = i;
            } else if (!(sectionIdx >= 0 && x9.u.C(trimmed, "[", false) && i > sectionIdx)) {
                continue;
            } else {
                sectionEnd = i;
                break;
            }
        }

        // A newly created section is always last, so sectionEnd equals the line count and new keys
        // are appended right after the header.
        if (sectionIdx < 0) {
            if (!lines.isEmpty() && !x9.m_2.M((CharSequence) b9.k_2.m0(lines))) {
                lines.add("");
            }
            lines.add("[ANDROID]");
            sectionIdx = lines.size() - 1;
            sectionEnd = lines.size();
        }

        // Each key is searched only between the header and sectionEnd, so a same-named key in
        // another section is never touched.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            boolean found = false;
            int i = sectionIdx + 1;
            while (true) {
                if (i < sectionEnd) {
                    String trimmed = x9.m_2.c0(lines.get(i)).toString();
                    if (x9.m_2.D(trimmed, "=", false) && x9.u.z(x9.m_2.c0(x9.m_2.U(trimmed, new String[]{"="}, 2).get(0)).toString(), key)) {
                        // The whole line is replaced in key = value form, so its original spacing
                        // and any text after the value are not kept.
                        lines.set(i, key + " = " + value);
                        found = true;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (!found) {
                // Inserting at sectionEnd places the key just before the next section's header;
                // advancing sectionEnd keeps the inserted line inside the search range and puts
                // the next new key after it. Example: with the next header at index 6, two new
                // keys go to indices 6 and 7 and the header moves to 8.
                lines.add(sectionEnd, key + " = " + value);
                sectionEnd++;
            }
        }

        // The file is written even when values is empty, which can still add an [ANDROID] header
        // to it.
        l9.j.n0(iniFile, b9.k_2.l0(lines, "\n", null, null, null, 62), x9.a_2.a);
    }
}
