/*
 * Resolves a file or content uri to a path on disk that can be opened as a file. A file uri passes
 * straight through. A content uri is first looked up in the provider's data column; when that
 * gives no readable path, its content is streamed into a cache file and that file's path is
 * returned instead.
 */
package media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a file or content uri into a readable file path.
 */
public final class UriUtils {

    /**
     * A file uri gives its path. A content uri gives the file behind it when that can be read,
     * else a copy of its content in the cache. Null when neither works.
     */
    public static String getPath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // The query asks only for the data column, the one value that is needed here.
        final String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                final String path = column >= 0 ? cursor.getString(column) : null;
                // A path is returned only when this process can read it; otherwise the code goes
                // on to make the copy below.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // providers without a data column fall through to the copy
        }
        // The file name comes from the uri's hash, so picking the same uri again writes over the
        // same cache file instead of adding a new one.
        final File copy = new File(CacheDirUtils.getDirInCacheDir(context, "picked"), "uri_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null; in that case no path is returned.
            if (in == null) {
                return null;
            }
            CacheDirUtils.copyStream(in, out);
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            // Failures while copying, checked or unchecked, end in null rather than an exception.
            return null;
        }
    }
}
