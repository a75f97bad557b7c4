package app.constants;

/**
 * Exposes the shared LibraryScanJob singleton to every implementer without qualification.
 */
public interface ConstantsHolder {
    LibraryScanJob LIBRARY_SCAN_JOB = LibraryScanJob.INSTANCE;
}
