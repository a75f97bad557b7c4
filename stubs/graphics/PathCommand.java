package graphics;

/** Stand-in for androidx.core's PathParser.PathDataNode (its constructor is package-private there); nothing here reads its type and params back. */
public final class PathCommand {
    public PathCommand(char type, float[] params) {
    }
}
