/*
 * Checks that MainActivity, on start, notices an engine session that was left marked RUNNING. It
 * reports that session as an unclean exit, logs it, and rewrites the session file so the same exit
 * is reported only once. The session file is written by hand in EngineFileLog's pipe-separated
 * format before the activity is built.
 */
package org.torrevik.belnevio;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.enginelog.EngineFileLog;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void resumeReportsUncleanEngineExitOfLastSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the static report first means a report left by an earlier test cannot satisfy
        // the assertion.
        EngineFileLog.lastCrashReport = null;
        EngineFileLog.init(context, false);
        File session = new File(context.getExternalFilesDir(null), "logs/belnevio_engine.session");
        long started = System.currentTimeMillis() - 60_000;
        // The fields are status, engine, start time in milliseconds and game path, with the start
        // a minute in the past. RUNNING means no normal exit was recorded.
        Files.writeString(session.toPath(), "RUNNING|krkr2|" + started + "|/sdcard/Games/a/startup.tjs");

        // setup runs through onResume, where the stale session is read.
        Robolectric.buildActivity(MainActivity.class).setup();

        String report = EngineFileLog.lastCrashReport;
        // The report begins with the engine name and carries the start time as ts=, so it can be
        // matched to the run that died.
        assertTrue(report, report.startsWith("krkr2") && report.contains("ts=" + started));
        String log = Files.readString(EngineFileLog.logFile.toPath());
        assertTrue(log, log.contains("BelnevioMain: [Engine] child unclean exit: krkr2"));
        // Seen once: the next start does not report it again.
        assertTrue(Files.readString(session.toPath()).startsWith("UNCLEAN_SEEN|krkr2|"));
    }
}
