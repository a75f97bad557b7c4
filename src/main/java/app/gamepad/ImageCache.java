/*
 * Builds and holds JPEG thumbnails of game images in a byte-limited LRU, with limits and worker
 * count chosen from the device's total RAM. prefetch normalizes and filters requested paths,
 * de-duplicates them through keys, and hands each new name to a fixed thread pool. encodeThumbnail
 * turns a file into a downscaled JPEG entry. lock guards lru and cacheBytes, while stats reads the
 * atomic counters without it, and clear drops pending work and cached data so names can be offered
 * again.
 */
package app.gamepad;

import kotlin.jvm.internal.Intrinsics;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Normalizer;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import threading.WorkerThreadFactory;

public final class ImageCache {

    public final File dir;
    public final AtomicLong offers = new AtomicLong(0);
    public final AtomicLong hits = new AtomicLong(0);
    public final AtomicInteger ready = new AtomicInteger(0);
    public final AtomicLong fail = new AtomicLong(0);
    /**
     * Names already submitted; a name present here is not submitted again.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> keys = ConcurrentHashMap.newKeySet();
    public final Object lock = new Object();
    public final ByteLimitedLruCache lru;
    /**
     * Volatile so stats can read it without taking lock; the shown write happens under lock.
     */
    public volatile long cacheBytes;
    public final int threads;
    public final ThreadPoolExecutor executor;
    public final long maxBytes;
    public final int maxEntries;

    public ImageCache(File dir, RpgMakerGameActivity activity) {
        this.dir = dir;
        this.lru = new ByteLimitedLruCache(this, 0);
        Object systemService = activity.getSystemService("activity");
        Objects.requireNonNull(systemService, "null cannot be cast to non-null type android.app.ActivityManager");
        ActivityManager activityManager = (ActivityManager) systemService;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total RAM in GiB: a 3 GiB device gives 3.0 and falls in the middle tier, with 48 MiB, 24
        // entries and 3 threads.
        double totalMem = memoryInfo.totalMem / 1073741824.0d;
        // Tự scale theo RAM máy
        int threadCount;
        if (totalMem <= 2.5d) {
            maxBytes = 24L * 1024 * 1024;
            maxEntries = 12;
            threadCount = 2;
        } else if (totalMem <= 4.5d) {
            maxBytes = 48L * 1024 * 1024;
            maxEntries = 24;
            threadCount = 3;
        } else {
            maxBytes = 72L * 1024 * 1024;
            maxEntries = 36;
            threadCount = 3;
        }
        this.threads = threadCount;
        WorkerThreadFactory threadFactory = new WorkerThreadFactory(2);
        RejectedTaskHandler rejectedExecutionHandler = new RejectedTaskHandler(this);
        int poolSize = this.threads;
        // Core and maximum sizes are equal, so the pool never grows past threads; once 96 tasks
        // wait in the queue, further submissions go to RejectedTaskHandler.
        this.executor = new ThreadPoolExecutor(poolSize, poolSize,
                30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(96),
                threadFactory, rejectedExecutionHandler);
        // Lets even core threads exit after 30 idle seconds, so an idle cache holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    public final void clear() {
        try {
            // Only queued tasks are dropped; tasks already running still finish.
            executor.getQueue().clear();
        } catch (Exception ignored) {
        }
        keys.clear();
        synchronized (lock) {
            lru.clear();
            cacheBytes = 0L;
        }
        ready.set(0);
    }

    public final ImageEntry encodeThumbnail(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        int width = opts.outWidth;
        int height = opts.outHeight;
        // A bounds-only decode leaves non-positive sizes when the file is missing or not a
        // decodable image; null signals that case.
        if (width <= 0 || height <= 0) return null;

        int maxEdge = Math.max(width, height);
        int sample = 1;
        if (maxEdge > 2048) {
            // Finds the largest power-of-two sample that keeps the long edge at or above 2048. For
            // 5000 px, 5000/2 = 2500 passes and 5000/4 = 1250 stops, so sample is 2 and decoding
            // yields about 2500 px.
            while (maxEdge / (sample * 2) >= 2048) {
                sample *= 2;
            }
        }

        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = sample;
            opts2.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts2);
            if (bmp == null) {
                return null;
            }

            int w2 = bmp.getWidth();
            int h2 = bmp.getHeight();
            int longside = Math.max(w2, h2);
            if (longside > 2048) {
                // Sampling alone can leave the edge above the limit. Continuing the example, s =
                // 2048/2500 = 0.8192 turns 2500x1250 into 2048x1024, with each side kept at least
                // 1.
                float s = 2048f / (float) longside;
                int nw = Math.max(1, (int) (w2 * s));
                int nh = Math.max(1, (int) (h2 * s));
                Bitmap scaled = Bitmap.createScaledBitmap(bmp, nw, nh, true);
                scaled.getClass();
                if (scaled != bmp) { // replace the original with the scaled copy
                    bmp.recycle();
                    bmp = scaled;
                }
            }

            // Starting capacity is a quarter of the raw pixel size, at least 64 KiB: a 2048x1024
            // ARGB_8888 bitmap is 8 MiB, so the buffer starts at 2 MiB.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(64 * 1024, bmp.getByteCount() / 4));
            boolean ok = bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            if (!ok) {
                return null;
            }

            return new ImageEntry(Objects.requireNonNull(bos.toByteArray()));
        } finally {
            try {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public final String stats() throws JSONException {
        // The counters are read one at a time, so the snapshot can be slightly out of step, and
        // paused is always reported false.
        String json = new JSONObject()
                .put("offers", offers.get())
                .put("hits", hits.get())
                .put("ready", ready.get())
                .put("fail", fail.get())
                .put("cacheBytes", cacheBytes)
                .put("paused", false).toString();
        json.getClass();
        return json;
    }

    public final void prefetch(List<String> list) {
        if (!list.isEmpty()) {
            for (String path : list) {
                String name = GamepadMenuUtils.normalizeGamePath(path);
                if (name != null
                        && (x9.m_2.D(name, "Special__actionSeq", true)
                        || x9.m_2.D(name, "special__actionseq", true))) {
                    boolean cached;
                    synchronized (lock) {
                        // Read under lock, since lock guards every shown access to lru.
                        cached = lru.containsKey(name);
                    }
                    // keys.add returns false for a name already pending, so each name is submitted
                    // at most once until it leaves keys or clear runs.
                    if (!cached && keys.add(name)) {
                        offers.incrementAndGet();
                        try {
                            executor.execute(new CallbackTask(name, new b9.a_2(this, 4)));
                        } catch (Exception unused) {
                            // If submission throws, the name is released so a later prefetch can
                            // offer it again; offers still counts the attempt.
                            keys.remove(name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries the exact path first, then compares NFC forms of sibling names, so a file stored with
     * decomposed accents still matches a composed request. Returns null if there is no parent or
     * it cannot be listed.
     */
    public final File resolve(String path) {
        File file = new File(dir, path);
        if (file.isFile()) {
            return file;
        }
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return null;
        }
        String name = Normalizer.normalize(file.getName(), Normalizer.Form.NFC);
        File[] listFiles = parentFile.listFiles();
        if (listFiles == null) {
            return null;
        }
        for (File sibling : listFiles) {
            if (sibling.isFile() && Intrinsics.areEqual(Normalizer.normalize(sibling.getName(), Normalizer.Form.NFC), name)) {
                return sibling;
            }
        }
        return null;
    }
}
