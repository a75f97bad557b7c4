// Stand-in for androidx.activity's BackEventCompat, which the class path's androidx.activity 1.0.0
// lacks: a back gesture's edge, progress, touch point and frame time (nothing here reads them back).
package app.download2;

public final class BackEventCompat {
    public BackEventCompat(int swipeEdge, float progress, float touchX, float touchY, long frameTimeMillis) {
    }
}
