package app.http;

import java.util.Map;

import app.download2.TaskUtils;
import app.downloader2.TaskInfo;

/** TaskUtils' header helpers under the name the downloader's chunking code uses. */
public final class HeaderUtils {
    private HeaderUtils() {
    }

    public static long getContentLength(Map headers, TaskInfo task) {
        return TaskUtils.getContentLength(headers, task);
    }
}
