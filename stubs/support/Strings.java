// Stand-in for androidx.core's closing helper for a Cursor.
package support;

import android.database.Cursor;

public final class Strings {
    private Strings() {
    }

    public static void close(Cursor cursor) throws Exception {
        cursor.close();
    }
}
