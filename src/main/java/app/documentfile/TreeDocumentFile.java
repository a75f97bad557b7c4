/*
 * Represents one document inside a Storage Access Framework tree by its Uri and makes a fresh
 * ContentResolver call, often through DocumentFileUtils, for each question asked of it. Creating,
 * listing and renaming get Uris from DocumentsContract, and each resulting child is wrapped in a
 * new TreeDocumentFile with the same Context. Provider failures are mostly logged or caught and
 * reported as false, null or a shorter array.
 */
package app.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public final class TreeDocumentFile extends DocumentFile {
    public final Context context;
    /**
     * Not final because renameTo replaces it with the Uri the provider returns.
     */
    public Uri uri;

    public TreeDocumentFile(TreeDocumentFile parent, Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public boolean canWrite() {
        Uri docUri = uri;
        Context c = context;
        if (c.checkCallingOrSelfUriPermission(docUri, 2) == 0) {

            String mimeType = DocumentFileUtils.queryString(c, docUri, "mime_type");
			long flags = 0;
			ContentResolver resolver = c.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(docUri, new String[] { "flags" }, null, null, null);
				if (cursor.moveToFirst()) {
					if (!cursor.isNull(0)) {
						flags = cursor.getLong(0);
					}
				}
			} catch (Exception e) {
				Log.w("DocumentFile", "Failed query: " + e);
			} finally {
				DocumentFileUtils.closeQuietly(cursor);
			}
			
            // A failed or empty flags query leaves flags at 0, so none of the flag tests below can
            // pass.
            int newFlags = (int) flags;
			// Flag 4 (delete supported) is enough on its own, and a directory also qualifies with
			// flag 8 (create supported). Example: a directory with flags 8 returns true, while one
			// with flags 0 falls through and returns false.
			if (!TextUtils.isEmpty(mimeType)) {
				if ((newFlags & 4) == 0) {
					if ("vnd.android.document/directory".equals(mimeType)
						&& (newFlags & 8) != 0) {

						return true;
					};

				} else {
					return true;
				}
		    };
			
            // Otherwise flag 2 (write supported) decides; an empty or missing mime type returns
            // false.
            if (!TextUtils.isEmpty(mimeType)) {
				return (newFlags & 2) != 0;
			};
        };
        return false;
    }

    @Override
    public DocumentFile createDirectory(String displayName) {
		Context context = this.context;
		String mimeType = "vnd.android.document/directory";
		ContentResolver resolver = context.getContentResolver();
		Uri uri = this.uri;
        Uri result = null;
        try {
            result = DocumentsContract.createDocument(resolver, uri, mimeType, displayName);
        } catch (Exception e) {}
		
        if (result != null) {
            return new TreeDocumentFile(this, context, result);
        };
        return null;
    }

    @Override
    public DocumentFile createFile(String mimeType, String displayName) {
		Context context = this.context;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = this.uri;
        Uri result = null;
        try {
            result = DocumentsContract.createDocument(resolver, uri, mimeType, displayName);
        } catch (Exception e) {}

        if (result != null) {
            return new TreeDocumentFile(this, context, result);
        };
        return null;
    }

    @Override
    public boolean delete() {
        // Any exception from the provider becomes false, the same as a provider that reports the
        // delete did not happen.
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean exists() {
        return DocumentFileUtils.documentExists(context, uri);
    }

    @Override
    public String getName() {	
		Uri docUri = uri;
        return DocumentFileUtils.queryString(context, docUri, "_display_name");
    }

    @Override
    public Uri getUri() {
		return uri;
    }

    @Override
    public boolean isDirectory() {
		Uri docUri = uri;
        return "vnd.android.document/directory".equals(DocumentFileUtils.queryString(context, docUri, "mime_type"));
    }

    @Override
    public DocumentFile[] listFiles() {
		Context context = this.context;
		DocumentFile[] results = null;
		ContentResolver resolver = context.getContentResolver();
		Uri docUri = this.uri;
		String docId = DocumentsContract.getDocumentId(docUri);
		Uri childUri = DocumentsContract.buildChildDocumentsUriUsingTree(docUri, docId);
		ArrayList<Uri> resultList = new ArrayList<Uri>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(childUri, new String[] { "document_id" }, null, null, null);
			while (true) {
				if (cursor.moveToNext()) {
					String queriedDocId = cursor.getString(0);
					Uri childDocUri = DocumentsContract.buildDocumentUriUsingTree(docUri, queriedDocId);
					resultList.add(childDocUri);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			Log.w("DocumentFile", "Failed query: " + e);
		} finally {
			DocumentFileUtils.closeQuietly(cursor);
		}
		
		Uri[] childUris = resultList.toArray(new Uri[resultList.size()]);

		results = new DocumentFile[childUris.length];
		for (int i = 0; i < childUris.length; ++i) {
			results[i] = new TreeDocumentFile(this, context, childUris[i]);
		}
		return results;
	}

    @Override
    public boolean renameTo(String displayName) {
        // The provider can return a different Uri after a rename, so uri is replaced on success;
        // on a null result or an exception, uri stays as it was and false is returned.
        try {
            Uri result = DocumentsContract.renameDocument(context.getContentResolver(), uri, displayName);
            if (result != null) {
                uri = result;
                return true;
            };
        } catch (Exception e) {}
        return false;
    }
}
