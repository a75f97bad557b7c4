package app.control;

/** Stand-in for the event a Controller posts when its switch changes. */
public final class Update {
    public final boolean enabled;

    public Update(boolean enabled) {
        this.enabled = enabled;
    }
}
