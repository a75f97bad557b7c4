/*
 * Runnable that hands its stored key to its callback when an executor runs it.
 */
package app.gamepad;

public final class CallbackTask implements Runnable {
    public final String key;
    public final b9.a_2 callback;

    public CallbackTask(String str, b9.a_2 callback) {
        this.key = str;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.a(this.key);
    }
}
