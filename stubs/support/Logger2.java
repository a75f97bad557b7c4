// Stand-in for the logger type of DocumentFileUtils.logger; no code sets or reads it.
package support;

public final class Logger2 {
}
