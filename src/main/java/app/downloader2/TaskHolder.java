/*
 * Immutable wrapper holding one TaskRepository reference set at construction.
 */
package app.downloader2;

public final class TaskHolder {
    public final TaskRepository repository;

    public TaskHolder(TaskRepository repository) {
        this.repository = repository;
    }
}
