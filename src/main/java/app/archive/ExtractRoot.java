/*
 * An immutable value that pairs an extraction directory with a flag saying whether a container
 * directory was created, with equality, hashing and text over both fields.
 */
package app.archive;

import java.io.File;

public final class ExtractRoot {
    public final boolean createdContainer;
    public final File dir;

    public ExtractRoot(File dir, boolean createdContainer) {
        this.dir = dir;
        this.createdContainer = createdContainer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ExtractRoot) && this.dir.equals(((ExtractRoot) obj).dir) && this.createdContainer == ((ExtractRoot) obj).createdContainer;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal instances hash alike, since the hash is dir.hashCode() * 31 plus the flag's hash.
        return Boolean.hashCode(this.createdContainer) + (this.dir.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // Prints under the label ResolvedExtractRoot, not under the class name.
        return "ResolvedExtractRoot(dir=" + this.dir + ", createdContainer=" + this.createdContainer + ')';
    }
}
