package app.downloader;

/** Stand-in for androidx.work's WorkInfo.State, in its ordinal order. */
public enum WorkState {
    ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED
}
