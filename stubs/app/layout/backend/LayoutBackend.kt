// Stand-in for androidx.window's WindowBackend (TaskCallCoroutine kind 15): reports the activity's
// window bounds to each registered listener, on its executor.
package app.layout.backend

import android.app.Activity
import android.graphics.Rect
import androidx.core.util.Consumer
import java.util.concurrent.Executor

class LayoutBackend {
    private val listeners = LinkedHashMap<Consumer<Any?>, Executor>()

    fun register(activity: Activity, executor: Executor, listener: Consumer<Any?>) {
        synchronized(listeners) { listeners[listener] = executor }
        val bounds = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(bounds)
        // This stub sends the visible frame Rect once, on register, while androidx.window sends
        // WindowLayoutInfo again on each layout change.
        executor.execute { listener.accept(bounds) }
    }

    fun unregister(listener: Consumer<Any?>) {
        synchronized(listeners) { listeners.remove(listener) }
    }
}
