/*
 * Loads patch scripts from the app's assets, decrypting any that start with a fixed header, and
 * caches the results by path. Each loader resolves a name through x9.m_2.f0 and checks the shared
 * patchCache. On a miss it reads the whole asset, passes the bytes through decrypt and caches the
 * result. Both loaders are synchronized on the single instance, so a cache check and its put are
 * never split by another loader call.
 */
package app.gamepad;

import android.util.Log;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AssetVault {

    public static final AssetVault instance = new AssetVault();

    /**
     * Header that marks encrypted data; its length sets every later offset.
     */
    public static final byte[] magic = {65, 73, 78, 71, 49};
    // Key material placeholders; the AES key is keyPartA XOR keyPartB.
    public static final byte[] keyPartA = new byte[32];
    public static final byte[] keyPartB = new byte[32];
    /**
     * Shared by both loaders and keyed by resolved path. It holds either decrypted bytes or the
     * unchanged bytes of assets that lacked the header.
     */
    public static final LruCache patchCache = new LruCache(32, 0.75f, true, 0);

    public static byte[] decrypt(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int keyIndex = 0;
        // Magic header, 12-byte IV and 16-byte GCM tag at the least.
        if (data.length < magic.length + 12 + 16) {
            // Too short to be encrypted: with a 5-byte header the minimum is 5 + 12 + 16 = 33
            // bytes, so inputs of 32 bytes or fewer come back unchanged.
            return data;
        }
        for (int i = 0; i < magic.length; i++) {
            if (data[i] != magic[i]) {
                return data;
            }
        }
        try {
            // The range from offset 5 to 17 is passed as the IV, and offset 17 to the end as the
            // ciphertext, whose last 16 bytes GCM reads as the tag.
            byte[] iv = b9.j.Y0(magic.length, magic.length + 12, data);
            byte[] cipherText = b9.j.Y0(magic.length + 12, data.length, data);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] key = new byte[32];
            while (keyIndex < 32) {
                key[keyIndex] = (byte) (keyPartB[keyIndex] ^ keyPartA[keyIndex]);
                keyIndex++;
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The 128-bit tag length matches the 16 bytes reserved
            // above, and doFinal throws if the tag does not verify.
            cipher.init(2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            String message = "decrypt failed: " + e.getMessage();
            Log.e("BelnevioAssetVault", message);
            EngineLog.INSTANCE.writeLine("E", "BelnevioAssetVault", message);
            // The failure is logged and rethrown. Callers treat it as a missing asset and cache
            // nothing, so the next call tries again.
            throw e;
        }
    }

    public final synchronized byte[] loadFpsLimiter(RpgMakerGameActivity activity) {
        String path = x9.m_2.f0("patches/fps-limiter.js", '/');
        byte[] cached = (byte[]) patchCache.get(path);
        if (cached != null) {
            return cached;
        }
        try {
            InputStream stream = activity.getAssets().open(path);
            byte[] raw;
            try {
                raw = kotlin.io.ByteStreamsKt.readBytes(stream);
            } catch (Throwable th) {
                // closeFinally closes the stream and the exception goes on to the outer catch; on
                // success the stream is closed below.
                kotlin.io.CloseableKt.closeFinally(stream, th);
                throw th;
            }
            stream.close();
            byte[] decrypted = decrypt(raw);
            patchCache.put(path, decrypted);
            return decrypted;
        } catch (Exception e) {
            // A missing asset, a read error and a decryption failure all give null.
            return null;
        }
    }

    public final synchronized kotlin.Pair loadFirstAvailable(RpgMakerGameActivity activity, List list) {
        // Candidates are tried in list order. The first cache hit or successful load wins and is
        // returned with its resolved path.
        for (String name : (List<String>) list) {
            String path = x9.m_2.f0(name, '/');
            byte[] cached = (byte[]) patchCache.get(path);
            if (cached != null) {
                return new kotlin.Pair(path, cached);
            }
            try {
                InputStream stream = activity.getAssets().open(path);
                byte[] raw;
                try {
                    raw = kotlin.io.ByteStreamsKt.readBytes(stream);
                } catch (Throwable th) {
                    kotlin.io.CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                stream.close();
                byte[] decrypted = decrypt(raw);
                patchCache.put(path, decrypted);
                return new kotlin.Pair(path, decrypted);
            } catch (Exception e) {
                // Missing or unreadable asset: try the next candidate.
            }
        }
        // No candidate loaded, which includes an empty list.
        return null;
    }
}
