// Stand-in for the holder of a lazily supplied value that ProcessorLambda reads when it runs.
package app.downloader;

import app.functions.ValueSupplier;

public final class DownloadContext {
    public static final class Holder {
        public volatile ValueSupplier supplier;

        public Holder(ValueSupplier supplier) {
            this.supplier = supplier;
        }
    }

    public final Holder holder;

    public DownloadContext(ValueSupplier supplier) {
        this.holder = new Holder(supplier);
    }
}
