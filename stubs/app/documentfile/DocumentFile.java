// Stand-in for androidx.documentfile's DocumentFile: a file or directory behind a document URI,
// with the operations TreeDocumentFile implements; fromTreeUri opens the root of a document tree
// the user granted.
package app.documentfile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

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
