/*
 * An immutable record of one archive member. Its size must fit an int, while its offset is a long
 * and so can point anywhere in a larger file.
 */
package app.archive;

/** One file of an Artemis .pfs archive: its name, and its size and offset in the archive. */
public final class PfsEntry {
    public final int size;
    public final String name;
    public final long offset;

    public PfsEntry(int size, String name, long offset) {
        this.size = size;
        this.name = name;
        this.offset = offset;
    }
}
