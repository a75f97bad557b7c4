// Stand-in for androidx.core's ContextCompat op-package lookup.
package compat;

import android.content.Context;

public final class ContextPackages {
    private ContextPackages() {
    }

    public static String opPackageName(Context context) {
        return context.getOpPackageName();
    }
}
