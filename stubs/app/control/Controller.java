package app.control;

/** Stand-in for a controller holding a switch, whose changes its dispatcher posts to listeners. */
public class Controller {
    public boolean enabled;
    public final Dispatcher dispatcher = new Dispatcher();
}
