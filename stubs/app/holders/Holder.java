package app.holders;

import app.listeners.Listener;

/** Stand-in for the holder of an optional switch listener (BooleanDispatchTask's last kind). */
public class Holder {
    public Listener listener;
}
