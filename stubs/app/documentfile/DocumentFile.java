// Stand-in for androidx.documentfile's DocumentFile: a file or directory behind a document URI,
// with the operations TreeDocumentFile implements.
package app.documentfile;

import android.net.Uri;

public abstract class DocumentFile {
    public abstract boolean canWrite();

    public abstract DocumentFile createDirectory(String displayName);

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract boolean delete();

    public abstract boolean exists();

    public abstract String getName();

    public abstract Uri getUri();

    public abstract boolean isDirectory();

    public abstract DocumentFile[] listFiles();

    public abstract boolean renameTo(String displayName);
}
