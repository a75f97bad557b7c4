/*
 * Accepts extraction progress and discards it. The arguments are still cast, so a non-Integer
 * count or a non-String file name throws ClassCastException.
 */
package app.archive;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Progress listener that ignores all updates.
 */
public final class NullProgressListener implements Function3 {
    public NullProgressListener() {
    }

    @Override
    public Object invoke(Object currentObj, Object totalObj, Object fileNameObj) {
        ((Integer) currentObj).intValue();
        ((Integer) totalObj).intValue();
        String fileName = (String) fileNameObj;
        return Unit.INSTANCE;
    }
}
