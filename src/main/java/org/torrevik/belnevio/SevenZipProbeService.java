/*
 * Runs as a bound Android service whose binder comes from a Messenger over an IncomingHandler on
 * the main looper, so client messages are handled on the main thread. onCreate prepares the trace
 * log file and then writes a session start line, and onDestroy writes a matching end line.
 * logEnvironment appends one line describing the process, ABIs, page size and the
 * lib7-Zip-JBinding.so file in the app's native library directory.
 */
package org.torrevik.belnevio;

import kotlin.Result;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import b9.j;

import java.io.File;

import messaging.IncomingHandler;

import app.archive.SafetyTraceLogger;

// 7-Zip 原生库探测 service，通过 Messenger 与调用方通信。
public final class SevenZipProbeService extends Service {
    /**
     * Built once in the constructor, and every onBind returns this same Messenger's binder, so all
     * bound clients reach one handler.
     */
    public final Messenger messenger;

    // 记录一行运行环境信息（进程、ABI、页大小、原生库文件）。
    public void logEnvironment() {
        final String soDir = getApplicationInfo().nativeLibraryDir;
        final File so = new File(soDir, "lib7-Zip-JBinding.so");
        final int pid = android.os.Process.myPid();
        Object procName;
        try {
            // Application.getProcessName exists only from API 28, so on older platforms this can
            // throw; any Throwable is caught here.
            procName = Application.getProcessName();
        } catch (Throwable e) {
            procName = new Result.Failure(e);
        }
        // A failed lookup becomes null, so the line prints "process=null" rather than the wrapped
        // exception.
        if (procName instanceof Result.Failure) {
            procName = null;
        }
        Object pageSize;
        try {
            pageSize = Os.sysconf(OsConstants._SC_PAGESIZE);
        } catch (Throwable e) {
            pageSize = new Result.Failure(e);
        }
        if (pageSize instanceof Result.Failure) {
            pageSize = null;
        }
        // soSize is -1 when the file is absent, e.g. "... soExists=false soSize=-1".
        String line = "ENV"
                + " pid=" + pid
                + " process=" + procName
                + " sdk=" + Build.VERSION.SDK_INT
                + " abis=" + j.e1(Build.SUPPORTED_ABIS)
                + " is64=" + (Build.SUPPORTED_64_BIT_ABIS.length > 0)
                + " pageSize=" + pageSize
                + " nativeLibDir=" + soDir
                + " soExists=" + so.exists()
                + " soSize=" + (so.exists() ? so.length() : -1L);
        SafetyTraceLogger.INSTANCE.writeLine(line);
    }

    public SevenZipProbeService() {
        super();
        IncomingHandler handler = new IncomingHandler(this, Looper.getMainLooper(), 2);
        this.messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The log file is prepared before the first writeLine of the session.
        SafetyTraceLogger.ensureLogFile(this);
        SafetyTraceLogger.INSTANCE.writeLine(
                "=== zprobe session start pid=" + android.os.Process.myPid()
                        + " abi=" + j.e1(Build.SUPPORTED_ABIS) + " ===");
        Log.i("SevenZipProbe", "probe process started pid=" + android.os.Process.myPid());
    }

    @Override
    public void onDestroy() {
        SafetyTraceLogger.INSTANCE.writeLine("=== zprobe session end pid=" + android.os.Process.myPid() + " ===");
        super.onDestroy();
    }
}
