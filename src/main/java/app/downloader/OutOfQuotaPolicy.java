package app.downloader;

/** Stand-in for androidx.work's OutOfQuotaPolicy. */
public enum OutOfQuotaPolicy {
    RUN_AS_NON_EXPEDITED_WORK_REQUEST, DROP_WORK_REQUEST
}
