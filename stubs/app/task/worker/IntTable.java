package app.task.worker;

import android.net.NetworkRequest;

/** Stand-in for androidx.work's NetworkRequestCompat: a network request, or null for none. */
public final class IntTable {
    public final NetworkRequest request;

    public IntTable(NetworkRequest request) {
        this.request = request;
    }
}
