// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (TaskCallCoroutine kind 0):
// completes the future it hands out.
package app.futures

import java.util.concurrent.CompletableFuture

class FutureCompleter(var tag: Any?) {
    class SafeFuture(val delegate: CompletableFuture<Any?>)

    var future: SafeFuture? = SafeFuture(CompletableFuture())
    var cancellationFuture: CompletableFuture<Void?>? = CompletableFuture()
    var attemptedSetting = false

    fun set(value: Any?): Boolean {
        attemptedSetting = true
        // Unlike androidx's Completer, a successful set or setException leaves tag and future in
        // place instead of clearing them.
        return future?.delegate?.complete(value) == true
    }

    fun setException(error: Throwable): Boolean {
        attemptedSetting = true
        return future?.delegate?.completeExceptionally(error) == true
    }
}
