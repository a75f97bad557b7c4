/*
 * Checks the kr2_launcher channel: library scans over a tree with one folder per engine kind,
 * single-game detection and startup-file listing. It also covers global and per-game settings,
 * folder renames, the storage-permission flow, the file pickers and the choice of launch activity.
 * Calls that wait on another screen use send, deliver the result through the shadow activity, then
 * await the pending reply. Files live in a temporary folder and each test gets its own
 * MainActivity.
 */
package app.archive;

import static app.archive.DartSide.args;
import static app.archive.DartSide.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Kr2ChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DartSide dart = new DartSide();

    /** A library holding one game of each engine kind, a plain folder with a nested game, and an archive. */
    private File library() throws Exception {
        // Each folder is named after what it should be reported as. misc holds its game one level
        // down, and pack.7z is a loose archive.
        File lib = tmp.newFolder("lib");
        file(lib, "kr/data.xp3", "");
        file(lib, "art/system.ini", "[WINDOWS]\nWIDTH=800\n");
        file(lib, "ons/arc.nsa", "");
        file(lib, "mv/www/js/rpg_core.js", "");
        file(lib, "mz/index.html", "");
        file(lib, "mz/js/rmmz_core.js", "");
        file(lib, "ty/resources/app.asar", "");
        file(lib, "psp/Game.iso", "");
        // The scan reports this entry by its Name line, not by its file name.
        file(lib, "win/g.desktop", "[Desktop Entry]\nName=Win Game\nExec=wine C:/g.exe\n");
        file(lib, "misc/kr2/startup.tjs", "");
        file(lib, "pack.7z", "7z");
        return lib;
    }

    /**
     * Maps each game name to its engine. The TreeMap sorts names so equality and toString are
     * stable, and a repeated name keeps the last engine.
     */
    private static Map<String, String> engines(Object games) {
        Map<String, String> byName = new TreeMap<>();
        for (Object game : (List<?>) games) {
            byName.put((String) ((Map<?, ?>) game).get("name"), (String) ((Map<?, ?>) game).get("engine"));
        }
        return byName;
    }

    @Test
    public void scanLibraryFindsEachEngineAndTheArchive() throws Exception {
        File lib = library();
        Map<String, Object> reply = dart.call("kr2_launcher", "scanLibrary", args("dirPath", lib.getPath())).map();
        assertEquals("ok", reply.get("status"));
        // psp is reported as Game, the image name without extension. The nested kr2 under misc
        // appears, while misc itself does not.
        Map<String, String> expected = new TreeMap<>();
        expected.put("kr", "krkr");
        expected.put("kr2", "krkr");
        expected.put("art", "artemis");
        expected.put("ons", "ons");
        expected.put("mv", "rpgmv");
        expected.put("mz", "rpgmv");
        expected.put("ty", "tyrano");
        expected.put("Game", "psp");
        expected.put("Win Game", "winlator");
        assertEquals(expected, engines(reply.get("games")));
        // The archive entry reports its name, format and a volume count of 1 for a single file.
        Map<?, ?> archive = (Map<?, ?>) ((List<?>) reply.get("archives")).get(0);
        assertEquals("pack.7z", archive.get("name"));
        assertEquals("7z", archive.get("format"));
        assertEquals(1, archive.get("volumeCount"));

        // A path that does not exist answers status missing rather than an error.
        Map<String, Object> missing = dart.call("kr2_launcher", "scanLibrary", args("dirPath", lib + "/none")).map();
        assertEquals("missing", missing.get("status"));
    }

    @Test
    public void scanLibrariesMergesRootsAndReportsEachPath() throws Exception {
        File lib = library();
        String gone = new File(lib, "gone").getPath();
        Map<String, Object> reply = dart.call("kr2_launcher", "scanLibraries",
                args("dirPaths", Arrays.asList(lib.getPath(), new File(lib, "kr").getPath(), gone, 7), "maxDepth", 3)).map();
        // Still nine games, so a game found under both roots is listed once.
        assertEquals(9, ((List<?>) reply.get("games")).size());
        // Statuses keep the input order and leave out the non-string 7.
        assertEquals(Arrays.asList(args("path", lib.getPath(), "status", "ok"),
                args("path", new File(lib, "kr").getPath(), "status", "ok"), args("path", gone, "status", "missing")),
                reply.get("pathStatuses"));
    }

    @Test
    public void scanLibrariesListsEachImageOfAnImageFolder() throws Exception {
        File lib = file(tmp.newFolder("lib"), "psp/A.iso", "");
        file(lib, "psp/B.cso", "");
        file(lib, "3ds/C.3ds", "");
        file(lib, "3ds/D.cia", "");
        // Giving the psp folder both under lib and directly still yields each image once.
        Map<String, Object> reply = dart.call("kr2_launcher", "scanLibraries",
                args("dirPaths", Arrays.asList(lib.getPath(), lib + "/psp"))).map();
        // Each image file is its own game, named without its extension. .cso counts as psp and
        // .cia as n3ds.
        assertEquals("{A=psp, B=psp, C=n3ds, D=n3ds}", engines(reply.get("games")).toString());
    }

    @Test
    public void detectGameSearchesBreadthFirstWithinMaxDepth() throws Exception {
        File root = file(tmp.newFolder("root"), "x/game/data.xp3", "");
        file(root, "y/z/w/ons/0.txt", "");
        // With no maxDepth nothing is found, as the shallowest game sits two levels down.
        assertNull(dart.call("kr2_launcher", "detectGame", args("dirPath", root.getPath())).value);
        // Depth 5 reaches both x/game at depth 2 and the ons folder at depth 4. Breadth-first
        // order meets the shallower one first.
        Map<String, Object> found = dart.call("kr2_launcher", "detectGame", args("dirPath", root.getPath(), "maxDepth", 5)).map();
        assertEquals(args("name", "game", "path", root + "/x/game", "startup", root + "/x/game/data.xp3", "engine", "krkr"), found);
    }

    @Test
    public void scanGamesListsKirikiriGamesWithTheirStartup() throws Exception {
        File lib = library();
        List<?> games = (List<?>) dart.call("kr2_launcher", "scanGames", args("dirPath", lib.getPath())).value;
        // A folder with startup.tjs uses the folder itself as startup, while one with an xp3
        // points at that file.
        Map<String, Object> kr2 = args("name", "kr2", "path", lib + "/misc/kr2", "startup", lib + "/misc/kr2");
        Map<String, Object> kr = args("name", "kr", "path", lib + "/kr", "startup", lib + "/kr/data.xp3");
        // Only these two of the library's games are returned.
        assertEquals(2, games.size());
        assertTrue(games.containsAll(Arrays.asList(kr, kr2)));
    }

    @Test
    public void listStartupFilesGivesXp3ThenExe() throws Exception {
        File game = file(tmp.newFolder("g"), "b.xp3", "");
        file(game, "A.XP3", "");
        file(game, "game.exe", "");
        file(game, "readme.txt", "");
        List<?> files = (List<?>) dart.call("kr2_launcher", "listStartupFiles", args("gamePath", game.getPath())).value;
        // xp3 files come first, matched without regard to case, then exe files; readme.txt is left
        // out.
        assertEquals(Arrays.asList(args("name", "A.XP3", "path", game + "/A.XP3"), args("name", "b.xp3", "path", game + "/b.xp3"),
                args("name", "game.exe", "path", game + "/game.exe")), files);
    }

    @Test
    public void kr2SettingsRoundTripAndMerge() {
        // The font value mixes quotes, angle brackets, ampersand, apostrophe, newline and tab, and
        // must come back unchanged.
        Map<String, Object> first = args("fps", "60", "font", "a \"b\" <c> & 'd'\n\te");
        // saveKr2Settings takes the settings map itself as its arguments.
        assertEquals(true, dart.call("kr2_launcher", "saveKr2Settings", first).value);
        // fps is overwritten and font is kept. n, whose value is an integer, does not come back.
        assertEquals(true, dart.call("kr2_launcher", "saveKr2Settings", args("fps", "30", "n", 1)).value);
        assertEquals(args("fps", "30", "font", first.get("font")), dart.call("kr2_launcher", "getKr2Settings", null).value);
        // A string instead of a map is rejected with INVALID_ARG.
        assertEquals("INVALID_ARG", dart.call("kr2_launcher", "saveKr2Settings", "x").code);
    }

    @Test
    public void individualSettingsRoundTrip() throws Exception {
        String game = tmp.newFolder("game").getPath();
        // A game with nothing saved gives an empty map, not null.
        assertEquals(Collections.emptyMap(), dart.call("kr2_launcher", "getKr2IndividualSettings", args("gamePath", game)).value);
        dart.call("kr2_launcher", "saveKr2IndividualSettings", args("gamePath", game, "settings", args("engine_version", "1.3.4")));
        dart.call("kr2_launcher", "saveKr2IndividualSettings", args("gamePath", game, "settings", args("scale", "2")));
        assertEquals(args("engine_version", "1.3.4", "scale", "2"),
                dart.call("kr2_launcher", "getKr2IndividualSettings", args("gamePath", game)).value);
        // Without a settings map the save fails with INVALID_ARG.
        assertEquals("INVALID_ARG", dart.call("kr2_launcher", "saveKr2IndividualSettings", args("gamePath", game)).code);
    }

    @Test
    public void renameGameFolderAndItsErrors() throws Exception {
        File game = tmp.newFolder("old");
        tmp.newFolder("taken");
        // A taken name gives EXISTS, a missing newName INVALID_ARG and a missing folder NOT_FOUND.
        assertEquals("EXISTS", dart.call("kr2_launcher", "renameGameFolder", args("gamePath", game.getPath(), "newName", "taken")).code);
        assertEquals("INVALID_ARG", dart.call("kr2_launcher", "renameGameFolder", args("gamePath", game.getPath())).code);
        assertEquals("NOT_FOUND", dart.call("kr2_launcher", "renameGameFolder", args("gamePath", game + "x", "newName", "n")).code);
        // On success the reply is the absolute path of the renamed folder, in the same parent as
        // the old one.
        assertEquals(new File(tmp.getRoot(), "new").getAbsolutePath(),
                dart.call("kr2_launcher", "renameGameFolder", args("gamePath", game.getPath(), "newName", "new")).value);
        assertFalse(game.exists());
    }

    @Test
    public void storageAccessIsAnsweredAfterTheSettingsScreen() {
        // An external dir is registered and the all-files-access app op starts at its default
        // mode, so checkStorage first answers false.
        ShadowEnvironment.addExternalDir("emulated");
        AppOpsManager appOps = dart.activity.getSystemService(AppOpsManager.class);
        int uid = dart.activity.getApplicationInfo().uid;
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, dart.activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertEquals(false, dart.call("kr2_launcher", "checkStorage", null).value);
        // Uses send, not call: the reply only comes after the settings screen returns, so call
        // would wait until its timeout.
        DartSide.Reply pending = dart.send("kr2_launcher", "requestStorage", null);
        ShadowActivity.IntentForResult asked = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", asked.intent.getAction());
        // The reply stays pending while the settings screen is open.
        assertFalse(pending.done);
        // The mode is set to allowed before the result comes back with code -1, and the pending
        // reply then answers true.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, dart.activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(dart.activity).receiveResult(asked.intent, -1, null);
        assertEquals(true, DartSide.await(pending).value);
        assertEquals(true, dart.call("kr2_launcher", "checkStorage", null).value);
    }

    @Test
    public void pickersAnswerWithTheResolvedPath() {
        DartSide.Reply dir = dart.send("kr2_launcher", "pickDirectory", null);
        ShadowActivity.IntentForResult asked = shadowOf(dart.activity).getNextStartedActivityForResult();
        // The directory picker is started with request code 1002.
        assertEquals(1002, asked.requestCode);
        // A tree URI on the primary volume for Games/VN. The reply is the matching path under the
        // external storage directory.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AGames%2FVN");
        shadowOf(dart.activity).receiveResult(asked.intent, -1, new Intent().setData(tree));
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root + "/Games/VN", DartSide.await(dir).value);

        DartSide.Reply font = dart.send("kr2_launcher", "pickFontFile", null);
        asked = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        // A single-document URI resolves the same way, giving Fonts/a.ttf under that root.
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AFonts%2Fa.ttf");
        shadowOf(dart.activity).receiveResult(asked.intent, -1, new Intent().setData(doc));
        assertEquals(root + "/Fonts/a.ttf", DartSide.await(font).value);
    }

    @Test
    public void launchGameStartsTheKr2ActivityTheEngineVersionPicks() throws Exception {
        File game = tmp.newFolder("kr");
        // With no engine setting, the default activity starts with engineVersion auto.
        Intent started = dart.launch("kr2_launcher", "launchGame", args("gamePath", game.getPath()));
        assertEquals("org.zalsavan.kirikiri2.KR2DirectLaunchActivity", started.getComponent().getClassName());
        assertEquals("auto", started.getStringExtra("engineVersion"));

        // A global 1.3.4, stored in Flutter's shared preferences under the flutter. prefix, picks
        // a separate activity.
        dart.activity.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.kr2_engine_version", "1.3.4").apply();
        started = dart.launch("kr2_launcher", "launchGame", args("gamePath", game.getPath()));
        assertEquals("org.zalsavan.kirikiri2.KR2DirectLaunch134Activity", started.getComponent().getClassName());

        // A per-game 1.3.5 outweighs the global 1.3.4. It goes back to the default activity, with
        // the version passed as an extra.
        dart.call("kr2_launcher", "saveKr2IndividualSettings", args("gamePath", game.getPath(), "settings", args("engine_version", "1.3.5")));
        started = dart.launch("kr2_launcher", "launchGame", args("gamePath", game.getPath()));
        assertEquals("org.zalsavan.kirikiri2.KR2DirectLaunchActivity", started.getComponent().getClassName());
        assertEquals("1.3.5", started.getStringExtra("engineVersion"));
    }
}
