// Stand-in for the pigeon-generated handler side of webview_flutter_android's APIs: a message is
// the call's argument list; the reply is [result], or [error class, message, details] on failure.
package webview;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ApiHandler implements BasicMessageChannel.MessageHandler<Object> {
    /** Returned by handle when the reply is sent later. */
    protected static final Object LATER = new Object();

    public final int selector;

    protected ApiHandler(int selector) {
        this.selector = selector;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        List<Object> args = message == null ? Collections.emptyList() : (List<Object>) message;
        try {
            Object result = handle(args, reply);
            if (result != LATER) {
                reply.reply(Collections.singletonList(result));
            }
        } catch (Throwable e) {
            reply.reply(wrapError(e));
        }
    }

    protected abstract Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) throws Exception;

    /**
     * Unlike pigeon's generated wrapError, a FlutterError is not unpacked into its code, message
     * and details. Every error takes this three-part form.
     */
    public static List<Object> wrapError(Throwable e) {
        return Arrays.asList(e.getClass().getSimpleName(), e.toString(),
                "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e));
    }
}
