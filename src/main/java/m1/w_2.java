/*
 * Runs one of many small unrelated tasks chosen by the integer h, with p as the target object and
 * q as its argument; each run case casts both fields to its own types. The first constructor takes
 * any id; the second fixes h at 14 for a byte write. Case 13 calls a(), which handles one received
 * RTSP message given as a list of lines. In a(), status responses are matched by CSeq to pending
 * requests and change the client's state, while server-sent requests are answered with a 405
 * response and advance the outgoing sequence counter.
 */
package m1;

import kotlin.collections.CollectionsKt;
import a2.c1_2;
import a2.s0_2;
import a2.t1_2;


import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import app.enginelog.EngineLogOverlay;
import app.enginelog.ScrollToEndRunnable;
import app.gamepad.ModMenuBridge;

import io.flutter.view.FlutterCallbackInformation;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import m.d3_2;

import o6.d1_2;
import o6.y0_2;

import org.apache.tika.parser.external.ExternalParser;
import org.apache.tika.pipes.async.AsyncProcessor;
import org.apache.tika.pipes.pipesiterator.TotalCounter;

import app.downloader2.q3_2;

public final class w_2 implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 17 each have a case. Any other value falls to the
     * default font-callback branch, so an id must match the types stored in p and q or the casts
     * throw ClassCastException.
     */
    public final int h;
    public final Object p;
    public final Object q;

    public w_2(Object target, Object argument, int id) {
        this.h = id;
        this.p = target;
        this.q = argument;
    }

    public w_2(w1.y writer, byte[] data, List list) {
        this.h = 14;
        this.p = writer;
        this.q = data;
    }

    /**
     * The first line decides the path. If it matches the status pattern it is a response, handled
     * against pendingRequests. Otherwise it is parsed with the request pattern and answered with
     * 405.
     */
    private final void a() {
        w1.m_2 listener = (w1.m_2) this.p;
        o6.i0_2 lines = (o6.i0_2) this.q;
        w1.n_2 client = (w1.n_2) listener.p;
        client.getClass();
        t1_2 sender = client.u;
        SparseArray pendingRequests = client.t;
        Pattern statusPattern = w1.a0_2.b;
        if (statusPattern.matcher((CharSequence) lines.get(0)).matches()) {
            // Response to a request sent by the client
            Matcher matcher = statusPattern.matcher((CharSequence) lines.get(0));
            e1.i_2.i(matcher.matches());
            String statusText = matcher.group(1);
            statusText.getClass();
            int status = Integer.parseInt(statusText);
            // The first empty line ends the headers. For a 5-line message with the blank at index
            // 3, headers are indices 1 to 2 and the body is index 4 alone. The body lines are
            // joined with w1.a0_2.h.
            int separatorIndex = lines.indexOf("");
            e1.i_2.i(separatorIndex > 0);
            List headerLines = lines.subList(1, separatorIndex);
            o4.b_2 headersBuilder = new o4.b_2(9);
            headersBuilder.j(headerLines);
            w1.o_2 headers = new w1.o_2(headersBuilder);
            String lineSeparator = w1.a0_2.h;
            String body = com.google.common.base.Joiner.on(lineSeparator).join(lines.subList(separatorIndex + 1, lines.size()));
            // A missing CSeq header fails at getClass, and a non-numeric one makes parseInt throw.
            // Both lines sit outside the try block, so either exception leaves a() unhandled.
            String cSeqText = headers.b("CSeq");
            cSeqText.getClass();
            int cSeq = Integer.parseInt(cSeqText);
            f2.b_2 sessionInfoListener = client.h;
            // Requests are keyed by their CSeq. A response with no matching entry is dropped. The
            // entry is removed before handling, so a second response with the same CSeq is also
            // dropped.
            w1.b0_2 request = (w1.b0_2) pendingRequests.get(cSeq);
            if (request != null) {
                pendingRequests.remove(cSeq);
                int method = request.b;
                Exception error;
                try {
                    // Status 200 goes to the method switch. 401 tries authentication and 461
                    // reports a transport error. 301 and 302 redirect. Any other status is
                    // reported through w1.n_2.a as the method name followed by the number.
                    if (status != 200) {
                        if (status != 401) {
                            if (status != 461) {
                                if (status != 301 && status != 302) {
                                    w1.n_2.a(client, new s0_2(w1.a0_2.g(method) + " " + status));
                                    return;
                                }
                                // C is reset to 0 on redirect unless it holds -1, which is left
                                // untouched.
                                if (client.C != -1) {
                                    client.C = 0;
                                }
                                String location = headers.b("Location");
                                if (location == null) {
                                    sessionInfoListener.e("Redirection without new location.", null);
                                    return;
                                }
                                // The Location URI replaces v. User info found in it replaces x,
                                // while a URI without any keeps the old x. A code-2 request with
                                // Accept: application/sdp is then resent to the new URI, the same
                                // request case 4 sends.
                                t6.h_2 userInfo = w1.a0_2.d(client.v = Uri.parse(location));
                                if (userInfo != null) {
                                    client.x = userInfo;
                                }
                                Uri uri = client.v;
                                String sessionId = client.y;
                                sender.getClass();
                                sender.p(sender.i(2, sessionId, d1_2.b(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                return;
                            }
                            String message = w1.a0_2.g(method) + " " + status;
                            String transport = request.c.b("Transport");
                            transport.getClass();
                            // For method 10 whose own Transport header lacks "TCP", the error is a
                            // w1.t_2. Any other method or transport gets an s0_2. Both carry the
                            // same message text.
                            w1.n_2.a(client, method == 10 && !transport.contains("TCP") ? new w1.t_2(message) : new s0_2(message));
                            return;
                        }
                        // Authentication is retried only once. It needs credentials in x and E
                        // still false. After o() is called, E is set, so a second 401 takes the
                        // error path below.
                        if (client.x != null && !client.E) {
                            o6.i0_2 authHeaders = headers.a.g(w1.o_2.a("WWW-Authenticate"));
                            if (authHeaders.isEmpty()) {
                                throw d1.h0_2.b(null, "Missing WWW-Authenticate header in a 401 response.");
                            }
                            // Each WWW-Authenticate value is parsed into B, stopping at the first
                            // whose a equals 2. With values [h0, h1], if h0 gives a == 2 then B
                            // comes from h0. If neither does, B comes from h1, the last one
                            // parsed.
                            for (int i = 0; i < authHeaders.size(); i++) {
                                client.B = w1.a0_2.e((String) authHeaders.get(i));
                                if (client.B.a == 2) {
                                    break;
                                }
                            }
                            sender.o();
                            client.E = true;
                            return;
                        }
                        w1.n_2.a(client, new s0_2(w1.a0_2.g(method) + " " + status));
                        return;
                    }
                    // Codes 1, 3, 7, 8, 9, 11 and 12 need no action on success. An unknown code
                    // throws IllegalStateException, which neither catch clause below handles.
                    switch (method) {
                        case 1:
                        case 3:
                        case 7:
                        case 8:
                        case 9:
                        case 11:
                        case 12:
                            return;
                        case 2:
                            listener.c(new t6.h_2(headers, w1.g0_2.a(body), 3));
                            return;
                        case 4: {
                            o6.i0_2 publicMethods = o6.i0_2.k(w1.a0_2.b(headers.b("Public")));
                            // A non-null A means the timer created in case 6 exists, so this
                            // response needs nothing more. Otherwise a code-2 request follows if
                            // Public is empty or lists 2.
                            if (client.A != null) {
                                return;
                            }
                            if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                sessionInfoListener.e("DESCRIBE not supported.", null);
                                return;
                            }
                            Uri uri = client.v;
                            String sessionId = client.y;
                            sender.getClass();
                            sender.p(sender.i(2, sessionId, d1_2.b(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                            return;
                        }
                        case 5:
                            listener.d();
                            return;
                        case 6: {
                            String range = headers.b("Range");
                            // With no Range header, the default w1.c0_2.c is used.
                            w1.c0_2 timing = range == null ? w1.c0_2.c : w1.c0_2.a(range);
                            y0_2 trackTimings;
                            // A malformed RTP-Info header that throws d1.h0_2 is treated like an
                            // absent one, so playback is not failed for it.
                            try {
                                String rtpInfo = headers.b("RTP-Info");
                                if (rtpInfo == null) {
                                    trackTimings = y0_2.s;
                                } else {
                                    trackTimings = w1.d0.a(client.v, rtpInfo);
                                }
                            } catch (d1.h0_2 unused) {
                                trackTimings = y0_2.s;
                            }
                            o6.i0_2 timings = o6.i0_2.k(trackTimings);
                            int state = client.C;
                            // C must be 1, set by case 10, or 2 before it moves to 2.
                            e1.i_2.t(state == 1 || state == 2);
                            client.C = 2;
                            if (client.A == null) {
                                // The timer is created once and uses half of z as its delay. For
                                // example, z = 60000 gives 30000, passed to postDelayed, which
                                // counts milliseconds. The q flag keeps the runnable from being
                                // posted twice.
                                long interval = client.z / 2L;
                                w1.l_2 keepAlive = new w1.l_2(client, interval);
                                client.A = keepAlive;
                                if (!keepAlive.q) {
                                    keepAlive.q = true;
                                    keepAlive.h.postDelayed(keepAlive, interval);
                                }
                            }
                            client.G = -9223372036854775807L;
                            client.p.d(g1.h0_2.M(timing.a), timings);
                            return;
                        }
                        case 10: {
                            // Both Session and Transport are required. A missing one throws
                            // d1.h0_2, which the catch below reports through w1.n_2.a.
                            String session = headers.b("Session");
                            String transport = headers.b("Transport");
                            if (session == null || transport == null) {
                                throw d1.h0_2.b(null, "Missing mandatory session or transport header");
                            }
                            i2.f0_2 sessionHeader = w1.a0_2.c(session);
                            // C must not be -1. The parsed session fills y, later sent as the
                            // session id in requests, and z, later halved for the timer. This
                            // happens before e() is called.
                            e1.i_2.t(client.C != -1);
                            client.C = 1;
                            client.y = (String) sessionHeader.p;
                            client.z = sessionHeader.h;
                            client.e();
                            return;
                        }
                        default:
                            throw new IllegalStateException();
                    }
                } catch (d1.h0_2 e) {
                    error = e;
                } catch (IllegalArgumentException e) {
                    error = e;
                }
                w1.n_2.a(client, new s0_2(error));
            }
            return;
        }
        // Request sent by the server: answered with 405
        Matcher matcher = w1.a0_2.a.matcher((CharSequence) lines.get(0));
        e1.i_2.i(matcher.matches());
        String methodName = matcher.group(1);
        methodName.getClass();
        w1.a0_2.a(methodName);
        String uriText = matcher.group(2);
        uriText.getClass();
        Uri.parse(uriText);
        int separatorIndex = lines.indexOf("");
        e1.i_2.i(separatorIndex > 0);
        List headerLines = lines.subList(1, separatorIndex);
        o4.b_2 headersBuilder = new o4.b_2(9);
        headersBuilder.j(headerLines);
        w1.o_2 headers = new w1.o_2(headersBuilder);
        String lineSeparator = w1.a0_2.h;
        com.google.common.base.Joiner.on(lineSeparator).join(lines.subList(separatorIndex + 1, lines.size()));
        String cSeqText = headers.b("CSeq");
        cSeqText.getClass();
        int cSeq = Integer.parseInt(cSeqText);
        w1.n_2 owner = (w1.n_2) sender.r;
        // The reply echoes the server's CSeq together with the client's q and y values.
        o4.b_2 responseHeaders = new o4.b_2(cSeq, owner.q, owner.y);
        t1_2 response = new t1_2(405, new w1.o_2(responseHeaders), "");
        w1.o_2 responseHeaderMap = (w1.o_2) response.q;
        int responseStatus = response.p;
        e1.i_2.i(responseHeaderMap.b("CSeq") != null);
        o6.f0_2 builder = new o6.f0_2(4);
        String reason;
        // Maps the status to its RTSP reason phrase. The status was set to 405 just above, so
        // "Method Not Allowed" is the phrase used here.
        switch (responseStatus) {
            case 200:
                reason = "OK";
                break;
            case 301:
                reason = "Move Permanently";
                break;
            case 302:
                reason = "Move Temporarily";
                break;
            case 400:
                reason = "Bad Request";
                break;
            case 401:
                reason = "Unauthorized";
                break;
            case 404:
                reason = "Not Found";
                break;
            case 405:
                reason = "Method Not Allowed";
                break;
            case 454:
                reason = "Session Not Found";
                break;
            case 455:
                reason = "Method Not Valid In This State";
                break;
            case 456:
                reason = "Header Field Not Valid";
                break;
            case 457:
                reason = "Invalid Range";
                break;
            case 461:
                reason = "Unsupported Transport";
                break;
            case 500:
                reason = "Internal Server Error";
                break;
            case 505:
                reason = "RTSP Version Not Supported";
                break;
            default:
                reason = null;
                break;
        }
        y0_2 responseLines;
        if (reason == null) {
            l7.b_2.c();
            responseLines = null;
        } else {
            // The reply is built as a status line, one "Name: value" line per header value, an
            // empty line and then the body. For example, CSeq 4 yields "CSeq: 4". Locale.US keeps
            // the format independent of the device locale.
            builder.b("RTSP/1.0 " + responseStatus + " " + reason);
            o6.j0_2 headerMultimap = responseHeaderMap.a;
            Iterator iterator = headerMultimap.r.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                o6.i0_2 values = headerMultimap.g(name);
                for (int i = 0; i < values.size(); i++) {
                    builder.b(String.format(Locale.US, "%s: %s", name, values.get(i)));
                }
            }
            builder.b("");
            builder.b((String) response.r);
            responseLines = builder.f();
        }
        owner.w.e(responseLines);
        // Raises the counter p to at least the server's CSeq plus one. With p = 3 and a server
        // CSeq of 7, p becomes 8. With p = 10 it stays 10.
        int nextCSeq = sender.p;
        cSeq++;
        sender.p = Math.max(nextCSeq, cSeq);
    }

    @Override
    public final void run() {
        switch (this.h) {
            case 0: {
                // The routed device is read on this thread. Work is posted to the handler in r
                // only when a device is reported, and a null device posts nothing.
                c1_2 routingHandler = (c1_2) this.p;
                AudioDeviceInfo routedDevice = ((AudioRouting) this.q).getRoutedDevice();
                if (routedDevice != null) {
                    ((Handler) routingHandler.r).post(new a2.m0_2(routingHandler, routedDevice, 29));
                }
                return;
            }
            case 1: {
                EngineLogOverlay overlay = (EngineLogOverlay) this.p;
                String line = (String) this.q;
                TextView logView = overlay.logText;
                // Nothing happens while the overlay has no text view. A newline is added only when
                // text already exists, so the first line has no leading break.
                if (logView != null) {
                    CharSequence text = logView.getText();
                    if (text != null && text.length() != 0) {
                        logView.append("\n" + line);
                    } else {
                        logView.setText(line);
                    }
                    CharSequence currentText = logView.getText();
                    String content = currentText != null ? currentText.toString() : null;
                    if (content == null) {
                        content = "";
                    }
                    // Keep only the last 200 lines once the log grows past 250
                    List logLines = x9.m_2.V(content, new char[]{'\n'}, 6);
                    // The gap between 250 and 200 means that after a trim, 51 more lines must
                    // arrive before the next one. This avoids rebuilding the text on every append.
                    if (logLines.size() > 250) {
                        logView.setText(b9.k_2.l0(b9.k_2.s0(200, logLines), "\n", null, null, null, 62));
                    }
                    // The scroll-to-end runnable is posted to the scroll view, so it runs after
                    // the new text is laid out. It runs only while the overlay is expanded. The
                    // badge is marked on every append that reaches this point.
                    if (overlay.expanded) {
                        View scrollContainer = overlay.scrollView;
                        if (scrollContainer != null) {
                            scrollContainer.post(new ScrollToEndRunnable(overlay, 1));
                        }
                    }
                    TextView badge = overlay.unreadBadge;
                    if (badge != null) {
                        badge.setText("!");
                    }
                }
                return;
            }
            case 2: {
                ModMenuBridge modMenuBridge = (ModMenuBridge) this.p;
                Uri uri = (Uri) this.q;
                // Any failure to start the view intent is swallowed, for example when no activity
                // handles the URI.
                try {
                    modMenuBridge.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (Exception ignored) {
                }
                return;
            }
            case 3: {
                k7.i_2 holder = (k7.i_2) this.p;
                holder.b.b(this.q);
                return;
            }
            case 4:
                ExternalParser.b((Process) this.p, (InputStream) this.q);
                return;
            case 5:
                AsyncProcessor.a((AsyncProcessor) this.p, (TotalCounter) this.q);
                return;
            case 6: {
                // step.b runs first, then step is stored in task.f, so task.e sees the new step
                // when it runs.
                p7.f_2 task = (p7.f_2) this.p;
                p7.e_2 step = (p7.e_2) this.q;
                task.getClass();
                step.b.run();
                task.f = step;
                task.e.run();
                return;
            }
            case 7: {
                k8.e_2 scheduler = (k8.e_2) this.p;
                p7.f_2 task = (p7.f_2) this.q;
                // All of this runs under the scheduler's lock. The snapshot of s is taken before
                // task is added, so the loop below revisits only tasks that were already in s.
                synchronized (scheduler) {
                    HashSet snapshot = new HashSet<>((HashSet) scheduler.s);
                    ((HashSet) scheduler.t).remove(task);
                    ((HashSet) scheduler.s).add(task);
                    p7.e_2 current = task.f;
                    o7.d_2 currentOwner;
                    // When there is no current step or owner, or k() returns false, the step's key
                    // is removed from u.
                    if (current == null || (currentOwner = current.a) == null || !((p7.d_2) currentOwner.h).k()) {
                        p7.e_2 state = task.f;
                        if ((state != null ? state.a() : null) != null) {
                            HashMap byKey = (HashMap) scheduler.u;
                            p7.e_2 latest = task.f;
                            byKey.remove(latest != null ? latest.a() : null);
                        }
                    }
                    // The moved task is handled first, then each previously held task.
                    scheduler.e(task);
                    for (p7.f_2 other : (HashSet<p7.f_2>) snapshot) {
                        scheduler.e(other);
                    }
                }
                return;
            }
            case 8: {
                q1.p_2 handler = (q1.p_2) this.p;
                q1.i_2 playlist = (q1.i_2) this.q;
                o4.b_2 tracker = handler.q;
                Uri uri = playlist.A;
                ((r1.b_2) ((q1.j) tracker.h).p.r.get(uri)).c(true);
                return;
            }
            case 9: {
                r1.b_2 bundle = (r1.b_2) this.p;
                Uri uri = (Uri) this.q;
                // The w flag is cleared before d is called with the URI.
                bundle.w = false;
                bundle.d(uri);
                return;
            }
            case 10: {
                io.flutter.plugin.platform.f_2 controller = (io.flutter.plugin.platform.f_2) this.p;
                w_2 action = (w_2) this.q;
                ((t1.k_2) controller.s).g();
                t1.e_2 lock = (t1.e_2) controller.r;
                synchronized (lock.a) {
                    lock.b();
                    action.run();
                }
                return;
            }
            case 11: {
                t1.p_2 renderer = (t1.p_2) this.p;
                t7.a_2 frame = (t7.a_2) this.q;
                // The value from y, computed with L and 0, replaces the content of R.
                renderer.R.set(renderer.y(frame, renderer.L, 0));
                return;
            }
            case 12: {
                Context context = (Context) this.p;
                kotlinx.coroutines.CompletableDeferred result = (kotlinx.coroutines.CompletableDeferred) this.q;
                try {
                    // The value -1 means no dispatcher handle was stored. In that case, and when
                    // the callback lookup fails, result receives null, as on an exception.
                    long rawHandle = app.taskstore.TaskStore.getSharedPreferences(context)
                            .getLong("com.bbflight.background_downloader.callbackDispatcherRawHandle", -1L);
                    if (rawHandle == -1L) {
                        Log.w("Callbacks", "getMethodChannel without registered callbackDispatcherRawHandle");
                        result.complete(null);
                    } else {
                        // The engine is created only after a handle is found. Each branch,
                        // including the catch, completes result exactly once.
                        io.flutter.embedding.engine.dart.DartExecutor dartExecutor = new io.flutter.embedding.engine.FlutterEngine(context, null, false, false).getDartExecutor();
                        FlutterCallbackInformation information = FlutterCallbackInformation.lookupCallbackInformation(rawHandle);
                        if (information == null) {
                            Log.w("Callbacks", "invokeOnStartCallback failed to find callbackDispatcher");
                            result.complete(null);
                        } else {
                            String appBundlePath = io.flutter.FlutterInjector.instance().flutterLoader().findAppBundlePath();
                            AssetManager assets = context.getAssets();
                            dartExecutor.executeDartCallback(new io.flutter.embedding.engine.dart.DartExecutor.DartCallback(assets, appBundlePath, information));
                            // The channel is stored in the static field before result completes,
                            // so code awaiting result can read either.
                            app.downloader2.CallbackDispatcher.callbackChannel = new io.flutter.plugin.common.MethodChannel(dartExecutor, "com.bbflight.background_downloader.callbacks");
                            result.complete(app.downloader2.CallbackDispatcher.callbackChannel);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Callbacks", "Error creating MethodChannel", e);
                    result.complete(null);
                }
                return;
            }
            case 13:
                a();
                return;
            case 14: {
                w1.y writer = (w1.y) this.p;
                byte[] data = (byte[]) this.q;
                writer.getClass();
                try {
                    // Write failures are swallowed, so a failed write is not reported.
                    writer.h.write(data);
                } catch (Exception ignored) {
                }
                return;
            }
            case 15: {
                i8.b_2 registry = (i8.b_2) this.p;
                w7.a_2 listener = (w7.a_2) this.q;
                ((HashSet) ((d3_2) registry).c).remove(listener);
                return;
            }
            case 16: {
                Runnable runnable = (Runnable) this.p;
                j5.i_2 completion = (j5.i_2) this.q;
                // The finally block runs completion.a() even when the runnable throws. The
                // exception still propagates afterward.
                try {
                    runnable.run();
                } finally {
                    completion.a();
                }
                return;
            }
            case 17: {
                webview.JavaScriptChannel channel = (webview.JavaScriptChannel) this.p;
                String message = (String) this.q;
                q3_2 reply = new q3_2(6);
                message.getClass();
                pigeon.MessageCodecHolder registrar = channel.registrar;
                registrar.getClass();
                // The message is forwarded only when the channel is registered with the instance
                // manager.
                if (!registrar.instanceManager.containsInstance(channel)) {
                    new x8.a_2("missing-instance-error",
                            "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    io.flutter.plugin.common.BinaryMessenger messenger = registrar.messenger;
                    io.flutter.plugin.common.MessageCodec<Object> codec = registrar.getCodec();
                    // The arguments are sent as [channel, message] on the postMessage pigeon
                    // channel, and the reply goes to the v6.d_2 wrapping reply.
                    new c1_2(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec,
                            null).E(CollectionsKt.listOf(channel, message), new v6.d_2(reply, 28));
                }
                return;
            }
            default: {
                // Every h outside 0 to 17 reaches this branch, which hands the typeface to the
                // font callback.
                androidx.core.content.res.ResourcesCompat.FontCallback fontCallback = (androidx.core.content.res.ResourcesCompat.FontCallback) this.p;
                Typeface typeface = (Typeface) this.q;
                fontCallback.onFontRetrieved(typeface);
                return;
            }
        }
    }
}
