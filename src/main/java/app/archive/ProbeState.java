/*
 * A three-valued status: not yet determined, passed, or crashed.
 */
package app.archive;

/** State of the 7-Zip native safety gate (SevenZipSafety.status). */
public enum ProbeState {
    UNKNOWN,
    OK,
    CRASHED
}
