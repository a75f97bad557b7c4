// Stand-in for the holder of a lazily supplied value that ProcessorLambda reads when it runs.
package app.downloader;

import app.functions.ValueSupplier;

public final class DownloadContext {
    public static final class Holder {
        public volatile ValueSupplier supplier;
    }

    public final Holder holder = new Holder();
}
