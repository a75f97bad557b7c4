// Stand-in for Apache Tika's TotalCounter: counts the documents a pipes iterator will hand out.
package org.apache.tika.pipes.pipesiterator;

public interface TotalCounter {
    void startTotalCount();
}
