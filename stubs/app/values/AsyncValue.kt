// Stand-in for a lazily loaded value (TaskCallCoroutine kind 16): load runs the loader.
package app.values

class AsyncValue(private val loader: suspend () -> Any?) {
    suspend fun load(): Any? = loader()
}
