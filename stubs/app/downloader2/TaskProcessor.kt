// Replaces the background_downloader plugin's processor of stored tasks, which can't be had: each
// task it is given (by taskId) starts through its runner.
package app.downloader2

class TaskProcessor(private val tasks: Map<String, TaskInfo>) {
    suspend fun process() {
        for (task in tasks.values) {
            TaskRepository.startTask(task, 0)
        }
    }
}
