package graphics;

/** Stand-in for androidx.core's PathParser.PathDataNode (its constructor is package-private there). */
public final class PathCommand {
    public final char type;
    public final float[] params;

    public PathCommand(char type, float[] params) {
        this.type = type;
        this.params = params;
    }
}
