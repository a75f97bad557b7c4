/*
 * Checks the two header helpers of TaskUtils with hand-built header maps: getFileName takes a name
 * from Content-Disposition or, failing that, from the URL, and getContentLength takes the
 * response's length or else works it out from the task's own request headers. header wraps one
 * value in the list-valued map shape that responses use, and task builds a TaskInfo whose only
 * varying part is its request headers.
 */
package app.download2;

import static org.junit.Assert.assertEquals;

import app.downloader2.TaskInfo;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The header rules the downloader's tasks rest on: suggested filenames and content lengths. */
@RunWith(RobolectricTestRunner.class)
public class TaskUtilsTest {
    private static Map<String, List<String>> header(String name, String value) {
        return Collections.singletonMap(name, Collections.singletonList(value));
    }

    private static TaskInfo task(Map<String, String> headers) {
        return new TaskInfo("t", "http://127.0.0.1/x", Collections.singletonList("http://127.0.0.1/x"), "x", headers,
                "GET", 1, "", app.downloader2.BaseDirectory.applicationDocuments, "default",
                app.downloader2.Updates.statusAndProgress, false, "", null, "DownloadTask");
    }

    @Test
    public void suggestedFilenameComesFromTheHeaderThenTheUrl() {
        String url = "http://127.0.0.1/dir/from%20url.zip?x=1";
        // The filename* form is percent-decoded, so %20 becomes a space.
        assertEquals("na me.txt", TaskUtils.getFileName(url, header("Content-Disposition", "attachment; filename*=UTF-8''na%20me.txt")));
        // A lower-case header name still matches, and the directory parts are dropped, leaving
        // only the last path element.
        assertEquals("a.txt", TaskUtils.getFileName(url, header("content-disposition", "attachment; filename=\"../../a.txt\"")));
        // A bare .. is refused as a name, so the URL's last path segment is used instead, decoded
        // and without its query.
        assertEquals("from url.zip", TaskUtils.getFileName(url, header("Content-Disposition", "attachment; filename=\"..\"")));
        assertEquals("from url.zip", TaskUtils.getFileName(url, Collections.emptyMap()));
    }

    @Test
    public void contentLengthComesFromTheResponseThenTheRequestRange() {
        assertEquals(1234L, TaskUtils.getContentLength(header("Content-Length", "1234"), task(Collections.emptyMap())));
        // A closed range gives its inclusive span: 199 - 100 + 1 = 100.
        assertEquals(100L, TaskUtils.getContentLength(Collections.emptyMap(), task(Collections.singletonMap("Range", "bytes=100-199"))));
        // An open-ended range has no known end, so the length is -1.
        assertEquals(-1L, TaskUtils.getContentLength(Collections.emptyMap(), task(Collections.singletonMap("Range", "bytes=100-"))));
        // A response length of -1 counts as unknown, so the task's Known-Content-Length header,
        // 77, is used.
        assertEquals(77L, TaskUtils.getContentLength(header("content-length", "-1"), task(Collections.singletonMap("Known-Content-Length", "77"))));
    }
}
