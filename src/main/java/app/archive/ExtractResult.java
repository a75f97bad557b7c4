/*
 * An immutable outcome record, built either by the full constructor or by the short form. The
 * short form fills width and height with null and extractedIni with false.
 */
package app.archive;

/**
 * What an Artemis base patch did: whether it applied or was skipped, its status text, the
 * [ANDROID] WIDTH and HEIGHT it wrote, whether system.ini came from a .pfs, and how many
 * list_windows files it renamed.
 */
public final class ExtractResult {
    public final boolean applied;
    public final boolean skipped;
    public final String message;
    public final String width;
    public final String height;
    public final boolean extractedIni;
    public final int renamedFiles;

    public ExtractResult(boolean applied, boolean skipped, String message, String width, String height,
                         boolean extractedIni, int renamedFiles) {
        this.applied = applied;
        this.skipped = skipped;
        this.message = message;
        this.width = width;
        this.height = height;
        this.extractedIni = extractedIni;
        this.renamedFiles = renamedFiles;
    }

    /** Without sizes or an extracted ini; mask bit 6 leaves renamedFiles at 0. */
    public ExtractResult(boolean applied, boolean skipped, String message, int renamedFiles, int mask) {
        // Only bit 6 (value 64) is read. Example: mask 64 with renamedFiles 5 stores 0, and mask 0
        // stores 5.
        this(applied, skipped, message, null, null, false, (mask & 64) != 0 ? 0 : renamedFiles);
    }
}
