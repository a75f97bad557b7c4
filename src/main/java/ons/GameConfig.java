/*
 * Holds one game's engine options, reads them from JSON string flags, writes them back under the
 * same keys, and turns them into the engine's command-line arguments. Loading prefers a JSON file
 * in the game folder and falls back to the global JSON string in shared preferences. Any JSON or
 * value error yields a config of all defaults, never a partial one. The encoding is kept as an
 * index into ENCODINGS, so stored values and arguments always use the listed names.
 */
package ons;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * ONScripter settings of one game, or the global defaults: stored as JSON under the settings
 * keys (SharedPreferences "belnevio_ons" / "gameargs" for the global ones, a file in the game
 * folder for a game's own), and turned into the engine's command line.
 */
public final class GameConfig {
    /**
     * This is the file name inside the game folder that loadForGame reads and saveToGame writes.
     */
    public static final String GAME_FILE = ".belnevio_ons.json";
    /**
     * The default encoding index 0 means the first name in this array, so reordering it changes
     * the default.
     */
    public static final String[] ENCODINGS = {"sjis", "gbk"};

    public boolean stretchFull;
    /**
     * This is the only flag that is on by default.
     */
    public boolean ignoreCutout = true;
    public boolean sharpness;
    /**
     * The default level is 3.1, which is written out as "3.1".
     */
    public float sharpnessLevel = 3.1f;
    public boolean disableVideo;
    public boolean scopedSaveDir;
    public int encoding;

    public static String encodingName(int encoding) {
        // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException; fromMap only ever stores
        // valid indices.
        return ENCODINGS[encoding];
    }

    public String sharpnessValue() {
        // Float's string form always has a fraction part, so 3.1f gives "3.1" and 2f gives "2.0".
        return String.valueOf(sharpnessLevel);
    }

    /** Flags are "1" (or "true") for on; a key left out keeps its default. */
    public static GameConfig fromMap(Map<?, ?> map) {
        GameConfig config = new GameConfig();
        // Each flag passes its own default as the fallback, so a missing "ignorecutout" key keeps
        // the value true.
        config.stretchFull = flag(map.get("strechfull"), config.stretchFull);
        config.ignoreCutout = flag(map.get("ignorecutout"), config.ignoreCutout);
        config.sharpness = flag(map.get("sharpness"), config.sharpness);
        config.disableVideo = flag(map.get("disablevideo"), config.disableVideo);
        config.scopedSaveDir = flag(map.get("scopedsavedir"), config.scopedSaveDir);
        Object level = map.get("sharpness_value");
        if (level != null && !level.toString().trim().isEmpty()) {
            // Text that is not a number throws NumberFormatException, an IllegalArgumentException
            // that fromJson catches before returning all defaults. A blank or missing value keeps
            // 3.1.
            config.sharpnessLevel = Float.parseFloat(level.toString().trim());
        }
        Object encoding = map.get("encoding");
        if (encoding != null) {
            // Case and surrounding spaces are ignored, so " GBK " gives index 1.
            int index = Arrays.asList(ENCODINGS).indexOf(encoding.toString().trim().toLowerCase(Locale.ROOT));
            if (index < 0) {
                // An unknown name fails the whole load; through fromJson, that means all defaults.
                throw new IllegalArgumentException("unknown encoding: " + encoding);
            }
            config.encoding = index;
        }
        return config;
    }

    private static boolean flag(Object value, boolean fallback) {
        if (value == null) {
            return fallback;
        }
        String text = value.toString().trim();
        // A present value other than "1" or "true" (in any case) means off, so "0", "yes" and ""
        // all give false; the fallback applies only when the key is absent.
        return text.equals("1") || text.equalsIgnoreCase("true");
    }

    /**
     * Every value is written as a string in the form fromMap reads, so a save followed by a load
     * reproduces every field.
     */
    public JSONObject toGameArgs() {
        JSONObject json = new JSONObject();
        try {
            json.put("strechfull", stretchFull ? "1" : "0");
            json.put("ignorecutout", ignoreCutout ? "1" : "0");
            json.put("sharpness", sharpness ? "1" : "0");
            json.put("sharpness_value", sharpnessValue());
            json.put("disablevideo", disableVideo ? "1" : "0");
            json.put("encoding", encodingName(encoding));
            json.put("scopedsavedir", scopedSaveDir ? "1" : "0");
        } catch (JSONException e) {
            // Only string values under constant keys are put, so no JSONException is expected
            // here; the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static GameConfig fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            HashMap<String, Object> map = new HashMap<>();
            // Values keep their JSON type and fromMap reads them through toString, so a JSON true
            // or 1 turns a flag on, but 1.0 gives "1.0" and turns it off.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return fromMap(map);
        } catch (JSONException | IllegalArgumentException e) {
            return new GameConfig();
        }
    }

    public static GameConfig loadGlobal(Context context) {
        // Mode 0 is MODE_PRIVATE. With no stored preference, the defaults are used.
        String stored = context.getSharedPreferences("belnevio_ons", 0).getString("gameargs", null);
        return stored != null ? fromJson(stored) : new GameConfig();
    }

    /** A game's own settings, or the global ones while it has none. */
    public static GameConfig loadForGame(Context context, String gamePath) {
        File file = new File(gamePath, GAME_FILE);
        // A missing file, or a folder with that name, falls back to the global settings.
        if (!file.isFile()) {
            return loadGlobal(context);
        }
        try {
            return fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An unreadable file falls back to the global settings, but a readable file with bad
            // content gives defaults through fromJson, not the global settings.
            return loadGlobal(context);
        }
    }

    public static GameConfig load(Context context, String gamePath) {
        // A null or blank path always means the global settings.
        return gamePath == null || gamePath.trim().isEmpty() ? loadGlobal(context) : loadForGame(context, gamePath);
    }

    public void saveToGame(String gamePath) throws IOException {
        // Any existing file is overwritten. If the game folder does not exist, an IOException is
        // thrown.
        Files.write(new File(gamePath, GAME_FILE).toPath(), toGameArgs().toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The engine's command line: game root, save folder (the app's own ons_save/<game> when
     * scoped saves are on, as deleteOnsSaveData expects), then the display and text options.
     */
    public ArrayList<String> buildArgs(Context context, String gamePath) {
        ArrayList<String> args = new ArrayList<>();
        args.add("--root");
        args.add(gamePath);
        // getExternalFilesDir returns null when external storage is unavailable; the save folder
        // argument is then left out even with scoped saves on.
        File saveRoot = scopedSaveDir ? context.getExternalFilesDir("ons_save") : null;
        if (saveRoot != null) {
            // The folder is named after the last path element of the game path, so "/games/Foo"
            // saves to ons_save/Foo, and two games in folders of the same name share one.
            File saveDir = new File(saveRoot, new File(gamePath).getName());
            // The folder is created ahead of time so the engine finds it; an existing one is left
            // as is.
            saveDir.mkdirs();
            args.add("--save-dir");
            args.add(saveDir.getAbsolutePath());
        }
        // Exactly one of the two fullscreen flags is always passed.
        args.add(stretchFull ? "--fullscreen2" : "--fullscreen");
        if (sharpness) {
            args.add("--sharpness=" + sharpnessValue());
        }
        if (disableVideo) {
            args.add("--no-video");
        }
        // With defaults and path "/g" the full list is ["--root", "/g", "--fullscreen",
        // "--enc:sjis"].
        args.add("--enc:" + encodingName(encoding));
        return args;
    }
}
