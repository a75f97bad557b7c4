// Replaces the background_downloader plugin's queued task, which can't be had: the task's spec
// (its name and the kind it is counted under) and the action that starts it.
package app.downloader2

class TaskInfo(val spec: Spec, private val starter: (Int) -> Unit) {
    class Spec(val name: String, private val kind: String) {
        fun kindKey(): String = kind
    }

    /** Starts the task; the argument is the delay in milliseconds before it runs. */
    fun start(delayMs: Int) = starter(delayMs)
}
