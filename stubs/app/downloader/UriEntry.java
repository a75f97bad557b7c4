package app.downloader;

import android.net.Uri;

/** Stand-in for androidx.work's Constraints.ContentUriTrigger: a content URI, and whether its descendants trigger too. */
public final class UriEntry {
    public final boolean triggerForDescendants;
    public final Uri uri;

    public UriEntry(boolean triggerForDescendants, Uri uri) {
        this.triggerForDescendants = triggerForDescendants;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UriEntry && ((UriEntry) other).triggerForDescendants == triggerForDescendants
                && ((UriEntry) other).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        // The flag adds 1 or 0 here, whereas androidx.work adds its Boolean.hashCode.
        return uri.hashCode() * 31 + (triggerForDescendants ? 1 : 0);
    }
}
