// Replaces the background_downloader plugin's update records, which can't be had: status and
// progress updates, the error a task ends with, resume data, and the chunks of a parallel task.
// Each is JSON (kotlinx.serialization) when posted to Dart or stored for it.
package app.downloader2

import kotlinx.serialization.Serializable

@Serializable
enum class ExceptionType { general, fileSystem, url, connection, resume, httpResponse }

@Serializable
data class TaskException(
    val type: ExceptionType,
    val httpResponseCode: Int = -1,
    val description: String = "",
)

@Serializable
data class TaskStatusUpdate(
    val task: TaskInfo,
    @Serializable(with = TaskStatusSerializer::class) val status: TaskStatus,
    val exception: TaskException? = null,
    val responseBody: String? = null,
    val responseHeaders: Map<String, String>? = null,
    val responseStatusCode: Int? = null,
)

@Serializable
data class ProgressRecord(val task: TaskInfo, val progress: Double, val expectedFileSize: Long)

typealias ResumeData = ResumeTask

/** What a paused task needs to go on: its partial file (data) and where the next bytes start. */
@Serializable
data class ResumeTask(
    @JvmField val task: TaskInfo,
    @JvmField val data: String,
    @JvmField val requiredStartByte: Long,
)

/** One byte range of a parallel task, fetched by its own child task. */
@Serializable
data class Chunk(
    val parentTaskId: String,
    val url: String,
    val filename: String,
    val fromByte: Long,
    val toByte: Long,
    val task: TaskInfo,
) {
    constructor(parentTask: TaskInfo, url: String, filename: String, fromByte: Long, toByte: Long) : this(
        parentTask.taskId, url, filename, fromByte, toByte,
        TaskInfo(
            taskId = filename, url = url, filename = filename,
            headers = parentTask.headers + ("Range" to "bytes=$fromByte-$toByte"),
            baseDirectory = BaseDirectory.temporary, group = "chunk",
            metaData = parentTask.taskId,
        ),
    )
}
