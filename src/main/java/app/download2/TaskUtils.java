/*
 * Static helpers for a background downloader and its Flutter host, grouped on an abstract class
 * that also declares two abstract accessors. The download helpers turn response and request
 * headers into a content length and a file name, using parseRangeHeader, fileNameOnly and
 * getLastSegment, with matchFrom bridging java.util.regex matches to Kotlin MatchResult, and pick
 * a storage directory from a shared-preferences flag. computePoly1305 builds a 16-byte Poly1305
 * tag on top of readUnsignedInt32 and writeLittleEndian32. The rest wire Flutter message channels
 * to scroll and cookie handlers, convert back gestures, decode bitmaps, rate hardware AVC decoding
 * and suspend a coroutine on a ListenableFuture; none of them share static state.
 */
package app.download2;

import a2.c1_2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.window.BackEvent;

import app.downloader.Concat;

import d1.o_2;
import d1.p_2;

import futures.FutureCancellation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o6.f0_2;
import o6.i0_2;
import o6.y0_2;

import pigeon.MessageCodecHolder;

import t.DirectExecutor;

import t1.t_2;
import t1.v_2;

import app.downloader2.BaseDirectory;
import app.downloader2.TaskInfo;

import webview.CookieHandler;
import webview.CookieHandlerAdapter;
import webview.ScrollHandler;
import webview.ScrollHandlerAdapter;

public abstract class TaskUtils {
    public TaskUtils() {}

    /**
     * Builds a BackEventCompat from the back gesture in the order edge, progress, x, y, frame time.
     * getFrameTimeMillis exists only from API 36, so older releases pass 0.
     */
    public static final BackEventCompat fromBackEvent(BackEvent backEvent) {
        float touchX = backEvent.getTouchX();
        float touchY = backEvent.getTouchY();
        float progress = backEvent.getProgress();
        int swipeEdge = backEvent.getSwipeEdge();
        return new BackEventCompat(swipeEdge, progress, touchX, touchY, Build.VERSION.SDK_INT >= 36 ? frameTimeMillis(backEvent) : 0L);
    }

    /**
     * Uses Matcher.find(i) only as a test, then runs a Kotlin Regex built from the same Pattern,
     * so its flags are kept, over charSequence from the same start index. Returns null when
     * nothing matches at or after i.
     */
    public static final kotlin.text.MatchResult matchFrom(Matcher matcher, int i, CharSequence charSequence) {
        if (matcher.find(i)) {
            return new kotlin.text.Regex(matcher.pattern()).find(charSequence, i);
        }
        return null;
    }

    /**
     * Suspends the caller until the future completes. An already finished future returns its value
     * at once without creating a continuation, and an ExecutionException is unwrapped so the
     * caller sees the original cause.
     */
    public static final Object awaitFuture(com.google.common.util.concurrent.ListenableFuture listenableFuture, kotlin.coroutines.Continuation continuation) {
        try {
            try {
                // lets the ExecutionException handler below compile
                if (false) {
                    throw (ExecutionException) null;
                }
                if (listenableFuture.isDone()) {
                    return t.h_2.f(listenableFuture);
                }
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // Dereferences the cause, so an ExecutionException without a cause ends in a
                // NullPointerException rather than a null throw.
                cause.getClass();
                throw cause;
            }
            // The continuation wraps the intercepted continuation so a resume goes through the
            // caller's dispatcher. The listener runs on DirectExecutor, that is on whatever thread
            // completes the future, and cancelling the coroutine is passed to the future through
            // FutureCancellation.
            kotlinx.coroutines.CancellableContinuationImpl cancellableContinuation = new kotlinx.coroutines.CancellableContinuationImpl(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation), 1);
            cancellableContinuation.initCancellability();
            listenableFuture.addListener(new listeners.ResumeRunnable(listenableFuture, cancellableContinuation, 1), DirectExecutor.INSTANCE);
            cancellableContinuation.invokeOnCancellation(new FutureCancellation(listenableFuture, 1));
            // Yields either the value, if the future finished in the meantime, or the coroutine
            // suspension marker.
            return cancellableContinuation.getResult();
        } catch (Throwable th) {
            // Any throwable, checked ones included, leaves through rethrow without being wrapped.
            throw rethrow(th);
        }
    }

    /**
     * Picks the base directory for a BaseDirectory value by its ordinal. The external and
     * internal branches map ordinals 0 to 3 to different folders, and ordinal 4 always gives the
     * empty string.
     */
    public static final String getStoragePath(Context context, BaseDirectory baseDirectory) {
        context.getClass();
        baseDirectory.getClass();
        // Only a stored value of 0 selects external storage; a missing key reads as -1 and, like
        // any other value, takes the internal branches below.
        if (app.taskstore.TaskStore.getSharedPreferences(context).getInt("com.bbflight.background_downloader.config.useExternalStorage", -1) == 0) {
            File externalFilesDir = context.getExternalFilesDir(null);
            File externalCacheDir = context.getExternalCacheDir();
            // Either external directory being unavailable returns null before the ordinal is
            // looked at, so even ordinal 4 gives null here rather than the empty string.
            if (externalFilesDir == null || externalCacheDir == null) {
                Log.e("TaskRunner", "Could not access external storage");
                return null;
            }
            switch (baseDirectory.ordinal()) {
                case 0:
                    return externalFilesDir.getPath();
                case 1:
                    return externalCacheDir.getPath();
                case 2:
                    return Concat.concat(externalFilesDir.getPath(), "/Support");
                case 3:
                    return Concat.concat(externalFilesDir.getPath(), "/Library");
                case 4:
                    return "";
                default:
                    a2.c_2.i();
                    return null;
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            switch (baseDirectory.ordinal()) {
                case 0:
                    return Paths.get(context.getDataDir().getPath(), "app_flutter").toString();
                case 1:
                    return context.getCacheDir().getPath();
                case 2:
                    return context.getFilesDir().getPath();
                case 3:
                    return Paths.get(context.getFilesDir().getPath(), "Library").toString();
                case 4:
                    return "";
                default:
                    a2.c_2.i();
                    return null;
            }
        } else {
            switch (baseDirectory.ordinal()) {
                case 0:
                    return Concat.concat(context.getDataDir().getPath(), "/app_flutter");
                case 1:
                    return context.getCacheDir().getPath();
                case 2:
                    return context.getFilesDir().getPath();
                case 3:
                    return Concat.concat(context.getFilesDir().getPath(), "/Library");
                case 4:
                    return "";
                default:
                    a2.c_2.i();
                    return null;
            }
        }
    }

    /**
     * Takes a 32-byte key whose first 16 bytes form the multiplier r and whose last 16 bytes form
     * s, and evaluates the message as a polynomial in r modulo 2^130 - 5 using five 26-bit limbs
     * in longs. For an empty message the loop never runs, h stays 0, and the tag equals key bytes
     * 16 to 31.
     */
    public static byte[] computePoly1305(byte[] key, byte[] message) {
        // Any other key length goes to l7.b_2.p and returns null.
        if (key.length != 32) {
            l7.b_2.p("The key length in bytes must be 32.");
            return null;
        }
        // clamped r as 26-bit limbs
        long r0 = readUnsignedInt32(0, key) & 0x3ffffffL;
        // Reading at byte offsets 0, 3, 6, 9 and 12 and shifting by 0, 2, 4, 6 and 8 places the
        // limbs at bits 0, 26, 52, 78 and 104. The masks also clear the bits Poly1305 clamps to
        // zero in r.
        long r1 = (readUnsignedInt32(3, key) >> 2) & 0x3ffff03L;
        long r2 = (readUnsignedInt32(6, key) >> 4) & 0x3ffc0ffL;
        long r3 = (readUnsignedInt32(9, key) >> 6) & 0x3f03fffL;
        long r4 = (readUnsignedInt32(12, key) >> 8) & 0xfffffL;
        // Since 2^130 is congruent to 5 modulo 2^130 - 5, any product term that would land at
        // 2^130 or above is folded back down by multiplying it by 5, so these premultiplied values
        // stand in for r where limb indices wrap.
        long s1 = r1 * 5L;
        long s2 = r2 * 5L;
        long s3 = r3 * 5L;
        long s4 = r4 * 5L;
        byte[] block = new byte[17];
        long h1 = 0L;
        long h2 = 0L;
        long h3 = 0L;
        long h4 = 0L;
        long h0 = 0L;
        int i = 0;
        // Each pass absorbs up to 16 bytes; i grows by 16 even for a short final block, which ends
        // the loop.
        while (i < message.length) {
            int min = Math.min(16, message.length - i);
            System.arraycopy(message, i, block, 0, min);
            // The appended 1 byte marks the block's end: for a full block it sits at bit 128, and
            // for a 5-byte tail it lands at bit 40, with the zero fill keeping bytes left from the
            // earlier block out.
            block[min] = 1;
            if (min != 16) {
                Arrays.fill(block, min + 1, 17, (byte) 0);
            }
            long acc0 = h0 + (readUnsignedInt32(0, block) & 0x3ffffffL);
            long acc1 = h1 + ((readUnsignedInt32(3, block) >> 2) & 0x3ffffffL);
            long acc2 = h2 + ((readUnsignedInt32(6, block) >> 4) & 0x3ffffffL);
            long acc3 = h3 + ((readUnsignedInt32(9, block) >> 6) & 0x3ffffffL);
            // Limb 4 covers bits 104 to 129, so shifting byte 16 by 24 places the end marker of a
            // full block at bit 128.
            long acc4 = h4 + (((readUnsignedInt32(12, block) >> 8) & 0x3ffffffL) | (block[16] << 24));
            // Schoolbook multiplication of h + block by r, where each prodN collects every limb
            // pair whose bit positions sum to limb N, with wrapped pairs using the premultiplied
            // values. Each limb then carries its excess above 26 bits into the next.
            long prod0 = acc4 * s1 + (acc3 * s2 + (acc2 * s3 + (acc1 * s4 + acc0 * r0)));
            long prod1 = acc4 * s2 + (acc3 * s3 + (acc2 * s4 + (acc1 * r0 + acc0 * r1))) + (prod0 >> 26);
            long prod2 = acc4 * s3 + (acc3 * s4 + (acc2 * r0 + (acc1 * r1 + acc0 * r2))) + (prod1 >> 26);
            long prod3 = acc4 * s4 + (acc3 * r0 + (acc2 * r1 + (acc1 * r2 + acc0 * r3))) + (prod2 >> 26);
            long prod4 = acc4 * r0 + (acc3 * r1 + (acc2 * r2 + (acc1 * r3 + acc0 * r4))) + (prod3 >> 26);
            h4 = prod4 & 0x3ffffffL;
            // The overflow above bit 130 in prod4 wraps to limb 0 multiplied by 5; its own carry
            // goes into limb 1, which may leave limb 1 a little over 26 bits until the next pass
            // or the final carry.
            long carry = (prod4 >> 26) * 5L + (prod0 & 0x3ffffffL);
            i += 16;
            h2 = prod2 & 0x3ffffffL;
            h3 = prod3 & 0x3ffffffL;
            h0 = carry & 0x3ffffffL;
            h1 = (prod1 & 0x3ffffffL) + (carry >> 26);
        }
        // full carry propagation
        long carry2 = h2 + (h1 >> 26);
        long reduced2 = carry2 & 0x3ffffffL;
        long carry3 = h3 + (carry2 >> 26);
        long reduced3 = carry3 & 0x3ffffffL;
        long carry4 = h4 + (carry3 >> 26);
        long reduced4 = carry4 & 0x3ffffffL;
        // The top limb's overflow again wraps into limb 0 multiplied by 5, bringing h below 2^130
        // apart from the small carry left in limb 1.
        long carry0 = (carry4 >> 26) * 5L + h0;
        long reduced0 = carry0 & 0x3ffffffL;
        long reduced1 = (h1 & 0x3ffffffL) + (carry0 >> 26);
        // compute h - (2^130 - 5) and pick it when it does not go negative
        long minus0 = reduced0 + 5L;
        long minus1 = reduced1 + (minus0 >> 26);
        long minus2 = reduced2 + (minus1 >> 26);
        long minus3 = reduced3 + (minus2 >> 26);
        long minus4 = reduced4 + (minus3 >> 26) - 67108864L;
        // Adding 5 and subtracting 2^26 from the top limb computes h - (2^130 - 5). Its sign bit,
        // spread by the arithmetic shift, gives an all-ones mask when the difference is negative,
        // so the limbs pick the reduced h without branching; otherwise they pick the difference.
        long keepReduced = minus4 >> 63;
        long keepMinus = ~keepReduced;
        long limb1 = (reduced1 & keepReduced) | (minus1 & 0x3ffffffL & keepMinus);
        long limb2 = (reduced2 & keepReduced) | (minus2 & 0x3ffffffL & keepMinus);
        long limb3 = (reduced3 & keepReduced) | (minus3 & 0x3ffffffL & keepMinus);
        // add s and serialize
        long out0 = readUnsignedInt32(16, key)
                + (((reduced0 & keepReduced) | (minus0 & 0x3ffffffL & keepMinus) | (limb1 << 26)) & 0xffffffffL);
        // Repacks the 26-bit limbs into 32-bit words: limb 1 has its low 6 bits in word 0 and the
        // rest at bit 0 of word 1, limb 2 starts at bit 20, limb 3 at bit 14 of word 2, and limb 4
        // at bit 8 of word 3. Each word adds one 32-bit part of s plus the carry from the previous
        // word.
        long out1 = readUnsignedInt32(20, key) + (((limb1 >> 6) | (limb2 << 20)) & 0xffffffffL) + (out0 >> 32);
        long out2 = readUnsignedInt32(24, key) + (((limb2 >> 12) | (limb3 << 14)) & 0xffffffffL) + (out1 >> 32);
        // Masking the last word drops the carry past bit 128, so the tag is (h + s) modulo 2^128.
        long out3 = (readUnsignedInt32(28, key)
                + (((limb3 >> 18) | (((reduced4 & keepReduced) | (minus4 & keepMinus)) << 8)) & 0xffffffffL)
                + (out2 >> 32)) & 0xffffffffL;
        byte[] tag = new byte[16];
        writeLittleEndian32(out0 & 0xffffffffL, 0, tag);
        writeLittleEndian32(out1 & 0xffffffffL, 4, tag);
        writeLittleEndian32(out2 & 0xffffffffL, 8, tag);
        writeLittleEndian32(out3, 12, tag);
        return tag;
    }

    /**
     * Decodes through ImageDecoder from API 28 and through BitmapFactory on an opened stream
     * before that. A failed BitmapFactory decode becomes an IOException, and the stream is closed
     * on success and on failure.
     */
    public static Bitmap decodeBitmapFromUri(ContentResolver contentResolver, Uri uri) throws IOException {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT >= 28) {
            ImageDecoder.Source createSource = ImageDecoder.createSource(contentResolver, uri);
            createSource.getClass();
            Bitmap decodeBitmap = ImageDecoder.decodeBitmap(createSource);
            decodeBitmap.getClass();
            return decodeBitmap;
        }
        InputStream openInputStream = contentResolver.openInputStream(uri);
        if (openInputStream != null) {
            try {
                bitmap = BitmapFactory.decodeStream(openInputStream);
                if (bitmap == null) {
                    throw new IOException("The image could not be decoded using the `BitmapFactory.decodeStream`.");
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(openInputStream, th);
                }
            }
            openInputStream.close();
            return bitmap;
        }
        // A null stream goes to l7.b_2.h and returns null.
        l7.b_2.h("Input stream is null, the provider might have recently crashed.");
        return null;
    }

    /**
     * Rates hardware video/avc decoding as 2, 1 or 0. Decoders for video/avc and, when
     * alternativeCodecMimeType is not null, for that MIME type are joined into one list. The first
     * decoder with a codec info and a non-empty list of performance points decides the result: 2
     * if any point covers the required point, else 1. If no decoder has such points, or the lookup
     * throws t_2, the result is 0.
     */
    public static int getHardwareSupportLevel(boolean secure) {
        try {
            o_2 formatBuilder = new o_2();
            formatBuilder.m = d1.g0_2.n("video/avc");
            p_2 format = new p_2(formatBuilder);
            String mimeType = format.n;
            if (mimeType != null) {
                List decodersInfos = v_2.e(mimeType, secure, false);
                String alternativeCodecMimeType = v_2.c(format);
                // Without an alternative MIME type the empty y0_2.s list is appended, so only the
                // video/avc decoders are checked.
                List alternativeDecodersInfos = alternativeCodecMimeType == null ? y0_2.s : v_2.e(alternativeCodecMimeType, secure, false);
                f0_2 builder = i0_2.j();
                builder.c(decodersInfos);
                builder.c(alternativeDecodersInfos);
                y0_2 allDecodersInfos = builder.f();
                for (int i = 0; i < allDecodersInfos.r; i++) {
                    if (((t1.m_2) allDecodersInfos.get(i)).d != null) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = ((t1.m_2) allDecodersInfos.get(i)).d.getVideoCapabilities();
                        if (videoCapabilities != null) {
                            List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
                            if (supportedPerformancePoints != null && !supportedPerformancePoints.isEmpty()) {
                                k7.a_2.i();
                                MediaCodecInfo.VideoCapabilities.PerformancePoint requiredPoint = k7.a_2.c();
                                for (int i2 = 0; i2 < supportedPerformancePoints.size(); i2++) {
                                    if (supportedPerformancePoints.get(i2).covers(requiredPoint)) {
                                        return 2;
                                    }
                                }
                                return 1;
                            }
                        }
                    }
                }
            }
            return 0;
        } catch (t_2 e) {
            return 0;
        }
    }

    /**
     * Tries sources in order and returns the first that gives a number: Content-Length from the
     * response map (exact case, then lowercase, first value only); the end of the task's Range
     * header; the task's Known-Content-Length header in either case; otherwise -1.
     */
    public static final long getContentLength(Map map, TaskInfo taskInfo) {
        taskInfo.getClass();
        String taskId = taskInfo.taskId;
        Map headers = taskInfo.headers;
        List list = (List) map.get("Content-Length");
        String headerValue;
        Long parsedLength;
        long longValue;
        if (list != null && (headerValue = (String) list.get(0)) != null && (parsedLength = kotlin.text.StringsKt.toLongOrNull(headerValue)) != null) {
            longValue = parsedLength;
        } else {
            List lowerCaseList = (List) map.get("content-length");
            String lowerCaseValue;
            Long lowerCaseLength;
            if (lowerCaseList != null && (lowerCaseValue = (String) lowerCaseList.get(0)) != null) {
                lowerCaseLength = kotlin.text.StringsKt.toLongOrNull(lowerCaseValue);
            } else {
                lowerCaseLength = null;
            }
            if (lowerCaseLength != null) {
                longValue = lowerCaseLength;
            } else {
                longValue = -1L;
            }
        }
        // A Content-Length that parses to -1 is treated the same as a missing one and falls
        // through to the task headers.
        if (longValue != -1L) {
            return longValue;
        }
        String range = (String) headers.get("Range");
        if (range == null) {
            range = (String) headers.get("range");
            if (range == null) {
                range = "";
            }
        }
        kotlin.Pair rangeBounds = parseRangeHeader(range);
        Object rangeEnd = rangeBounds.getSecond();
        if (rangeEnd != null) {
            // Both bounds are inclusive, so Range bytes=100-199 gives 199 - 100 + 1 = 100. An open
            // end such as bytes=100- leaves the end null and moves on to Known-Content-Length.
            long rangeLength = ((Number) rangeEnd).longValue() - ((Number) rangeBounds.getFirst()).longValue() + 1L;
            Log.d("TaskRunner", "TaskId " + taskId + " contentLength set to " + rangeLength + " based on Range header");
            return rangeLength;
        }
        String knownLength = (String) headers.get("Known-Content-Length");
        Long parsedKnownLength;
        long knownContentLength;
        if (knownLength != null && (parsedKnownLength = kotlin.text.StringsKt.toLongOrNull(knownLength)) != null) {
            knownContentLength = parsedKnownLength;
        } else {
            String lowerCaseKnownLength = (String) headers.get("known-content-length");
            Long lowerCaseParsed = null;
            if (lowerCaseKnownLength != null) {
                lowerCaseParsed = kotlin.text.StringsKt.toLongOrNull(lowerCaseKnownLength);
            }
            if (lowerCaseParsed != null) {
                knownContentLength = lowerCaseParsed;
            } else {
                knownContentLength = -1L;
            }
        }
        if (knownContentLength != -1L) {
            Log.d("TaskRunner", "TaskId " + taskId + " contentLength set to " + knownContentLength + " based on Known-Content-Length header");
            return knownContentLength;
        }
        Log.d("TaskRunner", "TaskId " + taskId + " contentLength undetermined");
        // Here knownContentLength is -1, so the caller receives -1 to mean an unknown length.
        return knownContentLength;
    }

    /**
     * For a null last segment returns the empty string. Otherwise, when x9.m_2.N reports an index
     * other than -1 for "/", only the text after that index is kept.
     */
    public static final String getLastSegment(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment != null) {
            int slashIndex = x9.m_2.N(6, lastPathSegment, "/");
            return slashIndex != -1 ? lastPathSegment.substring(slashIndex + 1) : lastPathSegment;
        }
        return "";
    }

    /**
     * Reads indices 0, 10, 9 and 11 of the StyleableAttributes array, with defaults 1, 1, false
     * and false when the attribute is absent.
     */
    public static layout.ViewAttributes parseAttributes(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        layout.ViewAttributes viewAttributes = new layout.ViewAttributes();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, attributes.StyleableAttributes.attrs, defStyleAttr, defStyleRes);
        viewAttributes.mode = obtainStyledAttributes.getInt(0, 1);
        viewAttributes.axis = obtainStyledAttributes.getInt(10, 1);
        viewAttributes.privacyFilterEnabled = obtainStyledAttributes.getBoolean(9, false);
        viewAttributes.emailContainsAt = obtainStyledAttributes.getBoolean(11, false);
        // TypedArray instances are shared by the framework, so it is recycled once all values are
        // copied out.
        obtainStyledAttributes.recycle();
        return viewAttributes;
    }

    public static long readUnsignedInt32(int i, byte[] bytes) {
        // Reads four bytes at i in little-endian order. The int shift can turn a top byte of 0x80
        // or more negative and sign-extend on widening, so the mask keeps the result unsigned:
        // bytes 01 00 00 80 give 0x80000001, which is 2147483649.
        return 4294967295L & (((bytes[i + 3] & 255) << 24) | (bytes[i] & 255) | ((bytes[i + 1] & 255) << 8) | ((bytes[i + 2] & 255) << 16));
    }

    /**
     * Returns (start, end) from a bytes=start-end header. A missing match gives (0, null), an
     * empty start becomes 0 and an empty end stays null: bytes=100-199 gives (100, 199) and
     * bytes=500- gives (500, null).
     */
    public static final kotlin.Pair parseRangeHeader(String header) {
        Matcher matcher = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(header);
        matcher.getClass();
        kotlin.text.MatchResult match = matchFrom(matcher, 0, header);
        if (match == null) {
            return new kotlin.Pair(0L, null);
        }
        Long start = kotlin.text.StringsKt.toLongOrNull((String) ((java.util.List) match.getGroupValues()).get(1));
        return new kotlin.Pair(start != null ? start.longValue() : 0L, kotlin.text.StringsKt.toLongOrNull((String) ((java.util.List) match.getGroupValues()).get(2)));
    }

    /**
     * Registers seven view channels, each given a ScrollHandlerAdapter whose index 0 to 6 follows
     * the channel order below. With no handler, each channel receives null instead of an adapter.
     */
    public static void setupViewMessageChannels(io.flutter.plugin.common.BinaryMessenger binaryMessenger, ScrollHandler scrollHandler) {
        MessageCodecHolder messageCodecHolder;
        binaryMessenger.getClass();
        // The handler's own codec is used when it has a codec holder; otherwise a new
        // ScalarSerializers(7) is built, so every channel in one call shares a single codec.
        io.flutter.plugin.common.MessageCodec codec = (scrollHandler == null || (messageCodecHolder = scrollHandler.codecHolder) == null) ? new unnamed.ScalarSerializers(7) : messageCodecHolder.getCodec();
        c1_2 messageChannel = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.scrollTo", codec, null);
        if (scrollHandler != null) {
            messageChannel.I(new ScrollHandlerAdapter(scrollHandler, 0));
        } else {
            messageChannel.I(null);
        }
        c1_2 messageChannel2 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.scrollBy", codec, null);
        if (scrollHandler != null) {
            messageChannel2.I(new ScrollHandlerAdapter(scrollHandler, 1));
        } else {
            messageChannel2.I(null);
        }
        c1_2 messageChannel3 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.getScrollPosition", codec, null);
        if (scrollHandler != null) {
            messageChannel3.I(new ScrollHandlerAdapter(scrollHandler, 2));
        } else {
            messageChannel3.I(null);
        }
        c1_2 messageChannel4 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.setVerticalScrollBarEnabled", codec, null);
        if (scrollHandler != null) {
            messageChannel4.I(new ScrollHandlerAdapter(scrollHandler, 3));
        } else {
            messageChannel4.I(null);
        }
        c1_2 messageChannel5 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.setHorizontalScrollBarEnabled", codec, null);
        if (scrollHandler != null) {
            messageChannel5.I(new ScrollHandlerAdapter(scrollHandler, 4));
        } else {
            messageChannel5.I(null);
        }
        c1_2 messageChannel6 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.setOverScrollMode", codec, null);
        if (scrollHandler != null) {
            messageChannel6.I(new ScrollHandlerAdapter(scrollHandler, 5));
        } else {
            messageChannel6.I(null);
        }
        c1_2 messageChannel7 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.View.setInsetListenerToSetInsetsToZero", codec, null);
        if (scrollHandler != null) {
            messageChannel7.I(new ScrollHandlerAdapter(scrollHandler, 6));
        } else {
            messageChannel7.I(null);
        }
    }

    /**
     * Same pattern as setupViewMessageChannels for five cookie channels, with CookieHandlerAdapter
     * indices 0 to 4 following the channel order and null passed when there is no handler.
     */
    public static void setupCookieMessageChannels(io.flutter.plugin.common.BinaryMessenger binaryMessenger, CookieHandler cookieHandler) {
        MessageCodecHolder messageCodecHolder;
        binaryMessenger.getClass();
        io.flutter.plugin.common.MessageCodec codec = (cookieHandler == null || (messageCodecHolder = cookieHandler.codecHolder) == null) ? new unnamed.ScalarSerializers(7) : messageCodecHolder.getCodec();
        c1_2 messageChannel = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance", codec, null);
        if (cookieHandler != null) {
            messageChannel.I(new CookieHandlerAdapter(cookieHandler, 0));
        } else {
            messageChannel.I(null);
        }
        c1_2 messageChannel2 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie", codec, null);
        if (cookieHandler != null) {
            messageChannel2.I(new CookieHandlerAdapter(cookieHandler, 1));
        } else {
            messageChannel2.I(null);
        }
        c1_2 messageChannel3 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies", codec, null);
        if (cookieHandler != null) {
            messageChannel3.I(new CookieHandlerAdapter(cookieHandler, 2));
        } else {
            messageChannel3.I(null);
        }
        c1_2 messageChannel4 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.setAcceptThirdPartyCookies", codec, null);
        if (cookieHandler != null) {
            messageChannel4.I(new CookieHandlerAdapter(cookieHandler, 3));
        } else {
            messageChannel4.I(null);
        }
        c1_2 messageChannel5 = new c1_2(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.CookieManager.getCookies", codec, null);
        if (cookieHandler != null) {
            messageChannel5.I(new CookieHandlerAdapter(cookieHandler, 4));
        } else {
            messageChannel5.I(null);
        }
    }

    /**
     * Prefers the name in Content-Disposition (either header case), first the encoded filename*
     * form and then plain filename=, and falls back to the URL's last path segment. Every
     * candidate goes through fileNameOnly, and an empty result moves on to the next source.
     */
    public static final String getFileName(String url, Map map) {
        url.getClass();
        try {
            List list = (List) map.get("Content-Disposition");
            if (list == null) {
                list = (List) map.get("content-disposition");
            }
            String disposition = list != null ? (String) list.get(0) : null;
            if (disposition != null) {
                // Flags 66 are CASE_INSENSITIVE plus UNICODE_CASE. Groups are charset, language
                // and value, so filename*=UTF-8''my%20file.pdf gives charset UTF-8 and value
                // my%20file.pdf.
                Matcher matcher = Pattern.compile("filename\\*=\\s*([^']+)'([^']*)'\"?([^\"]+)\"?", 66).matcher(disposition);
                matcher.getClass();
                kotlin.text.MatchResult match = matchFrom(matcher, 0, disposition);
                if (match != null && ((CharSequence) ((java.util.List) match.getGroupValues()).get(1)).length() > 0 && ((CharSequence) ((java.util.List) match.getGroupValues()).get(3)).length() > 0) {
                    try {
                        String upperCase = ((String) ((java.util.List) match.getGroupValues()).get(1)).toUpperCase(Locale.ROOT);
                        upperCase.getClass();
                        // Only a UTF-8 charset, compared in upper case, is percent-decoded,
                        // turning my%20file.pdf into my file.pdf; for any other charset the value
                        // is used as written.
                        String decode = upperCase.equals("UTF-8") ? URLDecoder.decode((String) ((java.util.List) match.getGroupValues()).get(3), "UTF-8") : (String) ((java.util.List) match.getGroupValues()).get(3);
                        decode.getClass();
                        String decodedName = fileNameOnly(decode);
                        if (!decodedName.isEmpty()) {
                            return decodedName;
                        }
                    } catch (IllegalArgumentException e) {
                        String message = "Could not interpret suggested filename (UTF-8 url encoded) " + ((java.util.List) match.getGroupValues()).get(3);
                        Log.d("TaskRunner", message);
                    }
                }
                // Optional quotes are stripped, so filename="report.pdf" gives report.pdf. The =
                // right after filename keeps this from matching the filename* form.
                Matcher plainMatcher = Pattern.compile("filename=\\s*\"?([^\"]+)\"?.*$", 66).matcher(disposition);
                plainMatcher.getClass();
                kotlin.text.MatchResult plainMatch = matchFrom(plainMatcher, 0, disposition);
                if (plainMatch != null && ((CharSequence) ((java.util.List) plainMatch.getGroupValues()).get(1)).length() > 0) {
                    String plainName = fileNameOnly((String) ((java.util.List) plainMatch.getGroupValues()).get(1));
                    if (!plainName.isEmpty()) {
                        return plainName;
                    }
                }
            }
        } catch (Throwable e) {
        }
        // Any failure while reading the headers lands in the empty catch above, so the URL is
        // still tried; a URL path ending in /files/a.zip gives a.zip, and a failure here gives the
        // empty string.
        try {
            Uri parse = Uri.parse(url);
            parse.getClass();
            return fileNameOnly(getLastSegment(parse));
        } catch (Throwable e) {
            return "";
        }
    }

    private static String fileNameOnly(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return base.equals(".") || base.equals("..") ? "" : base;
    }

    public static void writeLittleEndian32(long value, int i, byte[] bytes) {
        for (int i2 = 0; i2 < 4; i2++) {
            // Writes the low byte first, so four passes store bits 0 to 31 of value at i to i + 3;
            // any higher bits are dropped.
            bytes[i + i2] = (byte) (value & 255);
            value >>= 8;
        }
    }

    public abstract Integer getIntValue();

    public abstract channels.ChannelHandler getChannelHandler();

    public TaskUtils(int i) {}

    /** BackEvent.getFrameTimeMillis, which the API 35 class path does not have. */
    private static long frameTimeMillis(BackEvent backEvent) {
        // A missing method or failed reflective call gives 0, the same value older releases get.
        try {
            return (Long) BackEvent.class.getMethod("getFrameTimeMillis").invoke(backEvent);
        } catch (ReflectiveOperationException e) {
            return 0L;
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
