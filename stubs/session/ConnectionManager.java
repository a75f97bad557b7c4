package session;

import java.io.Closeable;

/** Stand-in for the connection holder of the library behind session.GameSession: its transport. */
public class ConnectionManager {
    public Closeable transport;
}
