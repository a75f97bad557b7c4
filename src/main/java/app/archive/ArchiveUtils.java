package app.archive;

import io.flutter.plugin.common.MethodChannel;

/** Archive replies shared by the archive_manager handlers. */
public final class ArchiveUtils {
    private ArchiveUtils() {
    }

    /** Answers a peek that failed: the error names the archive. */
    public static void replyFailure(MethodChannel.Result result, String path) {
        result.error("PEEK_FAILED", "Could not read archive " + path, path);
    }
}
