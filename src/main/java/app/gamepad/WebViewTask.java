/*
 * Runs one of two actions as a Kotlin function reference, chosen by mode. Mode 0 treats the
 * receiver as the game activity: it injects the mod if needed, then evaluates a script that
 * toggles window.BelnevioMod and passes the script's result string to a CallbackValueReceiver. Any
 * other mode treats the receiver as a GameSession and shuts it down: its coroutine scope goes to
 * aa.b0_2.e, the session is released, and the connection's transport is closed. Both paths return
 * a9.v_2.a.
 */
package app.gamepad;

import kotlin.jvm.internal.Intrinsics;
import android.webkit.WebView;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

import session.ConnectionManager;
import session.GameSession;

public final class WebViewTask extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {

    public final int mode;

    public WebViewTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int mode) {
        super(arity, receiver, owner, name, signature, flags);
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.mode) {
                case 0:
                    RpgMakerGameActivity rpgMakerGameActivity = (RpgMakerGameActivity) this.receiver;
                    // Nothing happens when the WebView is absent; injection runs before the script
                    // so the mod can be present when it is toggled.
                    if (rpgMakerGameActivity.webView != null) {
                        if (!rpgMakerGameActivity.modInjected)
                            rpgMakerGameActivity.injectMod(true);
                        WebView webView = rpgMakerGameActivity.webView;
                        // The script yields 'not_ready' if the mod object is missing, otherwise
                        // the panel state after toggling.
                        final String str  = "(function(){\n" +
                                "  if(!window.BelnevioMod){\n" +
                                "    console.warn('[Nimbo] BelnevioMod not ready');\n" +
                                "    return 'not_ready';\n" +
                                "  }\n" +
                                "  window.BelnevioMod.toggle();\n" +
                                "  return window.BelnevioMod.getState().open ? 'open' : 'closed';\n" +
                                "})();";
                        if (webView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        webView.evaluateJavascript(str, new CallbackValueReceiver(rpgMakerGameActivity, 0));
                    }
                    return a9.v_2.a;
                default:
                    GameSession gameSession = (GameSession) this.receiver;
                    kotlinx.coroutines.CoroutineScope coroutineScope = gameSession.coroutineScope;
                    if (coroutineScope == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("coroutineScope");
                        throw null;
                    }
                    // An uninitialized scope or connection manager throws before any later step
                    // runs.
                    aa.b0_2.e(coroutineScope);
                    gameSession.release();
                    ConnectionManager connectionManager = gameSession.connectionManager;
                    if (connectionManager == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("connectionManager");
                        throw null;
                    }
                    connectionManager.transport.close();
                    return a9.v_2.a;
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves invoke unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
