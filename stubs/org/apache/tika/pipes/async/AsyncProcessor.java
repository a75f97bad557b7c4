// Stand-in for Apache Tika's AsyncProcessor as code merged into m1.w_2 (case 5) calls it: a starts
// the counting of the documents it is to process.
package org.apache.tika.pipes.async;

import org.apache.tika.pipes.pipesiterator.TotalCounter;

public class AsyncProcessor {
    public static void a(AsyncProcessor processor, TotalCounter totalCounter) {
        totalCounter.startTotalCount();
    }
}
