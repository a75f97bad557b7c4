package app.listeners;

/** Stand-in for a listener told when a switch changes. */
public interface Listener {
    void onChanged(boolean enabled);
}
