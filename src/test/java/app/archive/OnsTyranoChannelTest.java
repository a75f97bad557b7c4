/*
 * Checks the ons_launcher and tyrano_launcher channels. Covered are ONS settings stored globally
 * and per game, deletion of save data in a game folder and in the app's ons_save folder, and the
 * launch intents with their arguments. Calls go through DartSide against a fresh MainActivity,
 * with game folders made in a temporary folder.
 */
package app.archive;

import static app.archive.DartSide.args;
import static app.archive.DartSide.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnsTyranoChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DartSide dart = new DartSide();

    @Test
    public void onsSettingsRoundTripGloballyAndPerGame() throws Exception {
        String game = tmp.newFolder("ons").getPath();
        // Before any save the defaults come back, every value as a string.
        Map<String, Object> defaults = dart.call("ons_launcher", "getOnsSettings", args()).map();
        assertEquals(args("strechfull", "0", "ignorecutout", "1", "sharpness", "0", "sharpness_value", "3.1", "disablevideo", "0",
                "encoding", "sjis", "scopedsavedir", "0"), defaults);

        Map<String, Object> global = args("strechfull", "1", "ignorecutout", "0", "sharpness", "1", "sharpness_value", "2.5",
                "disablevideo", "1", "encoding", "gbk", "scopedsavedir", "1");
        assertEquals(true, dart.call("ons_launcher", "saveOnsSettings", args("settings", global)).value);
        assertEquals(global, dart.call("ons_launcher", "getOnsSettings", args()).value);
        // A game with no settings of its own reads the global ones.
        assertEquals(global, dart.call("ons_launcher", "getOnsSettings", args("gamePath", game)).value);

        // Saving one key for the game changes it for that game only; the global value stays 1.
        dart.call("ons_launcher", "saveOnsSettings", args("gamePath", game, "settings", args("strechfull", "0")));
        assertEquals("0", dart.call("ons_launcher", "getOnsSettings", args("gamePath", game)).map().get("strechfull"));
        assertEquals("1", dart.call("ons_launcher", "getOnsSettings", args()).map().get("strechfull"));

        // An unknown encoding is refused with SAVE_FAILED, and a call with no settings gets
        // INVALID_ARG.
        assertEquals("SAVE_FAILED", dart.call("ons_launcher", "saveOnsSettings", args("settings", args("encoding", "ebcdic"))).code);
        assertEquals("INVALID_ARG", dart.call("ons_launcher", "saveOnsSettings", args("gamePath", game)).code);
    }

    @Test
    public void deleteOnsSaveDataCountsWhatItRemoved() throws Exception {
        File game = file(tmp.newFolder("g"), "save/s.dat", "");
        file(game, "SAVE12.PNG", "");
        file(game, "envdata", "");
        file(game, "save.dat", "");
        file(game, "0.txt", "");
        // A copy under the app's ons_save folder, named after the game folder g.
        file(dart.activity.getExternalFilesDir("ons_save"), "g/save1.dat", "");
        // Four removals: the save folder, SAVE12.PNG, envdata and the ons_save copy. save.dat and
        // 0.txt stay.
        assertEquals(4, dart.call("ons_launcher", "deleteOnsSaveData", args("gamePath", game.getPath())).value);
        assertEquals(Arrays.asList("0.txt", "save.dat"), Arrays.asList(new File(game.getPath()).list()).stream().sorted().toList());
        assertFalse(new File(dart.activity.getExternalFilesDir("ons_save"), "g").exists());
        assertEquals("INVALID_ARG", dart.call("ons_launcher", "deleteOnsSaveData", args()).code);
    }

    @Test
    public void launchOnsGameStartsOnscripterWithTheGameArguments() throws Exception {
        String game = file(tmp.newFolder("ons"), "0.txt", "").getPath();
        dart.call("ons_launcher", "saveOnsSettings", args("gamePath", game,
                "settings", args("strechfull", "1", "disablevideo", "1", "ignorecutout", "0", "encoding", "gbk")));
        Intent started = dart.launch("ons_launcher", "launchOnsGame", args("gamePath", game));
        assertEquals("com.belnevio.onscripter.ONScripterActivity", started.getComponent().getClassName());
        // Arguments come in this order: the root, then a flag for each enabled setting, then the
        // encoding. strechfull maps to --fullscreen2.
        assertEquals(Arrays.asList("--root", game, "--fullscreen2", "--no-video", "--enc:gbk"), started.getStringArrayListExtra("gameArgs"));
        // ignorecutout "0" becomes a false ignoreCutout extra.
        assertFalse(started.getBooleanExtra("ignoreCutout", true));
    }

    @Test
    public void launchTyranoGameStartsTheTyranoScreen() throws Exception {
        String game = file(tmp.newFolder("ty"), "index.html", "").getPath();
        Intent started = dart.launch("tyrano_launcher", "launchTyranoGame", args("gamePath", game));
        assertEquals("com.belnevio.tyrano.TyranoGameActivity", started.getComponent().getClassName());
        assertTrue("INVALID_ARG".equals(dart.call("tyrano_launcher", "launchTyranoGame", args()).code));
    }
}
