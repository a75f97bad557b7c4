/*
 * Dispatches messages sent to a bound service's Messenger, and the kind fixed at construction
 * picks between two roles. In the extraction role, a start message creates an ArchiveExtractor
 * that reports progress through a ServiceProgressListener to the sender's replyTo. The extractor
 * is stored on the service as the cancel token, the service is put in the foreground, and an
 * ExtractArchive job is passed to b0_2.q with the service's scope. A cancel message only sets the
 * flag on the stored token. In the probe role, every message loads and initializes the native
 * 7-Zip-JBinding library if needed and replies once.
 */
package messaging;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

import aa.b0_2;
import app.archive.ArchiveExtractor;
import app.archive.ExtractArchive;
import app.archive.SafetyTraceLogger;
import app.archive.ServiceProgressListener;
import app.enginelog.EngineFileLog;
import kotlin.jvm.functions.Function2;
import net.sf.sevenzipjbinding.SevenZip;
import org.torrevik.belnevio.ArchiveWorkerService;
import org.torrevik.belnevio.SevenZipProbeService;

/**
 * Handler of the messages a bound archive service receives: kind 1 the extraction worker
 * (ArchiveWorkerService): what 1 extracts the request {archivePath, outputDir, password,
 * extractToFinalLayer} and answers replyTo with 101/102/103, what 3 cancels it; kind 2 the 7-Zip
 * probe (SevenZipProbeService): any message loads 7-Zip-JBinding in this process and answers
 * replyTo with {ok, version, error}.
 */
public final class IncomingHandler extends Handler {
    public final Service service;
    public final int kind;

    public IncomingHandler(Service service, Looper looper, int kind) {
        super(looper);
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        // The probe role ignores msg.what, so any message triggers a probe and a reply.
        if (kind == 2) {
            probe(msg.replyTo);
            return;
        }
        // The cast holds only when a handler of any kind other than 2 was built with an
        // ArchiveWorkerService; any other service throws ClassCastException here.
        ArchiveWorkerService worker = (ArchiveWorkerService) service;
        if (msg.what == 1) {
            extract(worker, msg.getData(), msg.replyTo);
        } else if (msg.what == 3) {
            EngineFileLog.writeInfo("ArchiveWorker", "cancel requested");
            // Only the token of the most recent start is reachable. If no extraction has started,
            // the cancel is logged and otherwise ignored.
            ArchiveExtractor token = worker.cancelToken;
            if (token != null) token.cancelled = true;
        } else {
            // Unknown codes go to Handler's default, which does nothing.
            super.handleMessage(msg);
        }
    }

    private static void extract(ArchiveWorkerService worker, Bundle request, Messenger replyTo) {
        // A missing path becomes "", so archiveName is also "" in the progress notification.
        String archivePath = request.getString("archivePath", "");
        String archiveName = new File(archivePath).getName();
        ArchiveExtractor extractor = new ArchiveExtractor(new ServiceProgressListener(worker, archiveName, replyTo));
        // The token is stored before the job is handed off, so a cancel message that arrives right
        // after the start still finds this extractor.
        worker.cancelToken = extractor;
        // The service enters the foreground with a 0-of-0 progress notification before any work
        // starts; the foreground field is then set to record that.
        worker.startForeground(4201, worker.buildProgressNotification(0, 0, archiveName, ""));
        worker.foreground = true;
        // The password is read without a default and may be null. The output folder defaults to
        // "", and extractToFinalLayer defaults to false when absent.
        ExtractArchive job = new ExtractArchive(archivePath, request.getString("outputDir", ""), request.getString("password"),
                request.getBoolean("extractToFinalLayer"), extractor, worker, System.nanoTime(), replyTo);
        // Adapts job.run to Kotlin's two-argument function shape; the scope argument is dropped
        // and the continuation is passed through.
        Function2<Object, Object, Object> block = (scope, continuation) -> job.run((kotlin.coroutines.Continuation) continuation);
        b0_2.q(worker.scope, null, null, block, 3);
    }

    private void probe(Messenger replyTo) {
        ((SevenZipProbeService) service).logEnvironment();
        SafetyTraceLogger logger = SafetyTraceLogger.INSTANCE;
        Bundle reply = new Bundle();
        try {
            // A process where an earlier probe already initialized the library skips loading, so
            // repeat probes only read the versions.
            if (!SevenZip.isInitializedSuccessfully()) {
                // The property is set before loadLibrary and initLoadedLibraries run, so it is
                // already in place when initialization happens.
                System.setProperty("sevenzip.no_doprivileged_initialization", "1");
                logger.writeLine("PROBE loadLibrary 7-Zip-JBinding");
                System.loadLibrary("7-Zip-JBinding");
                SevenZip.initLoadedLibraries();
            }
            SevenZip.Version version = SevenZip.getSevenZipVersion();
            String text = version.major + "." + version.minor + "." + version.build + " (" + SevenZip.getSevenZipJBindingVersion() + ")";
            reply.putBoolean("ok", true);
            reply.putString("version", text);
            logger.writeLine("PROBE ok " + text + " platform=" + SevenZip.getUsedPlatform());
        } catch (Throwable e) {
            reply.putBoolean("ok", false);
            // The text takes the form "<simple class name>: <message>", for example
            // "UnsatisfiedLinkError: ..."; the message part may read "null".
            reply.putString("error", e.getClass().getSimpleName() + ": " + e.getMessage());
            logger.writeLine("PROBE failed " + e);
        }
        // The reply has what code 2 and no target handler; its data holds ok plus either version
        // or error.
        Message message = Message.obtain(null, 2);
        message.setData(reply);
        try {
            // A message without replyTo makes send throw NullPointerException, which is caught and
            // logged here like any other send failure.
            replyTo.send(message);
        } catch (Throwable e) {
            EngineFileLog.errorWithTrace("SevenZipProbe", "probe reply failed", e);
        }
    }
}
