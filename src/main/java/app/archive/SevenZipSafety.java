/*
 * Keeps a persisted verdict (UNKNOWN, OK or CRASHED) on whether the 7-Zip native library can be
 * loaded, and can settle it by probing in a separate service process. init must run first: it
 * stores the application context, reads the saved verdict, turns a load_pending flag left by the
 * last run into CRASHED, and resets the verdict after an app update. Around a load in this
 * process, markLoadBegin sets load_pending and markLoadOk clears it and records OK, so a crash
 * between the two is caught on the next init. probeNow runs runIsolatedProbe only while the
 * verdict is undecided, and stores what it returns through saveStatus.
 */
package app.archive;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import tasks.Throws;
import kotlin.Pair;
import app.enginelog.EngineFileLog;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import org.torrevik.belnevio.SevenZipProbeService;

/**
 * 7-Zip 原生库的崩溃安全状态：持久化探测结果（sevenzip_safety），
 * 并可在隔离进程 :zprobe 中探测原生库加载。
 */
public final class SevenZipSafety {
    /**
     * Upper bound on how long runIsolatedProbe blocks the caller while waiting for the probe
     * service.
     */
    private static final long PROBE_TIMEOUT_MS = 12000L;

    /**
     * Set by init. While it is null, clearLoadPending and markLoadBegin do nothing, probeNow
     * skips, and saveStatus only updates memory.
     */
    public static volatile Context appContext;
    /**
     * In-memory copy of the saved verdict, UNKNOWN until init reads the preferences.
     */
    public static volatile ProbeState status = ProbeState.UNKNOWN;
    public static volatile String detail = "";
    /**
     * Held for the whole probe, so concurrent probeNow calls run one after another.
     */
    public static final Object lock = new Object();

    public static void clearLoadPending() {
        Context context = appContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sevenzip_safety", Context.MODE_PRIVATE);
            if (prefs != null) {
                // commit writes synchronously, so the cleared flag is on disk before the call
                // returns.
                prefs.edit().putBoolean("load_pending", false).commit();
                SafetyTraceLogger.INSTANCE.writeLine("SAFETY clearLoadPending pid=" + android.os.Process.myPid());
            }
        }
    }

    /** 状态仍未定时，在隔离进程里做一次探测并保存结果。 */
    public static void probeNow() {
        // OK and CRASHED return at once. This check is made before the lock is taken.
        if (status == ProbeState.OK || status == ProbeState.CRASHED) {
            return;
        }
        Context context = appContext;
        if (context == null) {
            EngineFileLog.warn("SevenZipSafety", "probeNow skipped: not initialized");
            return;
        }
        synchronized (lock) {
            SafetyTraceLogger logger = SafetyTraceLogger.INSTANCE;
            logger.writeLine("SAFETY probeNow begin timeoutMs=" + PROBE_TIMEOUT_MS);
            // Blocks this thread for up to PROBE_TIMEOUT_MS.
            Pair result = runIsolatedProbe(context);
            saveStatus((ProbeState) result.getFirst(), (String) result.getSecond());
            logger.writeLine("SAFETY probeNow → " + result.getFirst() + ": " + result.getSecond());
            EngineFileLog.writeInfo("SevenZipSafety", "probeNow → " + result.getFirst() + ": " + result.getSecond());
        }
    }

    public static void init(ContextWrapper wrapper) {
        ProbeState unknown = ProbeState.UNKNOWN;
        ProbeState crashed = ProbeState.CRASHED;
        Context applicationContext = wrapper.getApplicationContext();
        appContext = applicationContext;
        SafetyTraceLogger logger = SafetyTraceLogger.INSTANCE;
        SafetyTraceLogger.ensureLogFile(applicationContext);
        SharedPreferences prefs = applicationContext.getSharedPreferences("sevenzip_safety", Context.MODE_PRIVATE);
        String savedStatus = prefs.getString("status", "unknown");
        // Only the exact strings ok and crashed map to their states. Anything else, including a
        // missing key, gives UNKNOWN.
        status = Intrinsics.areEqual(savedStatus, "ok") ? ProbeState.OK
                : Intrinsics.areEqual(savedStatus, "crashed") ? crashed : unknown;
        String savedDetail = prefs.getString("detail", "");
        detail = savedDetail == null ? "" : savedDetail;
        // 上次启动标了 load_pending 却没有清除 → 视为主进程加载原生库时崩溃
        if (prefs.getBoolean("load_pending", false)) {
            saveStatus(crashed, "主进程 loadLibrary 未闭合（上次启动后疑似闪退）");
            // apply clears the flag asynchronously. The CRASHED verdict has already been stored by
            // saveStatus.
            prefs.edit().putBoolean("load_pending", false).apply();
            logger.writeLine("SAFETY pending-load → CRASHED: 主进程 loadLibrary 未闭合（上次启动后疑似闪退）");
            EngineFileLog.warn("SevenZipSafety", "主进程 loadLibrary 未闭合（上次启动后疑似闪退）");
        }
        // 构建标识 = versionName-lastUpdateTime；构建变化后状态复位为 UNKNOWN
        String currentBuild;
        try {
            PackageInfo pi = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0);
            // For example, versionName 2.0 and lastUpdateTime 12345 give 2.0-12345.
            currentBuild = pi.versionName + "-" + pi.lastUpdateTime;
        } catch (Throwable e) {
            // An empty id disables the update check below, so the stored verdict is kept.
            currentBuild = "";
        }
        String savedBuild = prefs.getString("build_id", "");
        if (savedBuild == null) {
            savedBuild = "";
        }
        // This runs after the pending check, so a crash flagged by an older build is still reset
        // to UNKNOWN once the build differs. The new id is stored even when the verdict is already
        // UNKNOWN.
        if (currentBuild.length() > 0 && !currentBuild.equals(savedBuild)) {
            if (status != unknown) {
                saveStatus(unknown, "应用已更新（" + savedBuild + " → " + currentBuild + "），待重新探测");
                logger.writeLine("SAFETY build changed → UNKNOWN (" + savedBuild + " → " + currentBuild + ")");
            }
            prefs.edit().putString("build_id", currentBuild).apply();
        }
        int pid = android.os.Process.myPid();
        logger.writeLine("SAFETY init pid=" + pid + " status=" + status + " detail=" + detail);
        EngineFileLog.writeInfo("SevenZipSafety", "init status=" + status + " detail=" + detail);
    }

    public static void markLoadBegin() {
        Context context = appContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sevenzip_safety", Context.MODE_PRIVATE);
            if (prefs != null) {
                // commit, not apply, so load_pending is on disk before the native load starts. If
                // that load kills the process, the next init still sees the flag.
                prefs.edit().putBoolean("load_pending", true).commit();
                SafetyTraceLogger.INSTANCE.writeLine("SAFETY markLoadBegin pid=" + android.os.Process.myPid());
            }
        }
    }

    public static void markLoadOk() {
        clearLoadPending();
        ProbeState current = status;
        ProbeState ok = ProbeState.OK;
        // Skips the write when the verdict is already OK, leaving the existing detail and
        // updated_at untouched.
        if (current != ok) {
            saveStatus(ok, "主进程 loadLibrary 成功");
        }
        SafetyTraceLogger.INSTANCE.writeLine("SAFETY markLoadOk pid=" + android.os.Process.myPid() + " 主进程 loadLibrary 成功");
    }

    /**
     * The in-memory state is updated first, so it changes even without a context. Persistence uses
     * apply and also stamps updated_at in milliseconds.
     */
    public static void saveStatus(ProbeState newStatus, String detailText) {
        status = newStatus;
        detail = detailText;
        Context context = appContext;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("sevenzip_safety", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                String value;
                switch (newStatus) {
                    case UNKNOWN:
                        value = "unknown";
                        break;
                    case OK:
                        value = "ok";
                        break;
                    case CRASHED:
                        value = "crashed";
                        break;
                    // Any other value goes to Throws.unexpectedCase, and nothing is persisted.
                    default:
                        Throws.unexpectedCase();
                        return;
                }
                editor.putString("status", value)
                        .putString("detail", detailText)
                        .putLong("updated_at", System.currentTimeMillis())
                        .apply();
            }
        }
    }

    /** 绑定 :zprobe 隔离进程，等待其回复或死亡（最长 12000ms），返回（状态，说明）。 */
    public static Pair runIsolatedProbe(Context context) {
        ProbeState crashed = ProbeState.CRASHED;
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Bundle> reply = new AtomicReference<>(null);
        AtomicReference<Boolean> serviceDied = new AtomicReference<>(Boolean.FALSE);
        Ref.ObjectRef binderRef = new Ref.ObjectRef();
        Ref.ObjectRef deathRecipientRef = new Ref.ObjectRef();
        Looper mainLooper = Looper.getMainLooper();
        // The handler and the connection share reply, latch and serviceDied with this method. The
        // connection also receives binderRef and deathRecipientRef, which the finally block reads
        // in order to unlink.
        ProbeReplyHandler handler = new ProbeReplyHandler(reply, latch, mainLooper);
        Messenger messenger = new Messenger(handler);
        ProbeConnection connection = new ProbeConnection(binderRef, deathRecipientRef, messenger, reply, latch, serviceDied);
        boolean bound = false;
        Pair result;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A false return ends the
            // probe as CRASHED without waiting.
            bound = context.bindService(new Intent(context, SevenZipProbeService.class), connection,
                    Context.BIND_AUTO_CREATE);
            if (!bound) {
                result = new Pair(crashed, "bindService(:zprobe) 失败");
            } else {
                // completed is false only if the 12000 ms wait runs out.
                boolean completed = latch.await(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                // Death without a reply is checked first, so it is reported as a death whether or
                // not the wait timed out.
                if (serviceDied.get() && reply.get() == null) {
                    result = new Pair(crashed, "隔离进程 :zprobe 在 loadLibrary 期间死亡（SIGSEGV/abort）");
                } else if (!completed) {
                    result = new Pair(crashed, "隔离探测超时 12000ms（疑似挂死）");
                } else {
                    Bundle bundle = reply.get();
                    // Success needs a reply whose ok entry is true. A missing ok entry, a false
                    // value or no reply at all counts as a failure, described by the error entry
                    // or a fallback text.
                    if (bundle != null && bundle.getBoolean("ok", false)) {
                        String version = bundle.getString("version");
                        String versionText = version == null ? "" : version;
                        result = new Pair(ProbeState.OK, "隔离探测成功 ".concat(versionText));
                    } else {
                        String error;
                        if (bundle == null || (error = bundle.getString("error")) == null) {
                            error = "未知探测失败";
                        }
                        result = new Pair(crashed, "隔离探测失败: ".concat(error));
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception, including InterruptedException from the wait, becomes CRASHED with
            // the exception's simple class name and message.
            result = new Pair(crashed, "探测异常: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            try {
                // Unlinks only if the connection stored both a binder and a recipient. Errors here
                // are ignored so that unbinding still runs.
                IBinder.DeathRecipient recipient = (IBinder.DeathRecipient) deathRecipientRef.element;
                Object binder = binderRef.element;
                if (binder != null && recipient != null) {
                    ((IBinder) binder).unlinkToDeath(recipient, 0);
                }
            } catch (Throwable ignored) {}
            // Unbinds only after a successful bind.
            if (bound) {
                try {
                    context.unbindService(connection);
                } catch (Throwable ignored) {}
            }
        }
        return result;
    }
}
