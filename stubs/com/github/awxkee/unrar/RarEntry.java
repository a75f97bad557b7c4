// Replaces the UnRAR JNI binding com.github.awxkee.unrar (an archive entry), which can't be had.
package com.github.awxkee.unrar;

public final class RarEntry {
    private final String name;
    private final boolean directory;

    RarEntry(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
