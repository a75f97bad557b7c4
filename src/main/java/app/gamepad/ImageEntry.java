/*
 * Wraps image bytes so that two entries compare equal, and hash equally, by array content rather
 * than by identity. This lets them serve as keys in hash-based collections.
 */
package app.gamepad;

import java.util.Arrays;

import app.downloader.Concat;

public final class ImageEntry {
    public final byte[] bytes;

    public ImageEntry(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof ImageEntry && Arrays.equals(this.bytes, ((ImageEntry) obj).bytes);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode of null is 0, so an entry with null bytes hashes to the constant offset
        // alone.
        return Arrays.hashCode(this.bytes) * 31 - 1487394660;
    }

    @Override
    public final String toString() {
        // The mime text is fixed and does not depend on the bytes.
        return Concat.concat("Entry(bytes=", Arrays.toString(this.bytes), ", mime=image/jpeg)");
    }
}
