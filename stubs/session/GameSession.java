package session;

import kotlinx.coroutines.CoroutineScope;

/**
 * Stand-in for a session class of a library whose code the shrinker merged into WebViewTask (its
 * mode 1 closes one); only the members that code uses.
 */
public class GameSession {
    public CoroutineScope coroutineScope;
    public ConnectionManager connectionManager;

    public void release() {
    }
}
