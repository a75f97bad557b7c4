package helpers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.enginelog.EngineFileLog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    @Test
    public void anUncaughtExceptionIsRecordedAsACrashOfTheLastLaunchedEngine() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            ActivityHelper.prepareLaunch(RuntimeEnvironment.getApplication(), "kr2", false);
            ActivityHelper.prepareLaunch(RuntimeEnvironment.getApplication(), "ons", false);
            EngineFileLog.recordSessionStart("ons", "game");
            Thread engine = new Thread(() -> {
                throw new IllegalStateException("engine died");
            });
            engine.start();
            engine.join();
            assertEquals(1, handedOn.size());
            String session = new String(Files.readAllBytes(EngineFileLog.sessionFile.toPath()), UTF_8);
            assertTrue(session, session.startsWith("CRASH|ons|") && session.endsWith("|engine died"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
