/*
 * Drives the downloader plugin end to end through MainActivity's Flutter engine. Each test encodes
 * method calls as Dart would and feeds them to the engine's DartExecutor. A BinaryMessenger set as
 * DartExecutor.dartSide records every call the plugin sends back toward Dart. A local NanoHTTPD
 * server supplies the bytes, so downloads, pauses and cancels run over real sockets. Tests wait by
 * polling those records while stepping Robolectric's main looper, and pick out statuses, progress
 * and resume data by task id. setUp installs dartSide before it builds the activity, and tearDown
 * clears it and stops the server.
 */
package app.downloader2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import fi.iki.elonen.NanoHTTPD;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.torrevik.belnevio.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The background downloader's method channel on MainActivity's engine, with a file server on 127.0.0.1 made for the test. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private static final String CHANNEL = "com.bbflight.background_downloader";
    private static final String BACKGROUND = CHANNEL + ".background";
    private static final String CALLBACKS = CHANNEL + ".callbacks";
    /**
     * The payload for both served paths. setUp refills it from a fixed seed, so every test sees
     * the same 200,000 bytes and a written file can be compared byte for byte.
     */
    private static final byte[] FILE = new byte[200_000];

    /**
     * Every method call sent toward Dart, in arrival order. It is guarded by its own monitor
     * because sends and reads may happen on different threads.
     */
    private final List<MethodCall> posted = new ArrayList<>();
    private FileServer server;
    private MainActivity activity;
    private DartExecutor messenger;

    /** Serves FILE at /file.bin and, slowly, at /slow.bin; anything else is 404. */
    static final class FileServer extends NanoHTTPD {
        FileServer() throws Exception {
            // Port 0 lets the system choose a free port, which url reads back.
            super("127.0.0.1", 0);
            // The second argument makes the server's threads daemons, so an open connection
            // doesn't keep the test JVM alive.
            start(SOCKET_READ_TIMEOUT, true);
        }

        String url(String path) {
            return "http://127.0.0.1:" + getListeningPort() + path;
        }

        @Override
        public Response serve(IHTTPSession session) {
            if (session.getUri().equals("/file.bin")) {
                Response response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(FILE), FILE.length);
                // Only the fast file advertises byte ranges; the slow one sends no such header.
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            }
            if (session.getUri().equals("/slow.bin")) {
                InputStream slow = new InputStream() {
                    int sent;

                    @Override
                    public int read() {
                        // Masking keeps the byte in 0..255, so a negative byte isn't mistaken for
                        // the -1 end-of-stream value.
                        return sent < FILE.length ? FILE[sent++] & 0xff : -1;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws java.io.IOException {
                        if (sent >= FILE.length) {
                            return -1;
                        }
                        try {
                            // At most 1000 bytes every 50 ms spreads the 200,000-byte body over
                            // about 200 reads, roughly ten seconds. That leaves time to see the
                            // task running and to pause or cancel it.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            // An interrupt ends the read with an I/O error rather than sending
                            // more bytes.
                            throw new java.io.InterruptedIOException();
                        }
                        int n = Math.min(Math.min(len, 1000), FILE.length - sent);
                        System.arraycopy(FILE, sent, b, off, n);
                        sent += n;
                        return n;
                    }
                };
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", slow, FILE.length);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such file");
        }
    }

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(FILE);
        server = new FileServer();
        DartExecutor.dartSide = new BinaryMessenger() {
            @Override
            public void send(String channel, ByteBuffer message, BinaryReply callback) {
                // Every message is recorded, whichever channel it came on.
                MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message);
                synchronized (posted) {
                    posted.add(call);
                }
                if (callback != null && CALLBACKS.equals(channel)) {
                    // Dart's beforeTaskStart callback stops the task: a canceled status update for it.
                    String update = "{\"task\":" + ((List<?>) call.arguments).get(1) + ",\"status\":5}";
                    callback.reply((ByteBuffer) StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(update).rewind());
                } else if (callback != null) {
                    // The background channel gets a successful true reply. Any other channel gets
                    // a null reply, which a Flutter method channel reads as not implemented.
                    callback.reply(BACKGROUND.equals(channel) ? (ByteBuffer) StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(true).rewind() : null);
                }
            }

            @Override
            public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            }
        };
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() {
        // dartSide is static, so it is cleared to keep this hook out of later tests.
        DartExecutor.dartSide = null;
        server.stop();
    }

    /**
     * Blocks, by polling, until the plugin answers, then returns the decoded result.
     */
    private Object call(String method, Object arguments) {
        AtomicReference<Object[]> answer = send(method, arguments);
        waitFor(() -> answer.get() != null);
        return answer.get()[0];
    }

    /** Sends the call; its answer, once it comes, is the reference's only element. */
    private AtomicReference<Object[]> send(String method, Object arguments) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments));
        messenger.handleMessageFromDart(CHANNEL, message, reply -> {
            try {
                // The answer goes into a one-element array so that a null result still differs
                // from no answer yet. A null reply becomes the string notImplemented.
                answer.set(new Object[] {reply == null ? "notImplemented" : StandardMethodCodec.INSTANCE.decodeEnvelope((ByteBuffer) reply.rewind())});
            } catch (FlutterException e) {
                // An error envelope becomes "error" followed by its code, which assertions can
                // compare as a string.
                answer.set(new Object[] {"error " + e.code});
            }
        });
        return answer;
    }

    /**
     * Polls for at most 20 seconds of wall-clock time, then fails with timed out.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round first runs 10 ms of main-looper time, so posted work and channel replies
            // execute. It then sleeps 10 ms of real time, so the server and download threads can
            // make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String task(String id, String url, String extra) {
        // Builds the task JSON by string concatenation. The filename is the id plus .bin, and
        // extra is spliced in raw, so it must start with a comma or be empty.
        return "{\"taskId\":\"" + id + "\",\"url\":\"" + url + "\",\"filename\":\"" + id + ".bin\"" + extra + "}";
    }

    /** The statuses posted for the task, in order. */
    private List<TaskStatus> statuses(String taskId) {
        // The second argument of a statusUpdate is the status's index into TaskStatus.
        return posts(taskId, "statusUpdate", call -> TaskStatus.values()[(Integer) ((List<?>) call.arguments).get(1)]);
    }

    private <T> List<T> posts(String taskId, String method, java.util.function.Function<MethodCall, T> value) {
        List<T> values = new ArrayList<>();
        synchronized (posted) {
            for (MethodCall call : posted) {
                // A call belongs to the task when its first argument, the task JSON, contains the
                // id as a quoted string.
                if (call.method.equals(method) && ((String) ((List<?>) call.arguments).get(0)).contains("\"" + taskId + "\"")) {
                    values.add(value.apply(call));
                }
            }
        }
        return values;
    }

    private void awaitStatus(String taskId, TaskStatus status) {
        waitFor(() -> statuses(taskId).contains(status));
    }

    @Test
    public void enqueuedTaskDownloadsTheFileAndReportsItsProgress() throws Exception {
        // Dart gives the timeout in seconds as an int, and a task's enums as their indexes.
        call("configRequestTimeout", 30);
        File dir = Files.createTempDirectory("dl").toFile();
        assertEquals(true, call("enqueue", Arrays.asList(task("t1", server.url("/file.bin"),
                ",\"baseDirectory\":4,\"directory\":\"" + dir + "\",\"updates\":3"))));
        // Waits for the final status before comparing the whole sequence, since updates arrive
        // while the download runs.
        awaitStatus("t1", TaskStatus.complete);
        assertEquals(Arrays.asList(TaskStatus.enqueued, TaskStatus.running, TaskStatus.complete), statuses("t1"));
        List<Double> progress = posts("t1", "progressUpdate", c -> (Double) ((List<?>) c.arguments).get(1));
        // Progress starts at 0 and ends at exactly 1 once all bytes are in.
        assertEquals(0.0, progress.get(0), 0);
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "t1.bin").toPath()));
    }

    /** The status a task ended with, once it ended, and that status's exception type. */
    private List<Object> outcome(String taskId) {
        // Waits for any final status, then reads the last statusUpdate. Its third argument holds
        // the exception as JSON, or null.
        waitFor(() -> statuses(taskId).stream().anyMatch(TaskStatus::isFinalState));
        List<List<?>> updates = posts(taskId, "statusUpdate", c -> (List<?>) c.arguments);
        List<?> last = updates.get(updates.size() - 1);
        String exception = (String) last.get(2);
        // The regex keeps only the value of the exception's type field, for example connection or
        // fileSystem.
        return Arrays.asList(TaskStatus.values()[(Integer) last.get(1)], exception == null ? null : exception.replaceAll(".*\"type\":\"(\\w+)\".*", "$1"));
    }

    @Test
    public void proxySkipExistingAndAvailableSpaceSettingsGovernTheDownload() {
        call("configProxyAddress", "127.0.0.1");
        call("configProxyPort", 9);
        call("enqueue", Arrays.asList(task("x1", server.url("/file.bin"), "")));
        assertEquals(Arrays.asList(TaskStatus.failed, "connection"), outcome("x1"));
        call("configProxyAddress", null);
        call("enqueue", Arrays.asList(task("x2", server.url("/file.bin"), "")));
        assertEquals(Arrays.asList(TaskStatus.complete, null), outcome("x2"));

        call("configSkipExistingFiles", true);
        synchronized (posted) {
            // Clearing the record drops x2's earlier complete status, so outcome sees only the
            // rerun's result.
            posted.clear();
        }
        // x2.bin already exists from the download above, so with skipping on the task fails with a
        // fileSystem exception.
        call("enqueue", Arrays.asList(task("x2", server.url("/file.bin"), "")));
        assertEquals(Arrays.asList(TaskStatus.failed, "fileSystem"), outcome("x2"));
        call("configSkipExistingFiles", false);
        // The shadowed data directory reports 1000 blocks with only 100 free and available, which
        // makes the space check fail this download.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getDataDir(), 1000, 100, 100);
        call("configCheckAvailableSpace", 1);
        call("enqueue", Arrays.asList(task("x3", server.url("/file.bin"), "")));
        assertEquals(Arrays.asList(TaskStatus.failed, "fileSystem"), outcome("x3"));
    }

    @Test
    public void fileMovedToSharedStorageIsFoundThere() throws Exception {
        // Backs the MediaStore authority with a test content provider, so the move has somewhere
        // to write.
        Robolectric.setupContentProvider(consolehost.MediaProvider.class, android.provider.MediaStore.AUTHORITY);
        File file = new File(Files.createTempDirectory("dl").toFile(), "m.bin");
        Files.write(file.toPath(), FILE);
        // The move deletes the source and returns the new file path, which holds the same bytes.
        String moved = (String) call("moveToSharedStorage", Arrays.asList(file.getPath(), 0, "games", "application/octet-stream", false));
        assertFalse(file.exists());
        assertArrayEquals(FILE, Files.readAllBytes(new File(moved).toPath()));
        assertEquals(moved, call("pathInSharedStorage", Arrays.asList(file.getPath(), 0, "games", false)));
        assertTrue(((String) call("pathInSharedStorage", Arrays.asList(file.getPath(), 0, "games", true))).startsWith("content://media/"));
        // The file was moved under destination 0, so a lookup under destination 1 finds nothing.
        assertNull(call("pathInSharedStorage", Arrays.asList(file.getPath(), 1, "games", false)));
    }

    @Test
    public void requestPermissionAsksTheUserAndAnswersWithTheResult() {
        AtomicReference<Object[]> answer = send("requestPermission", 0);
        // Idling the looper lets the plugin issue its permission request to the activity.
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {android.Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // There is no answer until the user responds.
        assertNull(answer.get());
        // Feeding a denial into the activity's result callback completes the pending call, and a
        // denial answers 1.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        waitFor(() -> answer.get() != null);
        assertEquals(1, answer.get()[0]);
    }

    @Test
    public void runningTaskIsListedAndStopsWhenPausedOrCanceled() throws Exception {
        // Both tasks use the slow file, so they are still running when queried; only p1 allows
        // pausing.
        call("enqueue", Arrays.asList(task("p1", server.url("/slow.bin"), ",\"allowPause\":true")));
        call("enqueue", Arrays.asList(task("c1", server.url("/slow.bin"), "")));
        awaitStatus("p1", TaskStatus.running);
        // Both running tasks appear in the default group.
        List<?> all = (List<?>) call("allTasks", "default");
        assertEquals(2, all.size());
        assertEquals("p1", new JSONObject((String) call("taskForId", "p1")).getString("taskId"));
        assertNull(call("taskForId", "unknown"));

        assertEquals(true, call("pause", "p1"));
        assertEquals(true, call("cancelTasksWithIds", Arrays.asList("c1")));
        awaitStatus("p1", TaskStatus.paused);
        awaitStatus("c1", TaskStatus.canceled);
        // Pausing posts resumeData exactly once, and its third argument is a positive number.
        List<Object> resume = posts("p1", "resumeData", c -> ((List<?>) c.arguments).get(2));
        assertEquals(1, resume.size());
        assertTrue(((Number) resume.get(0)).longValue() > 0);
        // Once paused or canceled, the tasks no longer count among the group's tasks.
        assertEquals(0, ((List<?>) call("allTasks", "default")).size());
    }

    @Test
    public void aStoredTaskLookupThatThrowsLeavesTheHoldingQueueUsable() throws Exception {
        // The holding queue is configured first, so the lookups below run while it is set.
        call("configHoldingQueue", Arrays.asList(1, 1, 1));
        android.content.SharedPreferences prefs = app.taskstore.TaskStore.getSharedPreferences(activity);
        try {
            // Replaces the stored task map with text that isn't JSON, so the next lookup throws
            // while reading it.
            prefs.edit().putString("com.bbflight.background_downloader.taskMap", "not json").commit();
            // Sent without waiting, since this lookup fails. The sleep and the looper idle let it
            // run to its end.
            send("taskForId", "x");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            prefs.edit().remove("com.bbflight.background_downloader.taskMap").commit();
            // After the bad map is removed, a new lookup still gets its null answer, so the failed
            // lookup left the queue working.
            assertNull(call("taskForId", "y"));
        } finally {
            // The holding queue is static state, so it is reset for later tests even if an
            // assertion fails.
            TaskRepository.Companion.setHoldingQueue(null);
        }
    }

    @Test
    public void notificationCancelActionCancelsTheTask() throws Exception {
        call("enqueue", Arrays.asList(task("nc", server.url("/slow.bin"), "")));
        awaitStatus("nc", TaskStatus.running);
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        // The task's notification is keyed by the task id's hash code and appears once the task
        // runs. Its first action is the cancel.
        waitFor(() -> shadowOf(manager).getNotification("nc".hashCode()) != null);
        shadowOf(manager).getNotification("nc".hashCode()).actions[0].actionIntent.send();
        awaitStatus("nc", TaskStatus.canceled);
    }

    @Test
    public void notificationTapReachesDartRetryingUntilTaken() {
        // An intent shaped like a notification tap, carrying the task id and the notification
        // type.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(TaskRepository.NOTIFICATION_TAP).putExtra("taskId", "tap1").putExtra("notificationType", 2);
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The recording messenger replies null on the main channel, so the tap is never taken and
        // is posted again. Reaching five posts shows it keeps retrying.
        waitFor(() -> taps().size() == 5);
        assertEquals(Arrays.asList("tap1", 2), taps().get(0));
    }

    private List<Object> taps() {
        List<Object> taps = new ArrayList<>();
        synchronized (posted) {
            for (MethodCall call : posted) {
                if (call.method.equals("notificationTap")) {
                    taps.add(call.arguments);
                }
            }
        }
        return taps;
    }

    @Test
    public void beforeTaskStartCallbackInTheCallbackEngineCanStopTheTask() {
        // Registers a dispatcher handle so the task's beforeTaskStart callback goes out on the
        // callbacks channel, where setUp's messenger answers with a canceled update.
        call("registerCallbackDispatcher", 42L);
        call("enqueue", Arrays.asList(task("b1", server.url("/file.bin"), ",\"options\":{\"beforeTaskStart\":7}")));
        awaitStatus("b1", TaskStatus.canceled);
        // The task goes straight from enqueued to canceled and never runs.
        assertEquals(Arrays.asList(TaskStatus.enqueued, TaskStatus.canceled), statuses("b1"));
    }

    @Test
    public void updatesThatCouldNotBePostedAreStoredForDart() throws Exception {
        // Makes posts on the background channel count as failed, so updates are kept for Dart to
        // fetch later.
        call("forceFailPostOnBackgroundChannel", true);
        try {
            call("enqueue", Arrays.asList(task("f1", server.url("/file.bin"), "")));
            awaitStatus("f1", TaskStatus.complete);
            AtomicReference<JSONObject> stored = new AtomicReference<>();
            // Polls popStatusUpdates until the stored map, keyed by task id, holds f1.
            waitFor(() -> {
                try {
                    stored.set(new JSONObject((String) call("popStatusUpdates", null)));
                    return stored.get().has("f1");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // Each stored entry is itself a JSON string whose status field is the TaskStatus
            // index.
            assertEquals(TaskStatus.complete.ordinal(), new JSONObject(stored.get().getString("f1")).getInt("status"));
            assertTrue(new JSONObject((String) call("popProgressUpdates", null)).has("f1"));
        } finally {
            // Switched back so later tests post normally.
            call("forceFailPostOnBackgroundChannel", false);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReadFailureAfterTheFirstStoredValueIsRethrownToTheCollector() throws Exception {
        java.util.concurrent.atomic.AtomicInteger reads = new java.util.concurrent.atomic.AtomicInteger();
        // The read function answers v1 the first time and throws on every later read.
        app.datastore.StoreCore store = new app.datastore.StoreCore(kotlinx.coroutines.GlobalScope.INSTANCE, c -> {
            if (reads.getAndIncrement() == 0) {
                return "v1";
            }
            throw new IllegalStateException("unreadable");
        });
        List<Object> values = new ArrayList<>();
        // After the first value the cache is dropped, so the store reads again and that read fails.
        kotlinx.coroutines.flow.FlowCollector<Object> collector = (value, c) -> {
            values.add(value);
            // Resetting the cache's flow to UninitializedState forces the next read.
            store.getCache().getFlow().setValue(app.datastore.UninitializedState.INSTANCE);
            return kotlin.Unit.INSTANCE;
        };
        // The call object is invoked as a two-argument Kotlin function that takes the collector
        // and a continuation.
        kotlin.jvm.functions.Function2<Object, Object, Object> collect = (kotlin.jvm.functions.Function2<Object, Object, Object>) (Object) new app.downloader.TaskCallCoroutine(store, 6);
        try {
            // runBlocking drives the collection on the test thread, and the failing second read
            // must surface here as the same exception.
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, c) -> collect.invoke(collector, c));
            throw new AssertionError("no read error");
        } catch (IllegalStateException e) {
            assertEquals("unreadable", e.getMessage());
        }
        // Only the value read before the failure reached the collector.
        assertEquals(Arrays.asList("v1"), values);
    }

    @Test
    public void parallelTaskIsSplitIntoChunks() throws Exception {
        // Asks for two chunks of the 200,000-byte file.
        call("enqueue", Arrays.asList(task("par", server.url("/file.bin"), ",\"taskType\":\"ParallelDownloadTask\",\"chunks\":2")));
        // Each chunk is enqueued as a child task, and its Range header is read from the child task
        // JSON in the second argument.
        waitFor(() -> posts("par", "enqueueChild", c -> c).size() == 2);
        List<String> ranges = posts("par", "enqueueChild", c -> {
            try {
                return new JSONObject((String) ((List<?>) c.arguments).get(1)).getJSONObject("headers").getString("Range");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Together the inclusive ranges cover bytes 0 to 199999, the whole file, with the first
        // range ending at 100000.
        assertEquals(Arrays.asList("bytes=0-100000", "bytes=100001-199999"), ranges);
        // Cancels the parent so its chunk downloads don't run on after the test.
        call("cancelTasksWithIds", Arrays.asList("par"));
    }
}
