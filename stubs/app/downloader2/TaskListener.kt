// Replaces the background_downloader plugin's listener of a byte transfer, which can't be had: it
// hears the bytes copied and the failure that ends a copy.
package app.downloader2

abstract class TaskListener {
    abstract fun onBytes(count: Int)

    abstract fun onFailure(e: Exception)

    companion object {
        /** Hands the listener an event of the transfer: a count of bytes copied, or the failure that ended it. */
        @JvmStatic
        suspend fun dispatch(listener: TaskListener, event: Any?) {
            when (event) {
                is Int -> listener.onBytes(event)
                is Exception -> listener.onFailure(event)
            }
        }
    }
}
