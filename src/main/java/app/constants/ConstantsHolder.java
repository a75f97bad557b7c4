/*
 * Exposes the shared GameLibraryScanner singleton as an interface constant, so implementers and
 * callers can reach it by name.
 */
package app.constants;

import app.archive.GameLibraryScanner;

public interface ConstantsHolder {
    GameLibraryScanner LIBRARY_SCAN_JOB = GameLibraryScanner.INSTANCE;
}
