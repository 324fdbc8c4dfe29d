/*
 * Reads a whole raw resource into a String: the stream is copied in 8 KB chunks into memory, then
 * decoded as UTF-8.
 */
package util;

import android.content.Context;

import androidx.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The raw resource's text, read as UTF-8.
     */
    public static String readRaw(Context context, @RawRes int id) {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read may fill less than the buffer and returns -1 only at the end, so only n bytes
            // are written each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The checked IOException becomes an unchecked one that names the id;
            // try-with-resources has already closed the stream.
            throw new IllegalStateException("Cannot read raw resource " + id, e);
        }
    }
}
