package app.downloader2;

/**
 * Holds one repository reference, fixed at construction.
 */
public final class TaskHolder {
    public final TaskRepository task;

    public TaskHolder(TaskRepository task) {
        this.task = task;
    }
}
