package app.documentfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.os.Bundle;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TreeDocumentFile over a document tree served from a folder made for the test. */
@RunWith(RobolectricTestRunner.class)
public class TreeDocumentFileTest {
    private static final String AUTHORITY = "org.torrevik.belnevio.test.documents";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A documents provider over the files under root, speaking DocumentsContract's protocol (its
     * queries and calls); a document id is "root" and the path below it.
     */
    public static class FolderProvider extends ContentProvider {
        static File root;

        private static File file(String documentId) {
            return new File(root.getParentFile(), root.getName() + documentId.substring("root".length()));
        }

        private static String id(File file) {
            return ("root/" + root.toPath().relativize(file.toPath())).replaceAll("/$", "");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(DocumentsContract.getDocumentId(uri));
            if (uri.getPathSegments().size() == 5) {
                File[] children = file.listFiles();
                Arrays.sort(children);
                for (File child : children) {
                    addRow(cursor, child);
                }
            } else if (file.exists()) {
                addRow(cursor, file);
            }
            return cursor;
        }

        private static void addRow(MatrixCursor cursor, File file) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, id(file));
            row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
            row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain");
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            File file = file(DocumentsContract.getDocumentId(uri));
            File result;
            try {
                switch (method) {
                    case "android:createDocument":
                        result = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                        if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !result.mkdir() : !result.createNewFile()) {
                            throw new IllegalStateException("exists: " + result);
                        }
                        break;
                    case "android:renameDocument":
                        result = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                        if (!file.renameTo(result)) {
                            throw new IllegalStateException("cannot rename " + file);
                        }
                        break;
                    case "android:deleteDocument":
                        if (!file.delete()) {
                            throw new IllegalStateException("cannot delete " + file);
                        }
                        return new Bundle();
                    default:
                        throw new UnsupportedOperationException(method);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, id(result)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void listsCreatesRenamesAndDeletes() throws Exception {
        FolderProvider.root = folder.getRoot();
        Files.write(new File(folder.getRoot(), "a.txt").toPath(), new byte[] {1});
        Robolectric.buildContentProvider(FolderProvider.class).create(AUTHORITY);

        DocumentFile tree = DocumentFile.fromTreeUri(RuntimeEnvironment.getApplication(), DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root"));
        assertTrue(tree.isDirectory());
        DocumentFile saves = tree.createDirectory("saves");
        DocumentFile notes = saves.createFile("text/plain", "notes.txt");
        assertTrue(new File(folder.getRoot(), "saves/notes.txt").isFile());
        assertEquals(Arrays.asList("a.txt", "saves"), names(tree.listFiles()));

        assertTrue(notes.renameTo("renamed.txt"));
        assertEquals("renamed.txt", notes.getName());
        assertArrayEquals(new String[] {"renamed.txt"}, new File(folder.getRoot(), "saves").list());
        assertTrue(notes.delete());
        assertFalse(notes.exists());
        assertEquals(0, saves.listFiles().length);
    }

    private static java.util.List<String> names(DocumentFile[] files) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (DocumentFile file : files) {
            names.add(file.getName());
        }
        return names;
    }
}
