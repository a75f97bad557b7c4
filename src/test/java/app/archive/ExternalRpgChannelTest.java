/*
 * Checks the external_launcher and rpgmv_launcher channels against Robolectric's package manager
 * and file fixtures. install registers a package with the shadow package manager, after which the
 * emulator checks and launches see it; each test starts with none installed. Launch tests compare
 * the started intent's component, data and extras. Settings tests save twice and read the merged
 * map back.
 */
package app.archive;

import static app.archive.DartSide.args;
import static app.archive.DartSide.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalRpgChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DartSide dart = new DartSide();

    /**
     * Fills only the package and application names, which is all the checks below rely on.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(dart.activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void emulatorsAreFoundOnceInstalled() {
        // Before anything is installed, every check answers false.
        for (String method : new String[]{"isCitraInstalled", "isPPSSPPInstalled", "isWinlatorInstalled"}) {
            assertEquals(method, false, dart.call("external_launcher", method, null).value);
        }
        // These package names differ from the ones the launch test installs, so each check accepts
        // more than one package.
        install("org.azahar_emu.azahar");
        install("org.ppsspp.ppsspp.gold");
        install("com.example.Winlator.glibc");
        for (String method : new String[]{"isCitraInstalled", "isPPSSPPInstalled", "isWinlatorInstalled"}) {
            assertEquals(method, true, dart.call("external_launcher", method, null).value);
        }
    }

    @Test
    public void launchesSendTheEmulatorIntentOrTheNotInstalledError() throws Exception {
        // file returns the folder, so the ROM path is rebuilt by appending the file name.
        String rom = file(tmp.newFolder("3ds"), "g.3ds", "").getPath() + "/g.3ds";
        // Without the emulator the reply is a LAUNCH_FAILED error. Its message names the missing
        // emulator after EMULATOR_NOT_INSTALLED:.
        DartSide.Reply missing = dart.call("external_launcher", "launchCitraGame", args("gamePath", rom));
        assertEquals("LAUNCH_FAILED", missing.code);
        assertEquals("EMULATOR_NOT_INSTALLED:Citra/Azahar", missing.message);
        assertEquals("EMULATOR_NOT_INSTALLED:PPSSPP", dart.call("external_launcher", "launchPspGame", args("gamePath", rom)).message);
        assertEquals("EMULATOR_NOT_INSTALLED:Winlator", dart.call("external_launcher", "launchWinlatorGame", args("gamePath", rom)).message);

        install("org.citra.citra_emu");
        Intent started = dart.launch("external_launcher", "launchCitraGame", args("gamePath", rom));
        // Once the package is present, the intent names its emulation activity, carries the ROM as
        // a file URI and is typed application/octet-stream.
        assertEquals("org.citra.citra_emu/org.citra.citra_emu.activities.EmulationActivity", started.getComponent().flattenToString());
        assertEquals("file://" + rom, started.getDataString());
        assertEquals("application/octet-stream", started.getType());

        install("org.ppsspp.ppsspp");
        started = dart.launch("external_launcher", "launchPspGame", args("gamePath", rom));
        assertEquals("org.ppsspp.ppsspp/org.ppsspp.ppsspp.PpssppActivity", started.getComponent().flattenToString());
        // This launch uses ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
    }

    @Test
    public void launchWinlatorGameReadsTheDesktopEntry() throws Exception {
        // The folder name ends in -3, which comes back as container_id 3.
        File game = file(tmp.newFolder("xuser-3"), "g.desktop",
                "[Desktop Entry]\nName=G\nExec=env WINEPREFIX=x wine \"C:\\Games\\G\\g.exe\" -opt\n");
        install("com.winlator");
        // launchTarget names the desktop file inside gamePath.
        Intent started = dart.launch("external_launcher", "launchWinlatorGame", args("gamePath", game.getPath(), "launchTarget", "g.desktop"));
        assertEquals("com.winlator/com.winlator.XServerDisplayActivity", started.getComponent().flattenToString());
        assertEquals(3, started.getIntExtra("container_id", 0));
        assertEquals(game + "/g.desktop", started.getStringExtra("shortcut_path"));
        // The quoted path after wine becomes exec_path with forward slashes, dropping the env
        // prefix and the -opt argument. start_path is that path's folder.
        assertEquals("C:/Games/G/g.exe", started.getStringExtra("exec_path"));
        assertEquals("C:/Games/G", started.getStringExtra("start_path"));
        // A missing gamePath gives INVALID_ARG even when launchTarget is present.
        assertEquals("INVALID_ARG", dart.call("external_launcher", "launchWinlatorGame", args("launchTarget", "x")).code);
    }

    @Test
    public void rpgMvSettingsRoundTripAndScan() throws Exception {
        // mv is marked by www/js/rpg_core.js. mz, one level deeper under more, is marked by
        // package.json plus an empty www folder.
        File lib = file(tmp.newFolder("lib"), "mv/www/js/rpg_core.js", "");
        file(lib, "more/mz/package.json", "{\"name\":\"rmmz-game\"}");
        new File(lib, "more/mz/www").mkdirs();
        String mv = lib + "/mv";
        // The second save adds showModMenu while the first two keys stay, so saving merges.
        dart.call("rpgmv_launcher", "saveRpgMvSettings", args("gamePath", mv, "settings", args("orientation", "portrait", "fpsLimit", "30")));
        dart.call("rpgmv_launcher", "saveRpgMvSettings", args("gamePath", mv, "settings", args("showModMenu", "0")));
        assertEquals(args("orientation", "portrait", "fpsLimit", "30", "showModMenu", "0"),
                dart.call("rpgmv_launcher", "getRpgMvSettings", args("gamePath", mv)).value);

        List<?> games = (List<?>) dart.call("rpgmv_launcher", "scanRpgMvGames", args("dirPath", lib.getPath())).value;
        assertEquals(2, games.size());
        for (Object game : games) {
            Map<?, ?> found = (Map<?, ?>) game;
            // gameType must be mv for the folder named mv and mz for the other.
            assertEquals(found.get("name").equals("mv") ? "mv" : "mz", found.get("gameType"));
        }
    }

    @Test
    public void launchRpgMvGameStartsTheRpgMakerScreenWithItsSettings() throws Exception {
        String game = file(tmp.newFolder("mz"), "index.html", "").getPath();
        file(new File(game), "js/rmmz_core.js", "");
        // The saved settings hold portrait and keepScreen "0", while the launch call passes
        // keepScreen true and fpsLimit 45.
        dart.call("rpgmv_launcher", "saveRpgMvSettings", args("gamePath", game, "settings", args("orientation", "portrait", "keepScreen", "0")));
        Intent started = dart.launch("rpgmv_launcher", "launchRpgMvGame", args("gamePath", game, "settings", args("fpsLimit", 45, "keepScreen", true)));
        assertEquals("com.belnevio.rpgmaker.RpgMakerGameActivity", started.getComponent().getClassName());
        // The folder holds index.html and js/rmmz_core.js and is launched as mz.
        assertEquals("mz", started.getStringExtra("gameType"));
        assertEquals("portrait", started.getStringExtra("orientation"));
        // keepScreen ends up true, so settings in the launch call win over saved ones. Orientation
        // still comes from the saved map.
        assertEquals(true, started.getBooleanExtra("keepScreen", false));
        // showVirtualGamepad is true though no setting asks for it.
        assertEquals(true, started.getBooleanExtra("showVirtualGamepad", false));
        assertEquals(45, started.getIntExtra("fpsLimit", 0));
        assertEquals("INVALID_ARG", dart.call("rpgmv_launcher", "launchRpgMvGame", args()).code);
    }
}
