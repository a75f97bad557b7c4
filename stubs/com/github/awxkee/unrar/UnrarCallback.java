// Replaces the UnRAR JNI binding com.github.awxkee.unrar (UnrarCallback), which can't be had: the
// callback an archive operation gets; close() is called when the operation ends.
package com.github.awxkee.unrar;

import java.nio.ByteBuffer;

public interface UnrarCallback {
    void close();

    void processData(ByteBuffer buffer, int size);
}
