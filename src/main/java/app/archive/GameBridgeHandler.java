/*
 * Answers named calls for one group of game engines, fixed by the int given at construction.
 * Depending on the group it reads and merges preference XML files, reads and writes per-game
 * settings files, loads and stores launch configurations, checks storage access and installed
 * packages, starts game activities, and passes directory scans and other work to background jobs.
 * j takes the method name from methodCall.p and each argument through methodCall.D. It then
 * replies at once through result, passes result into a job handed to aa.b0_2.q with
 * mainActivity.scope, or stores result in mainActivity.pendingResult before starting an activity
 * for result. That pending slot is the state shared with the activity, so it is filled before the
 * activity starts.
 */
package app.archive;

import android.content.Context;
import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.belnevio.tyrano.TyranoGameActivity;

import artemis.ArtemisPatchJob;
import app.downloader.TransformFunction;
import app.enginelog.EngineFileLog;
import ons.GameConfig;
import util.PreferenceXml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.torrevik.belnevio.MainActivity;

/**
 * Serves the channel methods of one engine group, chosen by the constructor's int. Groups 0 to 4
 * each have a case; any other value, 5 included, falls to the RPG Maker MV default branch. Every
 * path either hands result exactly one reply or leaves it in mainActivity.pendingResult for a
 * later activity result.
 */
public final class GameBridgeHandler implements l8.m_2 {
    /**
     * The activity whose scope, files directory, shared preferences, package manager and
     * pendingResult slot every branch uses; it is also the context for each Intent and permission
     * check.
     */
    public final MainActivity activity;
    // Selects which engine's group of channel methods this handler serves.
    public final int group;

    public GameBridgeHandler(MainActivity mainActivity, int group) {
        this.group = group;
        this.activity = mainActivity;
    }

    /**
     * Dispatches on the method name in methodCall.p. A name a group does not know, and a null
     * name, ends in result.c(). A known method never reaches that call, because each one returns.
     */
    @Override
    public final void j(t7.a_2 methodCall, final k8.l_2 result) {
        // Holds a yes/no outcome. The storage checks and the package-lookup loops each set it
        // before reading it, so no value carries over between branches.
        boolean answer;
        // One empty map is reused as the reply or fallback wherever settings are missing, instead
        // of building a new map each time.
        java.util.Map emptyMap = kotlin.collections.MapsKt.emptyMap();
        // Default for any absent string argument. Each branch overwrites it only when its argument
        // is present, so a missing dirPath or gamePath arrives at the later code as "".
        String str = "";
        // A final local lets the job constructors and branches below share one reference to the
        // activity.
        final MainActivity mainActivity = this.activity;
        // A handler serves a single group, so a method name from another group falls to that
        // group's result.c() here, even if some other handler would know it.
        switch (this.group) {
            case 0:
                String kr2Method = (String) methodCall.p;
                if (kr2Method != null) {
                    // The switch is on hashCode, and each case still checks equals. A different
                    // name with a colliding hash hits the break and goes on to the result.c() after this switch.
                    switch (kr2Method.hashCode()) {
                        case -1946034891:
                            if (kr2Method.equals("detectGame")) {
                                String str3 = (String) methodCall.D("dirPath");
                                if (str3 != null) {
                                    str = str3;
                                }
                                // When maxDepth is absent, detectGame uses 0 where the other scans
                                // use 2, and it passes its arguments to GameScanner in a different
                                // order from the other calls.
                                Integer num = (Integer) methodCall.D("maxDepth");
                                CoroutineLaunch:
                                {
                                    // j returns without replying. result goes into the job, so the
                                    // reply comes from that job and not from this method.
                                    aa.b0_2.q(mainActivity.scope, null, null, new GameScanner(num != null ? num.intValue() : 0, null, str, result), 3);
                                }
                                return;
                            }
                            break;
                        case -1944929197:
                            if (kr2Method.equals("checkStorage")) {
                                // From Android 11 (API 30) the check is all-files access. Earlier
                                // versions check the read-external-storage runtime permission
                                // instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    answer = Environment.isExternalStorageManager();
                                } else {
                                    answer = androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                                }
                                // Only reports the current state. Unlike requestStorage, it never
                                // opens a settings screen or a permission prompt.
                                result.b(Boolean.valueOf(answer));
                                return;
                            }
                            break;
                        case -1847983548:
                            if (kr2Method.equals("scanGames")) {
                                String str4 = (String) methodCall.D("dirPath");
                                if (str4 != null) {
                                    str = str4;
                                }
                                Integer num2 = (Integer) methodCall.D("maxDepth");
                                // maxDepth defaults to 2. For example, a call without maxDepth
                                // scans with depth 2, and a missing dirPath scans "".
                                aa.b0_2.q(mainActivity.scope, null, null, new GameScanner(str, num2 != null ? num2.intValue() : 2, result, null, 4), 3);
                                return;
                            }
                            break;
                        case -1728897154:
                            if (kr2Method.equals("scanLibrary")) {
                                String str5 = (String) methodCall.D("dirPath");
                                if (str5 != null) {
                                    str = str5;
                                }
                                Integer num3 = (Integer) methodCall.D("maxDepth");
                                aa.b0_2.q(mainActivity.scope, null, null, new GameScanner(str, num3 != null ? num3.intValue() : 2, result, null, 5), 3);
                                return;
                            }
                            break;
                        case -1568347343:
                            if (kr2Method.equals("saveKr2Settings")) {
                                Object obj = methodCall.q;
                                // The whole argument object must itself be a Map. Anything else,
                                // null included, skips to the INVALID_ARG reply below.
                                Map map = obj instanceof Map ? (Map) obj : null;
                                if (map != null) {
                                    File filesDir = mainActivity.getFilesDir();
                                    // The global file lives under the app's private files
                                    // directory. mkdirs creates the .preference folder first, so
                                    // the later write has a parent directory.
                                    File file = new File(filesDir, ".preference");
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    File file2 = new File(file, "GlobalPreference.xml");
                                    // Existing entries are read first so that keys missing from
                                    // this call keep their stored values. For example, a stored
                                    // {a=1} and a call with {b=2} leave {a=1, b=2} in the file.
                                    LinkedHashMap preferences = file2.exists() ? PreferenceXml.readPreferenceXml(file2) : new LinkedHashMap();
                                    // Only string keys with string values are stored.
                                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                        Object key = entry.getKey();
                                        Object value = entry.getValue();
                                        if ((key instanceof String) && (value instanceof String)) {
                                            preferences.put(key, value);
                                        }
                                    }
                                    // The root element name here differs from the one used for
                                    // per-game files, which are written with
                                    // "IndividualPreference".
                                    PreferenceXml.writePreferenceXml(file2, "GlobalPreference", preferences);
                                    result.b(Boolean.TRUE);
                                    return;
                                }
                                result.d("INVALID_ARG", "settings map required", null);
                                return;
                            }
                            break;
                        case -1015688399:
                            if (kr2Method.equals("getKr2IndividualSettings")) {
                                String str6 = (String) methodCall.D("gamePath");
                                if (str6 != null) {
                                    str = str6;
                                }
                                File file3 = new File(str);
                                // The per-game preference file sits directly inside the game
                                // directory given by gamePath.
                                File file4 = new File(file3, "Kirikiroid2Preference.xml");
                                Map individualSettings;
                                if (file4.exists()) {
                                    LinkedHashMap stored = PreferenceXml.readPreferenceXml(file4);
                                    int size = stored.size();
                                    // The reply depends on how many entries were read. With 0 it
                                    // is the shared empty map, with 1 a single-entry map, and with
                                    // more a new LinkedHashMap that keeps the file's order.
                                    if (size == 0) {
                                        individualSettings = emptyMap;
                                    } else if (size == 1) {
                                        Map.Entry entry = (Map.Entry) stored.entrySet().iterator().next();
                                        individualSettings = Collections.singletonMap(entry.getKey(), entry.getValue());
                                    } else {
                                        individualSettings = new LinkedHashMap(stored);
                                    }
                                } else {
                                    individualSettings = emptyMap;
                                }
                                result.b(individualSettings);
                                return;
                            }
                            break;
                        case -568740642:
                            if (kr2Method.equals("renameGameFolder")) {
                                String gamePath = (String) methodCall.D("gamePath");
                                if (gamePath == null) {
                                    gamePath = "";
                                }
                                String newName = (String) methodCall.D("newName");
                                if (newName != null) {
                                    str = newName;
                                }
                                // Both values default to "", so this one test catches arguments
                                // that are absent as well as ones sent empty.
                                if (gamePath.length() == 0 || str.length() == 0) {
                                    result.d("INVALID_ARG", "gamePath and newName required", null);
                                    return;
                                }
                                File gameDir = new File(gamePath);
                                if (!gameDir.exists()) {
                                    result.d("NOT_FOUND", "Directory not found", null);
                                    return;
                                }
                                // The new name is resolved beside the old folder, in the same
                                // parent directory. For example, ".../Games/Old" with newName
                                // "New" becomes ".../Games/New".
                                File renamedDir = new File(gameDir.getParentFile(), str);
                                // The checks run in a fixed order: a missing source gives
                                // NOT_FOUND, then an existing target gives EXISTS, and only then
                                // is the rename tried. A false return from renameTo becomes
                                // FAILED.
                                if (renamedDir.exists()) {
                                    result.d("EXISTS", "Target name already exists", null);
                                    return;
                                } else if (gameDir.renameTo(renamedDir)) {
                                    // On success the reply is the absolute path of the renamed
                                    // folder, which the caller needs because the old path no
                                    // longer exists.
                                    result.b(renamedDir.getAbsolutePath());
                                    return;
                                } else {
                                    result.d("FAILED", "Rename failed", null);
                                    return;
                                }
                            }
                            break;
                        case -98178644:
                            if (kr2Method.equals("pickFontFile")) {
                                // result is stored before the picker starts, so the
                                // activity-result handling can find and answer it. j itself sends
                                // no reply on this path.
                                mainActivity.pendingResult = result;
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                                intent.addCategory("android.intent.category.OPENABLE");
                                intent.setType("*/*");
                                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"font/ttf", "font/otf", "font/collection", "application/x-font-ttf", "application/x-font-otf", "application/octet-stream"});
                                mainActivity.startActivityForResult(intent, mainActivity.REQUEST_PICK_DOCUMENT);
                                return;
                            }
                            break;
                        case 494638520:
                            if (kr2Method.equals("listStartupFiles")) {
                                String str9 = (String) methodCall.D("gamePath");
                                if (str9 != null) {
                                    str = str9;
                                }
                                // The reply comes from the ArchiveScanner job, which receives the
                                // game path ("" if absent) and result.
                                aa.b0_2.q(mainActivity.scope, null, null, new ArchiveScanner(1, null, str, result), 3);
                                return;
                            }
                            break;
                        case 546034245:
                            if (kr2Method.equals("launchGame")) {
                                String kr2GamePath = (String) methodCall.D("gamePath");
                                String engineVersion;
                                // A per-game engine version takes precedence over the global setting.
                                if (kr2GamePath != null) {
                                    File file7 = new File(kr2GamePath);
                                    File file8 = new File(file7, "Kirikiroid2Preference.xml");
                                    if (file8.exists()) {
                                        // A stored engine_version that is missing, rejected by
                                        // x9.m_2.M or equal to "auto" all collapse to "auto". Only
                                        // a concrete version skips the global lookup below.
                                        engineVersion = (String) PreferenceXml.readPreferenceXml(file8).get("engine_version");
                                        if (engineVersion == null || x9.m_2.M(engineVersion) || engineVersion.equals("auto")) {
                                            engineVersion = "auto";
                                        }
                                    } else {
                                        engineVersion = "auto";
                                    }
                                } else {
                                    engineVersion = "auto";
                                }
                                if (engineVersion.equals("auto")) {
                                    // The global setting is consulted only while the version is
                                    // still "auto". A null string from preferences falls back to
                                    // "auto" again.
                                    String string = mainActivity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.kr2_engine_version", "auto");
                                    engineVersion = string != null ? string : "auto";
                                }
                                // Only the exact string "1.3.4" selects the 1.3.4 launch activity.
                                // For example, a per-game "1.3.4" picks it, while a per-game
                                // "auto" with a global "2.0" picks the default activity.
                                String launchActivity = engineVersion.equals("1.3.4") ? "org.zalsavan.kirikiri2.KR2DirectLaunch134Activity" : "org.zalsavan.kirikiri2.KR2DirectLaunchActivity";
                                Intent intent2 = new Intent();
                                intent2.setClassName(mainActivity, launchActivity);
                                if (kr2GamePath != null) {
                                    intent2.putExtra("gamePath", kr2GamePath);
                                }
                                // The resolved version is always passed on, and it may still be
                                // "auto" when neither source named one.
                                intent2.putExtra("engineVersion", engineVersion);
                                EngineFileLog.info("BelnevioMain", "[KR2] launchGame: path=" + kr2GamePath + " engineVersion=" + engineVersion + " -> " + launchActivity);
                                mainActivity.startActivity(intent2);
                                // The reply is sent right after startActivity returns, so it does
                                // not wait for the game to finish.
                                result.b(null);
                                return;
                            }
                            break;
                        case 554547436:
                            if (kr2Method.equals("requestStorage")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    answer = Environment.isExternalStorageManager();
                                } else {
                                    answer = androidx.core.content.ContextCompat.checkSelfPermission(mainActivity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                                }
                                // If access is already granted, the reply is TRUE at once and no
                                // pending result is stored.
                                if (answer) {
                                    result.b(Boolean.TRUE);
                                    return;
                                }
                                mainActivity.pendingResult = result;
                                // Both request paths use the same request code, so the
                                // activity-side handling answers pendingResult the same way
                                // whichever screen was shown.
                                int i5 = mainActivity.REQUEST_STORAGE_PERMISSION;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // On Android 11 and later the app's own all-files-access
                                    // settings page is opened, found through its package: URI.
                                    // Earlier versions show the runtime prompt for read and write
                                    // permissions.
                                    Intent intent3 = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                                    intent3.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                                    mainActivity.startActivityForResult(intent3, i5);
                                    return;
                                }
                                androidx.core.app.ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, i5);
                                return;
                            }
                            break;
                        case 682166428:
                            if (kr2Method.equals("scanLibraries")) {
                                List list = (List) methodCall.D("dirPaths");
                                List dirPaths;
                                if (list != null) {
                                    ArrayList arrayList2 = new ArrayList();
                                    // Non-string entries are dropped without notice, so a list of
                                    // only non-strings scans nothing. An absent list uses kotlin.collections.CollectionsKt.emptyList()
                                    // instead.
                                    for (Object str13 : list) {
                                        String str14 = str13 instanceof String ? (String) str13 : null;
                                        if (str14 != null) {
                                            arrayList2.add(str14);
                                        }
                                    }
                                    dirPaths = arrayList2;
                                } else {
                                    // A missing dirPaths list still starts a job, which then has
                                    // no directories to scan.
                                    dirPaths = kotlin.collections.CollectionsKt.emptyList();
                                }
                                Integer num4 = (Integer) methodCall.D("maxDepth");
                                // The filtered path list, maxDepth (2 if absent) and result go to
                                // the ArchiveCoroutine job, which sends the reply.
                                aa.b0_2.q(mainActivity.scope, null, null, new ArchiveCoroutine(dirPaths, num4 != null ? num4.intValue() : 2, result, null), 3);
                                return;
                            }
                            break;
                        case 752626616:
                            if (kr2Method.equals("getKr2Settings")) {
                                File filesDir2 = mainActivity.getFilesDir();
                                File file9 = new File(filesDir2, ".preference");
                                // The directory is created even when only reading, matching
                                // saveKr2Settings. A missing file gives the shared empty map as
                                // the reply.
                                if (!file9.exists()) {
                                    file9.mkdirs();
                                }
                                File file10 = new File(file9, "GlobalPreference.xml");
                                result.b(!file10.exists() ? emptyMap : PreferenceXml.readPreferenceXml(file10));
                                return;
                            }
                            break;
                        case 1217679210:
                            if (kr2Method.equals("saveKr2IndividualSettings")) {
                                String str15 = (String) methodCall.D("gamePath");
                                // settings is read as a named argument here. saveKr2Settings
                                // instead takes the whole argument object as the map.
                                Map map2 = (Map) methodCall.D("settings");
                                // A missing gamePath or settings gives INVALID_ARG before the file
                                // system is touched.
                                if (str15 != null && map2 != null) {
                                    File file11 = new File(str15);
                                    // If the path does not exist or is not a directory, nothing is
                                    // written and the reply is NOT_FOUND.
                                    if (file11.exists() && file11.isDirectory()) {
                                        File file12 = new File(file11, "Kirikiroid2Preference.xml");
                                        LinkedHashMap individualPreferences = file12.exists() ? PreferenceXml.readPreferenceXml(file12) : new LinkedHashMap();
                                        // Only String keys with String values are merged, as in
                                        // the global save, and stored entries missing from this
                                        // call are kept.
                                        for (Map.Entry entry2 : (Set<Map.Entry>) map2.entrySet()) {
                                            Object key2 = entry2.getKey();
                                            Object value2 = entry2.getValue();
                                            if ((key2 instanceof String) && (value2 instanceof String)) {
                                                individualPreferences.put(key2, value2);
                                            }
                                        }
                                        PreferenceXml.writePreferenceXml(file12, "IndividualPreference", individualPreferences);
                                    } else {
                                        result.d("NOT_FOUND", "Directory not found", null);
                                        return;
                                    }
                                    result.b(Boolean.TRUE);
                                    return;
                                }
                                result.d("INVALID_ARG", "gamePath and settings required", null);
                                return;
                            }
                            break;
                        case 1852134220:
                            if (kr2Method.equals("pickDirectory")) {
                                mainActivity.pendingResult = result;
                                // The document-tree picker is started with its own request code,
                                // and the reply waits in pendingResult until the activity result
                                // arrives.
                                mainActivity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), mainActivity.REQUEST_PICK_DIRECTORY);
                                return;
                            }
                            break;
                    }
                }
                // Reached when the name is null, unknown, or shares a hash code with a known name
                // without being equal to it.
                result.c();
                return;
            case 1:
                String artemisMethod = (String) methodCall.p;
                if (artemisMethod != null) {
                    // A Java switch on a String throws on null, which is why the null check comes
                    // before it.
                    switch (artemisMethod) {
                        case "applyArtemisBasePatch":
                            String str17 = (String) methodCall.D("gamePath");
                            if (str17 != null) {
                                str = str17;
                            }
                            Boolean bool = (Boolean) methodCall.D("force");
                            // force defaults to true when absent. The job gets result and sends
                            // the reply.
                            aa.b0_2.q(mainActivity.scope, null, null, new ArtemisPatchJob(str, bool != null ? bool.booleanValue() : true, result, null), 3);
                            return;
                        case "getArtemisBasePatchStatus":
                            String str18 = (String) methodCall.D("gamePath");
                            if (str18 != null) {
                                str = str18;
                            }
                            // No patch is needed only when system.ini exists and names a boot entry.
                            boolean needsPatch;
                            CharSequence boot;
                            // Because && stops early, readSystemIniConfig runs only when
                            // system.ini is an existing file.
                            if (new File(str, "system.ini").isFile()
                                    && (boot = (CharSequence) GameLauncher.readSystemIniConfig(str).get("BOOT")) != null
                                    && !x9.m_2.M(boot)) {
                                needsPatch = false;
                            } else {
                                needsPatch = true;
                            }
                            // For example, a system.ini with a non-blank BOOT entry gives
                            // {needsPatch=false}, and a missing file gives {needsPatch=true}.
                            result.b(Collections.singletonMap("needsPatch", Boolean.valueOf(needsPatch)));
                            return;
                        case "getArtemisSettings":
                            String str19 = (String) methodCall.D("gamePath");
                            if (str19 != null) {
                                str = str19;
                            }
                            // The config map from system.ini is sent back unchanged.
                            result.b(GameLauncher.readSystemIniConfig(str));
                            return;
                        case "launchArtemisGame":
                            String str20 = (String) methodCall.D("gamePath");
                            if (str20 != null) {
                                try {
                                    GameLauncher.launchArtemisGame(mainActivity, str20);
                                    result.b(null);
                                    return;
                                } catch (Throwable th) {
                                    String message = th.getMessage();
                                    result.d("ARTEMIS_LAUNCH", message != null ? message : "launch failed", null);
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                        case "saveArtemisSettings":
                            String str21 = (String) methodCall.D("gamePath");
                            if (str21 != null) {
                                str = str21;
                            }
                            Map map3 = (Map) methodCall.D("settings");
                            // Absent settings are written as the shared empty map, and the reply
                            // is TRUE after the write returns.
                            GameLauncher.writeSystemIniConfig(str, map3 != null ? map3 : emptyMap);
                            result.b(Boolean.TRUE);
                            return;
                        case "scanArtemisGames":
                            String str22 = (String) methodCall.D("dirPath");
                            if (str22 != null) {
                                str = str22;
                            }
                            Integer num5 = (Integer) methodCall.D("maxDepth");
                            // maxDepth defaults to 2. The GameScanner job receives result and
                            // sends the reply.
                            aa.b0_2.q(mainActivity.scope, null, null, new GameScanner(str, num5 != null ? num5.intValue() : 2, result, null, 0), 3);
                            return;
                    }
                }
                result.c();
                return;
            case 2:
                String onsMethod = (String) methodCall.p;
                if (onsMethod != null) {
                    switch (onsMethod) {
                        case "deleteOnsSaveData":
                            String str24 = (String) methodCall.D("gamePath");
                            if (str24 != null) {
                                try {
                                    // The reply is whatever deleteOnsSaveData returns. Any
                                    // exception becomes DELETE_FAILED, with the stack trace as the
                                    // third argument.
                                    result.b(GameLauncher.deleteOnsSaveData(mainActivity, str24));
                                    return;
                                } catch (Exception e2) {
                                    EngineFileLog.error("BelnevioMain", "[ONS] deleteOnsSaveData failed", e2);
                                    result.d("DELETE_FAILED", e2.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e2));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                        case "getOnsSettings":
                            String str25 = (String) methodCall.D("gamePath");
                            // A missing path, or one rejected by x9.m_2.M, loads the global
                            // configuration. Any other path loads that game's configuration.
                            GameConfig config = (str25 == null || x9.m_2.M(str25)) ? GameConfig.loadGlobal(mainActivity) : GameConfig.loadForGame(mainActivity, str25);
                            LinkedHashMap linkedHashMap = new LinkedHashMap();
                            // Boolean options go out as "1" or "0" strings, so every value in the
                            // reply map is a string. For example, stretchFull true gives
                            // strechfull="1".
                            linkedHashMap.put("strechfull", config.stretchFull ? "1" : "0");
                            linkedHashMap.put("ignorecutout", config.ignoreCutout ? "1" : "0");
                            linkedHashMap.put("sharpness", config.sharpness ? "1" : "0");
                            linkedHashMap.put("sharpness_value", config.sharpnessValue());
                            linkedHashMap.put("disablevideo", config.disableVideo ? "1" : "0");
                            // The encoding field goes out as its name from
                            // GameConfig.encodingName, not as the raw field value.
                            linkedHashMap.put("encoding", GameConfig.encodingName(config.encoding));
                            linkedHashMap.put("scopedsavedir", config.scopedSaveDir ? "1" : "0");
                            result.b(linkedHashMap);
                            return;
                        case "launchOnsGame":
                            String str26 = (String) methodCall.D("gamePath");
                            if (str26 != null) {
                                try {
                                    GameLauncher.launchOnsGame(mainActivity, str26);
                                    result.b(null);
                                    return;
                                } catch (Exception e3) {
                                    EngineFileLog.error("BelnevioMain", "[ONS] Launch failed", e3);
                                    result.d("LAUNCH_FAILED", e3.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e3));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                        case "saveOnsSettings":
                            String str27 = (String) methodCall.D("gamePath");
                            Map map4 = (Map) methodCall.D("settings");
                            if (map4 != null) {
                                try {
                                    // Parsing happens inside the try, so a map that fromMap
                                    // rejects also ends as SAVE_FAILED.
                                    GameConfig newConfig = GameConfig.fromMap(map4);
                                    // Without a game path the settings are stored as global defaults.
                                    if (str27 == null || x9.m_2.M(str27)) {
                                        if (mainActivity != null) {
                                            try {
                                                // Global settings are stored as one string under
                                                // gameargs in the belnevio_ons preferences. apply()
                                                // writes in the background, and a failure here is
                                                // only logged, so the reply is still TRUE.
                                                mainActivity.getSharedPreferences("belnevio_ons", Context.MODE_PRIVATE).edit().putString("gameargs", newConfig.toGameArgs().toString()).apply();
                                            } catch (Throwable th2) {
                                                Log.w("OnsSettings", "saveGlobal failed", th2);
                                            }
                                        }
                                    } else {
                                        // With a non-blank path the configuration is saved for
                                        // that game. An exception from saveToGame becomes
                                        // SAVE_FAILED.
                                        newConfig.saveToGame(str27);
                                    }
                                    result.b(Boolean.TRUE);
                                    return;
                                } catch (Exception e4) {
                                    EngineFileLog.error("BelnevioMain", "[ONS] saveOnsSettings failed", e4);
                                    result.d("SAVE_FAILED", e4.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e4));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "settings required", null);
                            return;
                    }
                }
                result.c();
                return;
            case 3:
                // Intrinsics.areEqual accepts a null name and just returns false, so a null method
                // name reaches result.c() without a separate check.
                if (Intrinsics.areEqual((String) methodCall.p, "launchTyranoGame")) {
                    String str28 = (String) methodCall.D("gamePath");
                    if (str28 != null) {
                        try {
                            EngineFileLog.info("BelnevioEngine", "[Tyrano] Starting TyranoGameActivity: " + str28);
                            EngineFileLog.debug("BelnevioEngine", "[Tyrano] intent -> TyranoGameActivity path=" + str28);
                            // An explicit Intent to TyranoGameActivity carries gamePath as its
                            // only extra. The reply is sent once startActivity returns.
                            Intent intent4 = new Intent(mainActivity, TyranoGameActivity.class);
                            intent4.putExtra("gamePath", str28);
                            mainActivity.startActivity(intent4);
                            result.b(null);
                            return;
                        } catch (Exception e5) {
                            EngineFileLog.error("BelnevioMain", "[Tyrano] Launch failed", e5);
                            result.d("LAUNCH_FAILED", e5.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e5));
                            return;
                        }
                    }
                    result.d("INVALID_ARG", "gamePath required", null);
                    return;
                }
                result.c();
                return;
            case 4:
                String externalMethod = (String) methodCall.p;
                if (externalMethod != null) {
                    switch (externalMethod) {
                        case "isCitraInstalled":
                            PackageManager packageManager = mainActivity.getPackageManager();
                            List list2 = GameLauncher.citraPackages;
                            // An empty package list answers FALSE without asking the package
                            // manager.
                            if (list2 != null && list2.isEmpty()) {
                                result.b(Boolean.FALSE);
                                return;
                            }
                            // Installed if any known package name resolves.
                            Iterator it = list2.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    answer = false;
                                    break;
                                } else {
                                    try {
                                        // getPackageInfo throws NameNotFoundException for a
                                        // package that is not installed. The catch moves on to the
                                        // next name, and the first one that resolves ends the loop
                                        // with true. For example, with [a, b] where only b is
                                        // installed, a throws, b resolves, and the reply is TRUE.
                                        packageManager.getPackageInfo((String) it.next(), PackageManager.GET_ACTIVITIES);
                                        answer = true;
                                        break;
                                    } catch (PackageManager.NameNotFoundException unused) {
                                    }
                                }
                            }
                            result.b(Boolean.valueOf(answer));
                            return;
                        case "isPPSSPPInstalled":
                            PackageManager packageManager2 = mainActivity.getPackageManager();
                            List list3 = GameLauncher.pspPackages;
                            if (list3 != null && list3.isEmpty()) {
                                result.b(Boolean.FALSE);
                                return;
                            }
                            // This uses the same lookup as isCitraInstalled, over the pspPackages
                            // list.
                            Iterator it2 = list3.iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    answer = false;
                                    break;
                                } else {
                                    try {
                                        packageManager2.getPackageInfo((String) it2.next(), PackageManager.GET_ACTIVITIES);
                                        answer = true;
                                        break;
                                    } catch (PackageManager.NameNotFoundException unused2) {
                                    }
                                }
                            }
                            result.b(Boolean.valueOf(answer));
                            return;
                        case "isWinlatorInstalled":
                            // Installed means findWinlatorPackage returned a non-null value.
                            result.b(Boolean.valueOf(GameLauncher.findWinlatorPackage(mainActivity) != null));
                            return;
                        case "launchCitraGame":
                            String str30 = (String) methodCall.D("gamePath");
                            if (str30 != null) {
                                try {
                                    GameLauncher.launchCitraGame(mainActivity, str30);
                                    result.b(null);
                                    return;
                                } catch (Exception e6) {
                                    EngineFileLog.error("BelnevioMain", "[3DS] Launch failed", e6);
                                    result.d("LAUNCH_FAILED", e6.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e6));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                        case "launchPspGame":
                            String str31 = (String) methodCall.D("gamePath");
                            if (str31 != null) {
                                try {
                                    GameLauncher.launchPspGame(mainActivity, str31);
                                    result.b(null);
                                    return;
                                } catch (Exception e7) {
                                    EngineFileLog.error("BelnevioMain", "[PSP] Launch failed", e7);
                                    result.d("LAUNCH_FAILED", e7.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e7));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                        case "launchWinlatorGame":
                            String str32 = (String) methodCall.D("gamePath");
                            if (str32 != null) {
                                str = str32;
                            }
                            // launchTarget is optional and passed on as given, null included.
                            String str33 = (String) methodCall.D("launchTarget");
                            // gamePath defaults to "", so this length test rejects both an absent
                            // path and an empty one with INVALID_ARG.
                            if (str.length() > 0) {
                                try {
                                    GameLauncher.launchWinlatorGame(mainActivity, str, str33);
                                    result.b(null);
                                    return;
                                } catch (Exception e8) {
                                    EngineFileLog.error("BelnevioMain", "[Winlator] Launch failed", e8);
                                    result.d("LAUNCH_FAILED", e8.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e8));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                    }
                }
                result.c();
                return;
            default:
                String rpgMvMethod = (String) methodCall.p;
                // The method name is logged to logcat and to EngineFileLog before dispatch, so
                // unknown names are recorded too.
                String methodLog = app.downloader.Concat.concat("[RPGMV] method=", rpgMvMethod);
                Log.d("BelnevioMain", methodLog);
                EngineFileLog.write("D", "BelnevioMain", methodLog);
                if (rpgMvMethod != null) {
                    switch (rpgMvMethod) {
                        case "getRpgMvSettings":
                            String str35 = (String) methodCall.D("gamePath");
                            if (str35 != null) {
                                str = str35;
                            }
                            // The reply is the map returned by readRpgMvSettings for gamePath, or
                            // for "" when it is absent.
                            result.b(GameLauncher.readRpgMvSettings(str));
                            return;
                        case "launchRpgMvGame":
                            String str36 = (String) methodCall.D("gamePath");
                            if (str36 != null) {
                                try {
                                    EngineFileLog.info("BelnevioMain", "[RPGMV] Launching: " + str36);
                                    // settings is passed as given and may be null. The reply is
                                    // sent once the launch call returns.
                                    GameLauncher.launchRpgMvGame(mainActivity, str36, (Map) methodCall.D("settings"));
                                    result.b(null);
                                    return;
                                } catch (Exception e9) {
                                    EngineFileLog.error("BelnevioMain", "[RPGMV] Launch failed", e9);
                                    result.d("LAUNCH_FAILED", e9.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e9));
                                    return;
                                }
                            }
                            result.d("INVALID_ARG", "gamePath required", null);
                            return;
                        case "saveRpgMvSettings":
                            String str37 = (String) methodCall.D("gamePath");
                            if (str37 != null) {
                                str = str37;
                            }
                            Map map5 = (Map) methodCall.D("settings");
                            if (map5 == null) {
                                map5 = emptyMap;
                            }
                            // The settings file sits inside the game directory under this fixed
                            // name.
                            File settingsFile = new File(str, ".belnevio_rpgmv_settings");
                            LinkedHashMap storedSettings = GameLauncher.readRpgMvSettings(str);
                            // New values override the stored ones; one entry per line.
                            LinkedHashMap mergedSettings = new LinkedHashMap(storedSettings);
                            // putAll lets values from this call replace stored ones while keeping
                            // the stored order. For example, stored {a=1, b=2} with new {b=3}
                            // gives {a=1, b=3}.
                            mergedSettings.putAll(map5);
                            String content = b9.k_2.l0(mergedSettings.entrySet(), "\n", null, null, new TransformFunction(22), 30);
                            // Only the write is inside the try. A write failure becomes
                            // SAVE_FAILED with the stack trace as details.
                            try {
                                l9.j.n0(settingsFile, content, x9.a_2.a);
                            } catch (Exception e10) {
                                result.d("SAVE_FAILED", e10.getMessage(), kotlin.ExceptionsKt.stackTraceToString(e10));
                                return;
                            }
                            result.b(Boolean.TRUE);
                            return;
                        case "scanRpgMvGames":
                            String str38 = (String) methodCall.D("dirPath");
                            if (str38 != null) {
                                str = str38;
                            }
                            Integer num6 = (Integer) methodCall.D("maxDepth");
                            int intValue = num6 != null ? num6.intValue() : 2;
                            // For example, dirPath "/sdcard/Games" with no maxDepth logs "[RPGMV]
                            // scanRpgMvGames: /sdcard/Games, maxDepth=2".
                            String scanLog = "[RPGMV] scanRpgMvGames: " + str + ", maxDepth=" + intValue;
                            Log.d("BelnevioMain", scanLog);
                            EngineFileLog.write("D", "BelnevioMain", scanLog);
                            // The scan job receives result and sends the reply, so j returns here
                            // without replying.
                            aa.b0_2.q(mainActivity.scope, null, null, new GameScanner(str, intValue, result, null, 1), 3);
                            return;
                    }
                }
                // Reached for a null name or any name not matched above.
                result.c();
                return;
        }
    }
}
