/*
 * Supplies one of two lazily computed values for a WebResourceLoader, chosen by index. Index 0
 * reads the game's encryption key from its System.json; any other index prepares a per-game cache
 * directory under the app cache.
 */
package app.gamepad;

import kotlin.collections.CollectionsKt;
import java.io.File;

import org.json.JSONObject;


public final class ResourceKeySupplier implements kotlin.jvm.functions.Function0 {

    public final int index;
    public final WebResourceLoader owner;

    public ResourceKeySupplier(WebResourceLoader owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0: {
                File file = this.owner.root;

                // Both case spellings are tried in order; a file that fails to read or parse falls
                // through to the next one.
                for (Object item : CollectionsKt.listOf(new File[]{new File(file, "data/System.json"), new File(file, "data/system.json")})) {
                    File f = (File) item;
                    if (f.isFile()) {
                        try {
                            String optString = new JSONObject(l9.j.l0(f, x9.a_2.a)).optString("encryptionKey", "");
                            optString.getClass();
                            // An empty or absent key ends the search with null, without trying the
                            // other file.
                            if (optString.length() == 0) {
                                return null;
                            }
                            // Hex pairs become bytes: "0aff" gives 0x0A and 0xFF (stored as -1).
                            // An odd-length string drops its last character.
                            byte[] key = new byte[optString.length() / 2];
                            for (int i = 0; i < key.length; i++) {
                                int pos = i * 2;
                                String substring = optString.substring(pos, pos + 2);
                                kotlin.text.CharsKt.checkRadix(16);
                                key[i] = (byte) Integer.parseInt(substring, 16);
                            }
                            return key;
                        } catch (Exception ignored) {
                        }
                    }
                }
                return null;
            }
            default: {
                WebResourceLoader loader = this.owner;
                File cacheDir = loader.activity.getCacheDir();
                int hashCode = loader.root.getName().hashCode();
                // Named from the hash code of the root folder's name, so the same game folder maps
                // to the same directory on every run.
                File dir = new File(cacheDir, "rpg_dec_" + hashCode);
                dir.mkdirs();
                return dir;
            }
        }
    }
}
