/*
 * An immutable holder. The two line fields keep whole lines as text rather than parsed numbers.
 */
package app.archive;

/** The [WINDOWS] "WIDTH = n" and "HEIGHT = n" lines of an Artemis system.ini, and whether it names a CHARSET. */
public final class WinDims {
    public final String widthLine;
    public final String heightLine;
    public final boolean hasCharset;

    public WinDims(String widthLine, String heightLine, boolean hasCharset) {
        this.widthLine = widthLine;
        this.heightLine = heightLine;
        this.hasCharset = hasCharset;
    }
}
