// Stand-in for the background_downloader plugin's int mappings of its enums: kind 0 reads a
// TaskStatus, kind 1 writes and kind 2 reads an Updates value.
package app.downloader2;

import kotlin.jvm.functions.Function1;

public final class EnumSerializer implements Function1<Object, Object> {
    public final int kind;

    public EnumSerializer(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0:
                return TaskStatus.values()[((Number) value).intValue()];
            case 1:
                return ((Updates) value).ordinal();
            default:
                return Updates.values()[((Number) value).intValue()];
        }
    }
}
