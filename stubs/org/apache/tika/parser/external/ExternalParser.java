// Stand-in for Apache Tika's ExternalParser as code merged into m1.w_2 (case 4) calls it: b feeds a
// document's stream to the external program's standard input and closes it.
package org.apache.tika.parser.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalParser {
    public static void b(Process process, InputStream stream) {
        try (OutputStream stdin = process.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                stdin.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        }
    }
}
