/*
 * One abstract method, so a lambda or method reference can implement it.
 */
package app.common;

/** Receives a yes/no result, such as ModMenuBridge's menu visibility. */
public interface ResultCallback {
    void onResult(boolean value);
}
