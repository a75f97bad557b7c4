// Stand-in for the wakelock_plus plugin's NoActivityException: no activity is attached.
package app.tasks;

public class NoActivityException extends Exception {
}
