/*
 * Drives the artemis_launcher channel through DartSide, and calls ArtemisCompat's archive reader
 * directly. It checks the replies, the files written into a temporary game folder and the intents
 * started. Archive fixtures come from pfs, which builds a root.pfs in memory; pfsGame puts one in
 * a folder with a script, a system.ini and a table. Each test gets a fresh MainActivity and
 * temporary folder, so no state passes between tests.
 */
package app.archive;

import static app.archive.DartSide.args;
import static app.archive.DartSide.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import app.patch.ArtemisCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArtemisChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new MainActivity per test, because JUnit makes one instance of the class for each test
     * method.
     */
    private final DartSide dart = new DartSide();

    /**
     * Table bytes stored in the archive and compared byte for byte once the patch has written them
     * out.
     */
    private static final byte[] TABLE = {1, 2, 3, (byte) 0xff, 0};

    /** An Artemis archive: "pf", version, index size, index (count; per file name length, name, 4 spare bytes, offset, size), data. */
    static byte[] pfs(char version, Map<String, byte[]> files) throws Exception {
        // The index starts with the 4-byte file count. Each entry adds 16 bytes (name length,
        // spare, offset, size) plus its UTF-8 name. For pfsGame's names of 12, 10 and 29 bytes
        // this gives 4 + 28 + 26 + 45 = 103.
        int indexSize = 4;
        for (String name : files.keySet()) {
            indexSize += 16 + name.getBytes(StandardCharsets.UTF_8).length;
        }
        ByteBuffer index = ByteBuffer.allocate(indexSize).order(ByteOrder.LITTLE_ENDIAN).putInt(files.size());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            byte[] name = entry.getKey().getBytes(StandardCharsets.UTF_8);
            // Offsets count from the start of the whole archive: 7 header bytes ("pf", version,
            // 4-byte index size), then the index, then earlier data. In pfsGame the script lands
            // at 7 + 103 = 110 and system.ini at 111. The 36-byte ini then puts the table at 147.
            index.putInt(name.length).put(name).putInt(0).putInt(7 + indexSize + data.size()).putInt(entry.getValue().length);
            data.write(entry.getValue());
        }
        byte[] body = data.toByteArray();
        // Version '8' XORs the data with the SHA-1 of the finished index, so the key depends on
        // every name and offset. Other versions leave the data plain, as pfsReaderRules uses with
        // '2'.
        if (version == '8') {
            byte[] key = MessageDigest.getInstance("SHA-1").digest(index.array());
            int start = 0;
            for (byte[] content : files.values()) {
                // The key position restarts at zero for each file, since i counts within one
                // file's content. Both loops walk the same map, so body offsets line up with the
                // order the data was written.
                for (int i = 0; i < content.length; i++) {
                    body[start + i] ^= key[i % key.length];
                }
                start += content.length;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'p', 'f', (byte) version});
        // The index size is little-endian, like every integer in the index.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(indexSize).array());
        out.write(index.array());
        out.write(body);
        return out.toByteArray();
    }

    private File pfsGame(String name, char version) throws Exception {
        File game = tmp.newFolder(name);
        Map<String, byte[]> files = new LinkedHashMap<>();
        // The LinkedHashMap fixes the entry order and so the offsets; names use backslash
        // separators as stored in the archive.
        files.put("script\\a.ast", "x".getBytes(StandardCharsets.UTF_8));
        files.put("system.ini", "[WINDOWS]\r\nWIDTH=1920\r\nHEIGHT=1080\r\n".getBytes(StandardCharsets.UTF_8));
        files.put("system\\table\\list_windows.tbl", TABLE);
        Files.write(new File(game, "root.pfs").toPath(), pfs(version, files));
        return game;
    }

    @Test
    public void basePatchOnALooseSystemIni() throws Exception {
        // HEIGHT has spaces round the equals sign and CHARSET sits behind a semicolon. The reply's
        // width and height show how the patch reads such lines.
        File game = file(tmp.newFolder("g"), "system.ini", "[WINDOWS]\nWIDTH=1024\nHEIGHT = 576\n;CHARSET=SJIS\n");
        // This _ja table is what the reply counts as renamedFiles 1 and what reappears later as
        // list_android_ja.tbl.
        file(game, "system/table/list_windows_ja.tbl", "t");
        String path = game.getPath();
        assertEquals(args("needsPatch", true), dart.call("artemis_launcher", "getArtemisBasePatchStatus", args("gamePath", path)).value);
        // No force argument is passed, yet the message ends in +force. The later apply with force
        // false stops at already_patched.
        Map<String, Object> reply = dart.call("artemis_launcher", "applyArtemisBasePatch", args("gamePath", path)).map();
        assertEquals(args("applied", true, "skipped", false, "message", "ok+renamed=1+force", "width", "1024", "height", "576",
                "extractedIni", false, "renamedFiles", 1, "needsPatch", false), reply);
        // getArtemisSettings returns keys from every section, so the WINDOWS values sit beside the
        // keys the patch added.
        Map<String, Object> ini = dart.call("artemis_launcher", "getArtemisSettings", args("gamePath", path)).map();
        assertEquals(args("WIDTH", "1024", "HEIGHT", "576", "SIDECUT", "0", "BOOT", "system/first.iet", "FONT_CACHE_SIZE", "8388608",
                "CHARSET", "UTF-8", "_BELNEVIO_BASE_PATCH", "1"), ini);
        // The rename keeps the file content, shown by the single byte t.
        assertEquals("t", new String(Files.readAllBytes(new File(game, "system/table/list_android_ja.tbl").toPath())));
        assertEquals(args("needsPatch", false), dart.call("artemis_launcher", "getArtemisBasePatchStatus", args("gamePath", path)).value);
        assertEquals("already_patched",
                dart.call("artemis_launcher", "applyArtemisBasePatch", args("gamePath", path, "force", false)).map().get("message"));
    }

    @Test
    public void basePatchTakesSystemIniAndTablesFromAnEncryptedPfs() throws Exception {
        // Nothing lies loose in this folder, so system.ini and the table both have to come out of
        // the encrypted root.pfs.
        File game = pfsGame("p", '8');
        Map<String, Object> reply = dart.call("artemis_launcher", "applyArtemisBasePatch", args("gamePath", game.getPath())).map();
        assertEquals("ok+ini_from_pfs+force", reply.get("message"));
        assertEquals(true, reply.get("extractedIni"));
        assertEquals("1920", reply.get("width"));
        assertEquals("1080", reply.get("height"));
        // The archive's list_windows.tbl is written out unchanged as list_android.tbl.
        assertArrayEquals(TABLE, Files.readAllBytes(new File(game, "system/table/list_android.tbl").toPath()));
    }

    @Test
    public void pfsReaderRules() throws Exception {
        File plain = pfsGame("plain", '2');
        // The third argument matches the full backslash path inside the archive.
        assertArrayEquals(TABLE, ArtemisCompat.readFileFromPfs(plain, null, "system\\table\\list_windows.tbl"));
        // The second argument finds a.ast by its last path part, ignoring case.
        assertArrayEquals("x".getBytes(StandardCharsets.UTF_8), ArtemisCompat.readFileFromPfs(plain, "A.AST", null));
        assertNull(ArtemisCompat.readFileFromPfs(plain, "missing.ini", null));
        // This root.pfs does not start with pf, and the reader answers null for it.
        File bad = file(tmp.newFolder("bad"), "root.pfs", "zz8................");
        assertNull(ArtemisCompat.readFileFromPfs(bad, "system.ini", null));
        // patchDirectory rejects a path that points at the archive file itself.
        assertEquals("not_a_directory", ArtemisCompat.patchDirectory(bad + "/root.pfs", true).message);
    }

    @Test
    public void settingsRoundTripAndScan() throws Exception {
        File lib = file(tmp.newFolder("lib"), "a/system.ini", "[WINDOWS]\n");
        file(lib, "b/c/root.pfs.000", "");
        file(lib, "d/data.xp3", "");
        String a = lib + "/a";
        // The second save replaces _ORIENTATION and adds _KEEP_SCREEN, so saving merges into what
        // is already stored.
        dart.call("artemis_launcher", "saveArtemisSettings", args("gamePath", a, "settings", args("_ORIENTATION", "portrait")));
        dart.call("artemis_launcher", "saveArtemisSettings", args("gamePath", a, "settings", args("_ORIENTATION", "landscape", "_KEEP_SCREEN", "0")));
        assertEquals(args("_ORIENTATION", "landscape", "_KEEP_SCREEN", "0"),
                dart.call("artemis_launcher", "getArtemisSettings", args("gamePath", a)).value);
        // Saved keys go into an [ANDROID] section after the existing text, separated by a blank
        // line. They are written as key = value lines with no final newline.
        assertEquals("[WINDOWS]\n\n[ANDROID]\n_ORIENTATION = landscape\n_KEEP_SCREEN = 0",
                new String(Files.readAllBytes(new File(a, "system.ini").toPath()), StandardCharsets.UTF_8));
        // Two of the three candidate folders are reported, and the first is tagged artemis.
        List<?> games = (List<?>) dart.call("artemis_launcher", "scanArtemisGames", args("dirPath", lib.getPath())).value;
        assertEquals(2, games.size());
        assertEquals("artemis", ((Map<?, ?>) games.get(0)).get("engine"));
    }

    /**
     * Returns the intent the channel call started, or null if nothing was started.
     */
    private Intent launch(File game) {
        return dart.launch("artemis_launcher", "launchArtemisGame", args("gamePath", game.getPath()));
    }

    @Test
    public void launchStartsTheVariantTheSettingOrMarkerPicks() throws Exception {
        File plain = file(tmp.newFolder("v1"), "system.ini", "[WINDOWS]\nWIDTH=640\n");
        Intent started = launch(plain);
        assertEquals("com.priratec.ArtemisGameActivity", started.getComponent().getClassName());
        // A folder with neither marker nor variant setting starts the base activity with automatic
        // fallback and orientation extra 6.
        assertEquals(true, started.getBooleanExtra("artemisAutoFallback", false));
        assertEquals(6, started.getIntExtra("orientation", -1));

        File marked = file(tmp.newFolder("v2"), "system.ini", "[WINDOWS]\n");
        // The empty .compatible file alone switches to V2 and turns fallback off.
        file(marked, ".compatible", "");
        started = launch(marked);
        assertEquals("com.priratec.ArtemisGameActivityV2", started.getComponent().getClassName());
        assertEquals(false, started.getBooleanExtra("artemisAutoFallback", true));

        // A saved _ENGINE_VARIANT outweighs the marker. The orientation and keep-screen settings
        // become extras: portrait as 1, "0" as false.
        dart.call("artemis_launcher", "saveArtemisSettings", args("gamePath", marked.getPath(),
                "settings", args("_ENGINE_VARIANT", "v3", "_ORIENTATION", "portrait", "_KEEP_SCREEN", "0")));
        started = launch(marked);
        assertEquals("com.priratec.ArtemisGameActivityV3", started.getComponent().getClassName());
        assertEquals("v3", started.getStringExtra("engineVariant"));
        assertEquals(1, started.getIntExtra("orientation", -1));
        assertEquals(false, started.getBooleanExtra("keepScreen", true));
        // With no gamePath the call answers with an INVALID_ARG error.
        assertEquals("INVALID_ARG", dart.call("artemis_launcher", "launchArtemisGame", args()).code);
    }
}
