// Stand-in for Android's media provider (the MediaStore content provider, authority "media"),
// which Robolectric doesn't have: a row per inserted file, whose _data is the file's place under
// the external storage directory (RELATIVE_PATH/DISPLAY_NAME), found again by its row URI or by a
// "<column> = ?" selection on its collection. The console host and the tests register it.
package consolehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
  private final List<ContentValues> rows = new ArrayList<>();

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    long id = rows.size() + 1;
    row.put(MediaStore.MediaColumns._ID, id);
    row.put(MediaStore.MediaColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(),
        values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
    row.put("collection", uri.toString());
    rows.add(row);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    MatrixCursor cursor = new MatrixCursor(projection);
    for (ContentValues row : rows) {
      // Matches a row URI without selection, or one "column = ?" on the collection using only
      // selectionArgs[0]; MediaStore takes full SQL selections and honours sortOrder, ignored
      // here.
      boolean match = selection == null
          ? uri.toString().equals(row.getAsString("collection") + "/" + row.getAsLong(MediaStore.MediaColumns._ID))
          : uri.toString().equals(row.getAsString("collection"))
              && selectionArgs[0].equals(row.getAsString(selection.substring(0, selection.indexOf('=')).trim()));
      if (match) {
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
          values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
      }
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  /**
   * Like update below, deletes nothing and returns 0, unlike MediaStore.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
