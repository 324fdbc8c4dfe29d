/*
 * File helpers for cache folders: two ways to pick a folder under the app's cache, and a buffered
 * copy of a file into a named folder.
 */
package media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders under the app's cache and file copies into them.
 */
public final class CacheDirUtils {

    /**
     * Copies the file into dstDirPath/dstName, creating the folder when missing.
     */
    public static void copyFile(String srcPath, String dstDirPath, String dstName) throws IOException {
        final File dir = new File(dstDirPath);
        // The result of mkdirs is ignored; if the folder can't be made, opening the output stream
        // throws FileNotFoundException, which is an IOException.
        dir.mkdirs();
        // An existing file with that name is truncated and overwritten; both streams are closed,
        // output first, even when the copy fails.
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(new File(dir, dstName))) {
            copyStream(in, out);
        }
    }

    /**
     * Copies until read returns -1, and leaves both streams open and unflushed for the caller.
     */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * The folder name under the internal cache, created when missing.
     */
    public static File getDirInCacheDir(Context context, String name) {
        final File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The folder name under the external cache when storage is mounted, else under the internal
     * cache. It is not created.
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can still return null while storage is mounted, which the next
            // check covers.
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, name);
    }
}
