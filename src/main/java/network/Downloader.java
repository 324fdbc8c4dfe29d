/*
 * Streams the body of an HTTP GET into a file in the given directory and calls the listener after
 * every chunk. The outcome comes back as a Result that holds either the file path or the error.
 * Any failure removes the partial file.
 */
package network;

import listener.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Fetches a URL into a file by HTTP GET, reporting progress as it goes.
 */
public class Downloader {

    /**
     * Writes into a part file first, so an interrupted download leaves no file under fileName.
     */
    public Result download(String url, File dir, String fileName, ProgressListener listener) {
        final File target = new File(dir, fileName);
        final File part = new File(dir, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            connection = HttpClient.open(url, "GET");
            // This is -1 when the server sends no length, so a listener can receive an unknown
            // total.
            final long total = connection.getContentLengthLong();
            long loaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // Each read fills at most 8 KB, so progress is reported once for each read that
                // returns data.
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    loaded += count;
                    if (listener != null) {
                        listener.onProgress(loaded, total);
                    }
                }
            }
            // A failed rename is turned into an IOException, so it goes through the same cleanup
            // as other errors.
            if (!part.renameTo(target)) {
                throw new IOException("Cannot write " + target);
            }
            return new Result(null, target.getAbsolutePath());
        } catch (Throwable e) {
            part.delete();
            return new Result(e, null);
        } finally {
            if (connection != null) {
                // When open itself fails, it has already disconnected, and connection is still
                // null here.
                connection.disconnect();
            }
        }
    }

    /**
     * Either error or filePath is set, never both: success gives only the path and failure gives
     * only the error.
     */
    public static class Result {
        private final Throwable error;
        private final String filePath;

        Result(Throwable error, String filePath) {
            this.error = error;
            this.filePath = filePath;
        }

        public Throwable getError() {
            return error;
        }

        public String getFilePath() {
            return filePath;
        }
    }
}
