// Stand-in for the background_downloader plugin's enums: where a task's file goes, the states a
// task passes through, and which updates a task sends.
package app.downloader2

import kotlinx.serialization.Serializable

/** The base directory of a task's file (BaseDirectory). */
@Serializable
enum class ConfigSerializers { applicationDocuments, temporary, applicationSupport, applicationLibrary, root }

@Serializable
enum class TaskStatus {
    enqueued, running, complete, notFound, failed, canceled, waitingToRetry, paused;

    val isFinalState: Boolean
        get() = this == complete || this == notFound || this == failed || this == canceled
}

/** The updates a task sends (Updates). */
@Serializable
enum class TaskSerializers { none, status, progress, statusAndProgress }
