package app.control;

import app.listeners.Listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for a listener set: an update posted under an event code reaches every listener. */
public class Dispatcher {
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void post(int event, Update update) {
        for (Listener listener : listeners) {
            listener.onChanged(update.enabled);
        }
    }
}
