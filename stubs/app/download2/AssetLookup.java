// Stand-in for androidx.activity's BackEventCompat: a back gesture's edge, progress, touch point
// and frame time (nothing here reads them back).
package app.download2;

public final class AssetLookup {
    public AssetLookup(int swipeEdge, float progress, float touchX, float touchY, long frameTimeMillis) {
    }
}
