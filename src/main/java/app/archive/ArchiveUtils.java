package app.archive;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;

/** ArchiveFiles under the name the archive replies use, with the failed peek's reply. */
public final class ArchiveUtils extends ArchiveFiles {
    private ArchiveUtils() {
    }

    /** A peek that failed answers no engine: {engine: null, entryCount: 0, format}, as ArchiveInfoCoroutine state 1. */
    public static void replyFailure(MethodChannel.Result result, String path) {
        new ArchiveInfoCoroutine(1, null, path, result).invokeSuspend(Unit.INSTANCE);
    }
}
