/*
 * Runs one of two short coroutine bodies, chosen by which constructor built it: reporting a failed
 * extraction on a Flutter method-channel result, or writing a boolean into a DataStore
 * MutablePreferences. Both bodies reuse the same fields. In the preference body, error holds the
 * Preferences.Key, wrongPassword holds the value to store, and callback holds the preferences
 * object, which create assigns after construction. invoke always gets a fresh copy through create,
 * then runs invokeSuspend once with Unit.
 */
package app.archive;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ErrorReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0: report an extraction error, 1: store a boolean preference.
    public final int state;

    public final boolean wrongPassword;
    /**
     * Not final because the preference variant fills it in create, after its constructor, from the
     * value passed to invoke.
     */
    public Object callback;
    public final Object error;

    public ErrorReportCoroutine(boolean wrongPassword, MethodChannel.Result callback, Throwable error,
                                Continuation completion) {
        super(2, completion);
        this.state = 0;
        this.wrongPassword = wrongPassword;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Continuation completion = (Continuation) continuation;
        switch (state) {
            case 0: {
                ErrorReportCoroutine coroutine = (ErrorReportCoroutine) create(completion, (Object) scope);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
            default: {
                // In the preference body the scope argument must be a MutablePreferences; any
                // other object fails this cast with ClassCastException.
                MutablePreferences preferences = (MutablePreferences) scope;
                ErrorReportCoroutine coroutine = (ErrorReportCoroutine) create(completion, preferences);
                Unit unit = Unit.INSTANCE;
                coroutine.invokeSuspend(unit);
                return unit;
            }
        }
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    public final Continuation create(Continuation completion, Object value) {
        int state = this.state;
        switch (state) {
            case 0: {
                MethodChannel.Result result = (MethodChannel.Result) callback;
                Throwable throwable = (Throwable) error;
                return new ErrorReportCoroutine(wrongPassword, result, throwable, completion);
            }
            default: {
                // Copies the key and the boolean; the new instance's callback is null until the
                // next line stores the preferences handed to invoke.
                ErrorReportCoroutine coroutine = new ErrorReportCoroutine((Preferences.Key) error, wrongPassword, completion);
                coroutine.callback = value;
                return coroutine;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int state = this.state;
        switch (state) {
            case 0: {
                Throwable throwable = (Throwable) error;
                ResultKt.throwOnFailure(result);
                MethodChannel.Result channelResult = (MethodChannel.Result) callback;
                // Wrong password: code WRONG_PASSWORD, message "密码错误" (wrong password), and the
                // throwable's message as details.
                if (wrongPassword) {
                    channelResult.error("WRONG_PASSWORD", "密码错误", throwable.getMessage());
                    return Unit.INSTANCE;
                }
                String message = throwable.getMessage();
                // Other failures use code EXTRACT_FAILED with the throwable's message, or "解压失败"
                // (extraction failed) when that message is null, and send no details.
                channelResult.error("EXTRACT_FAILED", message == null ? "解压失败" : message, null);
                return Unit.INSTANCE;
            }
            default: {
                MutablePreferences preferences = (MutablePreferences) callback;
                ResultKt.throwOnFailure(result);
                // Stores wrongPassword under the key; for example, key K with wrongPassword=true
                // leaves K mapped to true in these preferences.
                preferences.set((Preferences.Key) error, wrongPassword);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Builds the preference variant with state 1; callback stays null here until create sets it.
     */
    public ErrorReportCoroutine(Preferences.Key error, boolean wrongPassword, Continuation completion) {
        super(2, completion);
        this.state = 1;
        this.error = error;
        this.wrongPassword = wrongPassword;
    }
}
