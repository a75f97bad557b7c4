package app.task.worker;

import android.net.NetworkRequest;

/** Stand-in for androidx.work's createNetworkRequest: a request with these capabilities and transports. */
public final class IntTables {
    private IntTables() {
    }

    public static IntTable of(int[] capabilities, int[] transports) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        for (int capability : capabilities) {
            builder.addCapability(capability);
        }
        for (int transport : transports) {
            builder.addTransportType(transport);
        }
        return new IntTable(builder.build());
    }
}
