/*
 * Holds one ImageCache in a volatile field so a write on one thread is seen by reads on others.
 */
package app.gamepad;

public final class ValueHolder {
    public volatile ImageCache value;
}
