/*
 * Runs one of three coroutine bodies chosen by state. State 0 answers a Flutter method call with
 * the fields of an ExtractResult plus a needsPatch flag worked out from rootPath's system.ini.
 * State 1 writes rootPath into MutablePreferences under a key. State 2 builds a
 * BackgroundTaskCoroutine from a ConfigHolder and rootPath and passes it with a coroutine scope to
 * aa.b0_2.q. g first calls h to get a fresh instance tied to the continuation and then runs k on
 * it, so a new object does the work on each call.
 */
package app.archive;

import java.io.File;
import java.util.Map;

import app.download.BackgroundTaskCoroutine;
import io.flutter.plugin.common.MethodChannel;

public final class PatchCheckSuspendLambda extends g9.g_2 {
    /**
     * Its type depends on state: an ExtractResult for 0, a Preferences.Key for 1 and a
     * ConfigHolder for 2.
     */
    public final Object result;
    /**
     * Not final, because h fills it after construction in states 1 and 2.
     */
    public Object source;
    public final String rootPath;
    public final int state;

    /**
     * Leaves source null; the state 1 and 2 copies made by h set it right after.
     */
    public PatchCheckSuspendLambda(Object result, String rootPath, kotlin.coroutines.Continuation c, int variant) {
        super(2, c);
        this.state = variant;
        this.result = result;
        this.rootPath = rootPath;
    }

    /**
     * Used only for state 0, where source holds the method result. States 1 and 2 get source from the
     * value passed to h.
     */
    public PatchCheckSuspendLambda(MethodChannel.Result channelResult, ExtractResult extractResult, String rootPath, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.state = 0;
        this.source = channelResult;
        this.result = extractResult;
        this.rootPath = rootPath;
    }

    @Override
    public final Object g(Object p1, Object p2) {
        // States 0 and 1 throw away k's return and answer a9.v_2.a, while state 2 passes on what k
        // returns, the value from aa.b0_2.q.
        switch (this.state) {
            case 0:
                ((PatchCheckSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
                return a9.v_2.a;
            case 1:
                ((PatchCheckSuspendLambda) h((kotlin.coroutines.Continuation) p2, (androidx.datastore.preferences.core.MutablePreferences) p1)).k(a9.v_2.a);
                return a9.v_2.a;
            default:
                return ((PatchCheckSuspendLambda) h((kotlin.coroutines.Continuation) p2, (kotlinx.coroutines.CoroutineScope) p1)).k(a9.v_2.a);
        }
    }

    @Override
    public final kotlin.coroutines.Continuation h(kotlin.coroutines.Continuation continuation, Object value) {
        switch (this.state) {
            case 0:
                // The value argument is ignored in state 0 because the method result already travels in
                // source.
                return new PatchCheckSuspendLambda((MethodChannel.Result) this.source, (ExtractResult) this.result, this.rootPath, continuation);
            case 1:
                PatchCheckSuspendLambda coroutine = new PatchCheckSuspendLambda((androidx.datastore.preferences.core.Preferences.Key) this.result, this.rootPath, continuation, 1);
                // State 1 keeps the argument, the MutablePreferences, and state 2 keeps the
                // CoroutineScope; k then reads either back from source.
                coroutine.source = value;
                return coroutine;
            default:
                PatchCheckSuspendLambda coroutine2 = new PatchCheckSuspendLambda((app.lang.ConfigHolder) this.result, this.rootPath, continuation, 2);
                coroutine2.source = value;
                return coroutine2;
        }
    }

    @Override
    public final Object k(Object obj) {
        switch (this.state) {
            case 0:
                i5.g_2.U(obj);
                MethodChannel.Result channelResult = (MethodChannel.Result) this.source;
                ExtractResult r = (ExtractResult) this.result;
                // These seven pairs are copied into positions 0 to 6 of the eight-slot array
                // below.
                kotlin.Pair[] entries = {
                        new kotlin.Pair("applied", r.applied),
                        new kotlin.Pair("skipped", r.skipped),
                        new kotlin.Pair("message", r.message),
                        new kotlin.Pair("width", r.width),
                        new kotlin.Pair("height", r.height),
                        new kotlin.Pair("extractedIni", r.extractedIni),
                        new kotlin.Pair("renamedFiles", new Integer(r.renamedFiles))
                };
                String rootPath = this.rootPath;
                // 没有 system.ini 或 BOOT 项为空时需要打补丁
                boolean needsPatch;
                // needsPatch is true at once when no system.ini file sits under rootPath. With
                // such a file whose config lacks BOOT, get returns null and needsPatch is also
                // true. A BOOT value that is not a CharSequence would throw ClassCastException at
                // the cast.
                if (new File(rootPath, "system.ini").isFile()) {
                    Map cfg = GameLauncher.readSystemIniConfig(rootPath);
                    Object bootValue = cfg.get("BOOT");
                    needsPatch = ((CharSequence) bootValue) == null || x9.m_2.M((CharSequence) bootValue);
                }
                else {
                    needsPatch = true;
                }

                // Slot 7 is kept for needsPatch, so the reply map holds eight keys, and mapOf runs
                // only after it is filled.
                kotlin.Pair[] entries2Array = new kotlin.Pair[8];
                System.arraycopy(entries, 0, entries2Array, 0, entries.length);
                entries2Array[7] = new kotlin.Pair("needsPatch", needsPatch);
                channelResult.success(kotlin.collections.MapsKt.mapOf(entries2Array));
                return a9.v_2.a;
            case 1:
                androidx.datastore.preferences.core.MutablePreferences preferences = (androidx.datastore.preferences.core.MutablePreferences) this.source;
                i5.g_2.U(obj);
                preferences.set((androidx.datastore.preferences.core.Preferences.Key) this.result, this.rootPath);
                return a9.v_2.a;
            default:
                kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) this.source;
                i5.g_2.U(obj);
                BackgroundTaskCoroutine bgTask = new BackgroundTaskCoroutine((app.lang.ConfigHolder) this.result, this.rootPath, null, 13);
                return aa.b0_2.q(
                        scope,
                        null,
                        null,
                        bgTask,
                        3
                );
        }
    }
}
