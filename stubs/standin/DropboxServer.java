package standin;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the Dropbox API v2 servers (they can't be had here): an HttpRequestor for
 * DbxRequestConfig that keeps the files under a folder on this machine. It serves files/upload,
 * files/download, files/list_folder and files/delete_v2, and accepts only tokens that
 * DropboxSignIn issued.
 */
public class DropboxServer extends HttpRequestor {

    static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());

    private final File root;

    public DropboxServer(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("GET is not served: " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("PUT is not served: " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                Map<String, String> h = new HashMap<>();
                for (Header header : headers) {
                    h.put(header.getKey(), header.getValue());
                }
                try {
                    return handle(url.substring(url.indexOf("/2/") + 3), h, body.toByteArray());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    private Response handle(String route, Map<String, String> headers, byte[] body) throws IOException, JSONException {
        String auth = headers.get("Authorization");
        if (auth == null || !TOKENS.contains(auth.substring(auth.indexOf(' ') + 1))) {
            return json(401, error("invalid_access_token", null));
        }
        String arg = headers.get("Dropbox-API-Arg");
        JSONObject args = new JSONObject(arg != null ? arg : new String(body, StandardCharsets.UTF_8));
        // Both "" and "/" resolve to the root here, while Dropbox rejects "/" and takes the empty
        // string for the root.
        File file = resolve(args.getString("path"));
        switch (route) {
            case "files/upload":
                file.getParentFile().mkdirs();
                // The file is always overwritten and the mode argument is ignored, whereas
                // Dropbox's default add mode reports a conflict rather than replace an existing
                // file.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(body);
                }
                return json(200, metadata(file));
            case "files/download":
                if (!file.isFile()) {
                    return json(409, error("path", "not_found"));
                }
                Map<String, List<String>> result = new HashMap<>();
                result.put("Dropbox-API-Result", Collections.singletonList(metadata(file).toString()));
                return new Response(200, new FileInputStream(file), result);
            case "files/list_folder":
                // A path that names a file also gives not_found, where Dropbox answers not_folder.
                // The recursive and limit arguments are ignored, and every entry comes in one
                // page.
                File[] files = file.listFiles();
                if (files == null) {
                    return json(409, error("path", "not_found"));
                }
                JSONArray entries = new JSONArray();
                for (File entry : files) {
                    entries.put(metadata(entry));
                }
                return json(200, new JSONObject().put("entries", entries).put("cursor", "0").put("has_more", false));
            case "files/delete_v2":
                JSONObject deleted = metadata(file);
                if (!file.exists() || !delete(file)) {
                    return json(409, error("path_lookup", "not_found"));
                }
                return json(200, new JSONObject().put("metadata", deleted));
            default:
                return json(400, new JSONObject().put("error_summary", "Unknown API function: " + route));
        }
    }

    /**
     * Dropbox paths ignore case: each part matches an existing name in any case, else is kept as given.
     */
    private File resolve(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File next = new File(file, part);
            String[] names = file.list();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equalsIgnoreCase(part)) next = new File(file, names[i]);
            }
            file = next;
        }
        return file;
    }

    private JSONObject metadata(File file) throws JSONException {
        String display = file.getAbsolutePath().substring(root.getAbsolutePath().length());
        JSONObject o = new JSONObject()
                .put(".tag", file.isDirectory() ? "folder" : "file")
                .put("name", file.getName())
                .put("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()))
                .put("path_lower", display.toLowerCase(Locale.ROOT))
                .put("path_display", display);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // client_modified is the local file time, not the value the uploader sent.
            String modified = format.format(new Date(file.lastModified()));
            o.put("client_modified", modified).put("server_modified", modified)
                    .put("rev", String.format(Locale.ROOT, "%012x", file.lastModified()))
                    .put("size", file.length());
        }
        return o;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        return file.delete();
    }

    private static JSONObject error(String tag, String reason) throws JSONException {
        JSONObject error = new JSONObject().put(".tag", tag);
        if (reason != null) {
            error.put(tag, new JSONObject().put(".tag", reason));
        }
        return new JSONObject().put("error_summary", tag + "/" + (reason != null ? reason + "/" : "")).put("error", error);
    }

    private static Response json(int status, JSONObject body) {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", new ArrayList<>(Collections.singletonList("application/json")));
        return new Response(status, new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8)), headers);
    }
}
