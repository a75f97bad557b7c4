/*
 * Handles incoming messages on a Flutter BasicMessageChannel, with handlerId choosing the
 * operation: 0 toggles the wakelock and any other value reports whether it is enabled. Both
 * branches call into a WakelockApi and send exactly one reply. That reply is either a one-element
 * list holding the result or a three-element error list.
 */
package unnamed;

import app.downloader.Concat;

import android.app.Activity;
import android.util.Log;

import app.tasks.NoActivityException;


import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;


import kotlin.collections.CollectionsKt;

import support.ActivityRef;

import wakelock.WakelockApi;

public final class PigeonMessageHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final int handlerId;
    public final PluginHandle api;

    /**
     * The id is fixed per channel by WakelockPlusApiSetup: 0 for toggle and 1 for isEnabled.
     */
    public PigeonMessageHandler(PluginHandle pluginHandle, int i) {
        this.handlerId = i;
        this.api = pluginHandle;
    }

    @Override
    public final void onMessage(Object obj, BasicMessageChannel.Reply<Object> reply) {
        List wrapError;
        List wrapError2;
        switch (this.handlerId) {
            case 0:
                PluginHandle api = this.api;
                // These getClass calls act as null checks and run outside the try, so a null
                // message throws before any reply is sent.
                obj.getClass();
                // The message arrives as a list whose first element is the decoded ToggleMessage;
                // a wrong element type throws ClassCastException here, also before any reply.
                Object obj2 = ((List) obj).get(0);
                obj2.getClass();
                ToggleMessage message = (ToggleMessage) obj2;
                try {
                    // The handle must actually be a WakelockApi, and a failed cast is caught below
                    // and sent back as an error.
                    WakelockApi wakelockApi = (WakelockApi) api;
                    wakelockApi.toggle(message);
                    // On success the reply is a list holding a single null, because toggle returns
                    // no value.
                    wrapError2 = CollectionsKt.listOf((Object) null);
                } catch (Throwable th) {
                    // Errors become three strings: the simple class name, toString, and the cause
                    // followed by the full stack trace.
                    wrapError2 = CollectionsKt.listOf(th.getClass().getSimpleName(), th.toString(), Concat.join("Cause: ", th.getCause(), ", Stacktrace: ", Log.getStackTraceString(th)));
                }
                reply.reply(wrapError2);
                return;
            default:
                PluginHandle api2 = this.api;
                try {
                    WakelockApi wakelockApi2 = (WakelockApi) api2;
                    ActivityRef activityRef = wakelockApi2.activityRef;
                    activityRef.getClass();
                    Activity activity = activityRef.activity;
                    // With no activity attached there is no window to read flags from, so
                    // NoActivityException is thrown and reported through the error list.
                    if (activity == null) {
                        throw new NoActivityException();
                    }
                    activity.getClass();
                    // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    IsEnabledMessage isEnabledMessage = new IsEnabledMessage(Boolean.valueOf((activity.getWindow().getAttributes().flags & 128) != 0));
                    // The flags value ANDed with 128 is nonzero exactly when that flag bit is set,
                    // and the resulting IsEnabledMessage is the only element of the reply.
                    wrapError = CollectionsKt.listOf(isEnabledMessage);
                } catch (Throwable th2) {
                    // Errors use the same three-string layout as the toggle branch, so callers can
                    // decode both replies the same way.
                    wrapError = CollectionsKt.listOf(th2.getClass().getSimpleName(), th2.toString(), Concat.join("Cause: ", th2.getCause(), ", Stacktrace: ", Log.getStackTraceString(th2)));
                }
                reply.reply(wrapError);
                return;
        }
    }
}
