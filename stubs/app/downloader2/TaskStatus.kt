// Stand-in for the background_downloader plugin's enums: where a task's file goes, the states a
// task passes through, and which updates a task sends. In a task's JSON and in its status updates
// they are ints, through the first commit's serializers (unnamed.SerializerFactory 14, 21, 24).
package app.downloader2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import unnamed.SerializerFactory

@Suppress("UNCHECKED_CAST")
object BaseDirectorySerializer : KSerializer<BaseDirectory> by SerializerFactory(14).get() as KSerializer<BaseDirectory>

@Suppress("UNCHECKED_CAST")
object TaskStatusSerializer : KSerializer<TaskStatus> by SerializerFactory(21).get() as KSerializer<TaskStatus>

@Suppress("UNCHECKED_CAST")
object UpdatesSerializer : KSerializer<Updates> by SerializerFactory(24).get() as KSerializer<Updates>

/** The base directory of a task's file. */
@Serializable
enum class BaseDirectory { applicationDocuments, temporary, applicationSupport, applicationLibrary, root }

@Serializable
enum class TaskStatus {
    enqueued, running, complete, notFound, failed, canceled, waitingToRetry, paused;

    val isFinalState: Boolean
        get() = this == complete || this == notFound || this == failed || this == canceled
}

/** The updates a task sends. */
@Serializable
enum class Updates { none, status, progress, statusAndProgress }
