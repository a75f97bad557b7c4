// Stand-in for a Guava AbstractFuture internal that DocumentFileUtils' abstract members name; no code calls them.
package prefetch;

public final class CacheListener {
}
