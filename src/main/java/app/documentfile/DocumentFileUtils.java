/*
 * Static helpers for document-file access and Flutter channel wiring, plus abstract cache hooks
 * for subclasses to implement. The document helpers query a ContentResolver one column at a time
 * and pass every cursor through closeQuietly. A failed query becomes a logged warning and a null
 * or false result. The keyset helpers convert between serialized KeyTemplate bytes and
 * KeyParameters through the global SerializationRegistry, and buildEncodedUri and parseNamedUri
 * pack and split a name and a Uri. The two setUp methods register or clear message channels; the
 * rest are standalone clamping, range and reflection utilities.
 */
package app.documentfile;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import channel.MessageChannel;

import serialization.Identifiers;
import serialization.LegacyParameters;
import serialization.ParserKey;
import serialization.ParserRegistry;
import serialization.ProtoSerialization;
import serialization.SerializationRegistry;

import com.google.protobuf.ExtensionRegistryLite;

import media.MediaUtil;

import registrar.ApiRegistrar;

import com.google.crypto.tink.proto.KeyTemplate;

import datasource.DataRequest;

import identity.TypeIdentifier;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.Logger2;
import support.Strings;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import prefetch.ByteCache;
import prefetch.CacheListener;
import prefetch.PrefetchCache;

import unnamed.ScalarSerializers;

import compat.ContextPackages;

import webview.CertificateHandler;
import webview.KeyCodes;
import webview.SslCertificateProxy;
import webview.WebViewHandler;

import app.download2.TaskUtils;
import kotlin.Pair;
import java.util.List;
import kotlin.text.MatchResult;
import params.KeyParameters;
import app.ranges.IntRange;

public abstract class DocumentFileUtils {
    public static Logger2 logger;
    public static boolean enabled;

    public abstract boolean sameEntries(PrefetchCache prefetchCache, CacheListener expected, CacheListener update);

    public abstract boolean sameValues(PrefetchCache prefetchCache, Object obj, Object obj2);

    public abstract boolean sameNodes(PrefetchCache prefetchCache, ByteCache byteCache, ByteCache byteCache2);

    public abstract void onItemMoved(ByteCache byteCache, ByteCache byteCache2);

    public abstract void onOwnerThread(ByteCache byteCache, Thread thread);

    /**
     * Returns 0 when the permission is granted and its app op allows it, -1 when the permission
     * itself is denied or no package exists for this uid, and -2 when the matching app op is
     * refused. The permission check uses this process's pid and uid. Permissions that have no app
     * op stop after that check and return 0.
     */
    public static int checkPermissionOp(Context context, String permission) {
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, Process.myPid(), myUid) != -1) {
            String permissionToOp = AppOpsManager.permissionToOp(permission);
            if (permissionToOp != null) {
                // A context without a package name falls back to the first package registered for
                // this uid; a null or empty package list counts as denied and returns -1.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return -1;
                    }
                    packageName = packagesForUid[0];
                }
                // The uid and package name are read again and compared with the values used so
                // far. A mismatch, such as a package name taken from the uid list above, routes
                // the check through noteProxyOpNoThrow on behalf of that package.
                int myUid2 = Process.myUid();
                String packageName2 = context.getPackageName();
                if (myUid2 != myUid || !Objects.equals(packageName2, packageName)) {
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(AppOpsManager.class);
                    return appOpsManager.noteProxyOpNoThrow(permissionToOp, packageName) != 0 ? -2 : 0;
                }
                // Below API 29 the same-process case also uses noteProxyOpNoThrow; any mode other
                // than 0 (MODE_ALLOWED) maps to -2.
                if (Build.VERSION.SDK_INT < 29) {
                    AppOpsManager appOpsManager2 = (AppOpsManager) context.getSystemService(AppOpsManager.class);
                    return appOpsManager2.noteProxyOpNoThrow(permissionToOp, packageName) != 0 ? -2 : 0;
                }
                AppOpsManager appOpsManager3 = (AppOpsManager) context.getSystemService(AppOpsManager.class);
                // From API 29 the op is checked twice: first for the Binder calling uid, then,
                // only if that passes, for this uid under the context's op package name. A missing
                // AppOpsManager is treated as mode 1, so the result becomes -2.
                int checkOpNoThrow = appOpsManager3 == null ? 1 : appOpsManager3.checkOpNoThrow(permissionToOp, Binder.getCallingUid(), packageName);
                if (checkOpNoThrow == 0) {
                    checkOpNoThrow = appOpsManager3 != null ? appOpsManager3.checkOpNoThrow(permissionToOp, myUid, ContextPackages.opPackageName(context)) : 1;
                }
                return checkOpNoThrow != 0 ? -2 : 0;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Passes a non-null cursor to Strings.close. Runtime exceptions still propagate and checked
     * exceptions are dropped, so the call fits in a finally block without a throws clause.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                Strings.close(cursor);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns value limited to the inclusive range [min, max]; min equal to max is allowed and
     * yields that value. For example clampFloat(5f, 0f, 3f) returns 3f and clampFloat(-1f, 0f, 3f)
     * returns 0f. A NaN value fails both comparisons and comes back unchanged.
     */
    public static float clampFloat(float value, float min, float max) {
        // An inverted range has no valid result, so the method throws with both bounds in the
        // message instead of picking one.
        if (min > max) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Cannot coerce value to an empty range: maximum ");
            stringBuilder.append(max);
            stringBuilder.append(" is less than minimum ");
            stringBuilder.append(min);
            stringBuilder.append('.');
            throw new IllegalArgumentException(stringBuilder.toString());
        }
        if (value < min)
            return min;
        if (value > max)
            return max;
        return value;
    }

    /**
     * Integer form of clampFloat with the same inclusive bounds and the same exception for an
     * inverted range; for example clampInt(10, 1, 8) returns 8 and clampInt(4, 1, 8) returns 4.
     */
    public static int clampInt(int value, int min, int max) {
        if (min > max) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Cannot coerce value to an empty range: maximum ");
            stringBuilder.append(max);
            stringBuilder.append(" is less than minimum ");
            stringBuilder.append(min);
            stringBuilder.append('.');
            throw new IllegalArgumentException(stringBuilder.toString());
        }
        if (value < min)
            return min;
        if (value > max)
            return max;
        return value;
    }

    /**
     * Limits value to a fixed range bounded by the two literals below. Values inside pass through
     * unchanged, and values beyond a bound are replaced by it; for example Long.MAX_VALUE returns
     * the upper literal.
     */
    public static long clampLong(long value) {
        long l = -4611686018427387903L;
        if (value < l)
            return l;
        l = 4611686018427387903L;
        if (value > l)
            return l;
        return value;
    }

    public static final long currentThreadId() {
        Thread thread = Thread.currentThread();
        return thread.getId();
    }

    /**
     * Reports whether the provider returns at least one row when asked for the document_id column.
     * Any exception, including one from a null cursor, is logged and yields false, so false covers
     * both an absent document and a failed query.
     */
    public static boolean documentExists(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "document_id" }, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
            return false;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Reads the platform emoji consistency set through reflection, so this code still runs where
     * that class is absent. A null result, any element that is not an int array, or any Throwable
     * from the lookup or the call returns an empty set.
     */
    public static Set loadEmojiConsistencySet() {
        try {
            Set set = (Set) Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", new Class[0]).invoke(null, new Object[0]);
            if (set == null) {
                return Collections.EMPTY_SET;
            }
            for (Object obj : set) {
                if (!(obj instanceof int[]))
                    return Collections.EMPTY_SET;
            }
            return set;
        } catch (Throwable ignored) {
            return Collections.EMPTY_SET;
        }
    }

    public static DataRequest createRtpSpec(int localPort) {
        Locale locale = Locale.US;
        String deviceInfo = MediaUtil.deviceInfo;
		Uri uri = Uri.parse("rtp://0.0.0.0:" + localPort);
        return new DataRequest(uri, 1, null, Collections.EMPTY_MAP, 0L, -1L, null, 0);
    }

    public static String buildEncodedUri(Uri uri, String name) {
        Objects.requireNonNull(name);
        Objects.requireNonNull(uri);
        return ":::" + name + "::::::" + uri + ":::";
    }

    /**
     * Parses the bytes as a KeyTemplate, resolves its type URL to an identifier and wraps both in
     * a ProtoSerialization. If the global registry has a parser for ProtoSerialization with that
     * identifier, the registry builds the parameters. Otherwise the serialization is wrapped in
     * LegacyParameters, and serializeKeyset later returns that proto unchanged. Malformed bytes
     * raise an IOException from protobuf, which is rethrown as GeneralSecurityException.
     */
    public static KeyParameters parseKeyset(byte[] data) throws GeneralSecurityException {
        try {
            KeyTemplate proto = KeyTemplate.parseFrom(data, ExtensionRegistryLite.getEmptyRegistry());
            SerializationRegistry registry = SerializationRegistry.globalInstance;
            TypeIdentifier typeId = Identifiers.fromTypeUrl(proto.getTypeUrl());
            ProtoSerialization serialization = new ProtoSerialization(proto, typeId, 0);
            ParserRegistry parserRegistry = (ParserRegistry) registry.registry.get();
			if (!parserRegistry.parsers.containsKey(new ParserKey(ProtoSerialization.class, typeId))) {
				return new LegacyParameters(serialization);
			}
            return registry.parseParameters(serialization);
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to parse proto", e);
        }
    }

    /**
     * Returns the string in column for the first row of documentUri. It returns null when there is
     * no row, the value is SQL NULL, or the query throws, in which case the exception is logged.
     * Index 0 is read because the projection holds only the requested column.
     */
    public static String queryString(Context context, Uri documentUri, String column) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(documentUri, new String[] { column }, null, null, null);
			if (cursor.moveToFirst()) {
				if (!cursor.isNull(0)) {
					return cursor.getString(0);
				}
			}
            return null;
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Inverse of parseKeyset. LegacyParameters give back the KeyTemplate they wrap, and other
     * parameters go through the global registry. The registry must return a ProtoSerialization
     * holding a KeyTemplate, or the casts throw ClassCastException.
     */
    public static byte[] serializeKeyset(KeyParameters parameters) throws GeneralSecurityException {
        if (parameters instanceof LegacyParameters) {
            return ((KeyTemplate) ((LegacyParameters) parameters).serialization.proto).toByteArray();
        }
		
        SerializationRegistry registry = SerializationRegistry.globalInstance;
        ProtoSerialization serialization = (ProtoSerialization) registry.serializeParameters(parameters);
        return ((KeyTemplate) serialization.proto).toByteArray();
    }

    /**
     * Registers the five SslCertificate channels on messenger, each with a CertificateHandler
     * built from certificate and its own integer from 0 to 4; a null certificate clears all five
     * handlers. The codec comes from the certificate's registrar when both exist, otherwise from a
     * ScalarSerializers instance. All five channels share that codec.
     */
    public static void setUpSslCertificateApi(BinaryMessenger messenger, SslCertificateProxy certificate) {
        ApiRegistrar source;
		MessageCodec codec;
        if (certificate != null && (source = certificate.registrar) != null) {
			codec = source.getCodec();
		} else {
			codec = new ScalarSerializers(7);
		}
        // The channel name is the only link between this handler and the messages sent to it, so
        // it must match the name the sending side uses exactly.
        MessageChannel channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getIssuedBy", codec, null);
		CertificateHandler handler;
        if (certificate != null) {
            handler = new CertificateHandler(certificate, 0);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getIssuedTo", codec, null);
        if (certificate != null) {
            handler = new CertificateHandler(certificate, 1);
			 channel.setMessageHandler(handler);
        } else {
			 channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getValidNotAfterMsSinceEpoch", codec, null);
        if (certificate != null) {
            handler = new CertificateHandler(certificate, 2);
			 channel.setMessageHandler(handler);
        } else {
			 channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getValidNotBeforeMsSinceEpoch", codec, null);
        if (certificate != null) {
            handler = new CertificateHandler(certificate, 3);
			channel.setMessageHandler(handler);
        } else {
			channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.SslCertificate.getX509Certificate", codec, null);
        if (certificate != null) {
            handler = new CertificateHandler(certificate, 4);
			channel.setMessageHandler(handler);
        }
        else {
            channel.setMessageHandler(null);
        }
    }

    /**
     * Registers, or clears when webView is null, 23 WebView channels that share one codec chosen
     * the same way as in setUpSslCertificateApi. Each WebViewHandler gets its own integer from 0
     * to 22, but the integers do not follow channel order. For example goForward uses 11 after
     * goBack uses 14, so each channel must keep the integer it has now if lines are moved.
     */
    public static void setUpWebViewApi(BinaryMessenger messenger, KeyCodes webView) {
        MessageCodec codec;
		MessageChannel channel;
		ApiRegistrar source;
        if (webView != null && (source = webView.registrar) != null) {
            codec = source.getCodec();
        } else {
            codec = new ScalarSerializers(7);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_defaultConstructor", codec, null);
		WebViewHandler handler;
		if (webView != null) {
			handler = new WebViewHandler(webView, 0);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.settings", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 2);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadData", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 6);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadDataWithBaseUrl", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 7);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.loadUrl", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 8);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.postUrl", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 9);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getUrl", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 10);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoBack", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 12);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.canGoForward", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 13);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goBack", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 14);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.goForward", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 11);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.reload", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 15);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.clearCache", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 16);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.evaluateJavascript", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 17);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.getTitle", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 18);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebContentsDebuggingEnabled", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 19);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebViewClient", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 20);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.addJavaScriptChannel", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 21);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.removeJavaScriptChannel", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 22);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        // The last four channels use 1, 3, 4 and 5, the low integers not taken above.
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setDownloadListener", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 1);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setWebChromeClient", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 3);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.setBackgroundColor", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 4);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
        channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebView.destroy", codec, null);
		if (webView != null) {
			handler = new WebViewHandler(webView, 5);
            channel.setMessageHandler(handler);
        } else {
            channel.setMessageHandler(null);
        }
    }

    public static Pair parseNamedUri(String input) {
        // Both groups are lazy, and [\s\S] also matches line breaks, so the name ends at the first
        // six-colon run and the Uri ends at the next triple colon.
        String pattern = ":::([\\s\\S]*?)::::::([\\s\\S]*?):::";
        Pattern keyPattern = Pattern.compile(pattern);
        Matcher matcher = keyPattern.matcher(input);
        // A null result means no marked section was found from index 0, and the input then goes to
        // the plain Uri checks below.
        MatchResult keyMatches = TaskUtils.matchFrom(matcher, 0, input);
        if (keyMatches != null) {
            List matchRange = keyMatches.getGroupValues();
            if (matchRange.size() == 3) {
                List matchDetail = keyMatches.getGroupValues();
                String keyName = (String) matchDetail.get(1);
                Uri uri = Uri.parse((String) matchDetail.get(2));
                String scheme = uri != null ? uri.getScheme() : null;
                boolean isValidUri = scheme != null && scheme.length() > 0;
                return new Pair(keyName, isValidUri ? uri : null);
            }
        }
        Uri uri = Uri.parse(input);
        String scheme = uri != null ? uri.getScheme() : null;
        if (scheme != null && scheme.length() > 0) {
            return new Pair(null, uri);
        }
        return new Pair(input, null);
    }

    /**
     * Builds the range from start to exclusiveEnd - 1 with step 1, e.g. (2, 5) gives 2, 3, 4. At
     * Integer.MIN_VALUE the subtraction would wrap to Integer.MAX_VALUE, so EMPTY is returned
     * instead.
     */
    public static IntRange intRangeUntil(int start, int exclusiveEnd) {
        if (exclusiveEnd <= Integer.MIN_VALUE)
            return IntRange.EMPTY;
        return new IntRange(start, exclusiveEnd - 1, 1);
    }

    /**
     * Returns the DisplayListener objects held by the DisplayManager's internal global instance.
     * It reaches them by reflection through mGlobal, mDisplayListeners and each entry's mListener
     * field. From API 28 it returns an empty list without reflection. Only NoSuchFieldException
     * and IllegalAccessException are caught, logged and turned into an empty list; other failures,
     * such as a failed cast, propagate.
     */
    public static ArrayList getDisplayListeners(DisplayManager displayManager) {
        if (Build.VERSION.SDK_INT >= 28) {
            return new ArrayList<>();
        }
        try {
            Field displayGlobalField = DisplayManager.class.getDeclaredField("mGlobal");
            displayGlobalField.setAccessible(true);
            Object displayGlobal = displayGlobalField.get(displayManager);
            Field displayListenersField = displayGlobal.getClass().getDeclaredField("mDisplayListeners");
            displayListenersField.setAccessible(true);
            ArrayList displayListeners = (ArrayList) displayListenersField.get(displayGlobal);
            ArrayList resultListeners = new ArrayList<>();
            Field listenerField = null;
            for (int index = 0; index < displayListeners.size(); index++) {
                Object displayListenerObject = displayListeners.get(index);
                // The mListener field is looked up once, from the first entry's class, and reused
                // for every later entry, so all entries must share that field.
                if (listenerField == null) {
                    Class displayListenerClass = displayListenerObject.getClass();
                    listenerField = displayListenerClass.getField("mListener");
                    listenerField.setAccessible(true);
                }
                resultListeners.add(((DisplayManager.DisplayListener) listenerField.get(displayListenerObject)));
            }
            return resultListeners;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w("DisplayListenerProxy", "Could not extract WebView's display listeners. " + e);
            return new ArrayList<>();
        }
    }
}
