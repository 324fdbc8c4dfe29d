package standin;

import android.net.Uri;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v3 servers (they can't be had here): an HttpTransport for
 * Drive.Builder that keeps each file as <id> (content) and <id>.json (metadata) in a folder on this
 * machine. It serves files.list, files.create (metadata only, or a resumable upload), files.update
 * (resumable upload), files.get (metadata or alt=media) and files.delete, and accepts only tokens
 * that GoogleSignInService issued.
 */
public class DriveServer extends HttpTransport {

    private final File root;

    public DriveServer(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public boolean supportsMethod(String method) {
        return true;
    }

    @Override
    protected LowLevelHttpRequest buildRequest(final String method, String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                try {
                    return handle(method, this);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    private MockLowLevelHttpResponse handle(String method, MockLowLevelHttpRequest request) throws IOException, JSONException {
        String auth = request.getFirstHeaderValue("Authorization");
        if (auth == null || !GoogleSignInService.TOKENS.containsValue(auth.substring(auth.indexOf(' ') + 1))) {
            return error(401, "Invalid Credentials");
        }
        Uri uri = Uri.parse(request.getUrl());
        String path = uri.getPath();
        String id = path.matches(".*/files/[^/]+") ? uri.getLastPathSegment() : null;
        String uploadId = uri.getQueryParameter("upload_id");
        if (uploadId != null) {
            // The content of a resumable upload; a chunk after the first is appended.
            String range = request.getFirstHeaderValue("Content-Range");
            try (FileOutputStream out = new FileOutputStream(new File(root, uploadId),
                    range != null && !range.startsWith("bytes 0-"))) {
                out.write(body(request));
            }
            return json(metadata(uploadId));
        }
        if (id != null && !new File(root, id + ".json").exists()) {
            return error(404, "File not found: " + id);
        }
        if ("resumable".equals(uri.getQueryParameter("uploadType"))) {
            // For an existing id the request body is ignored, whereas Drive's files.update applies
            // any metadata sent with the upload.
            String target = id != null ? id : create(request);
            return new MockLowLevelHttpResponse().addHeader("Location", request.getUrl() + "&upload_id=" + target);
        }
        switch (method) {
            case "GET":
                if (id == null) {
                    // The q, pageToken and fields parameters are ignored here: every stored file
                    // comes back in one page, whereas Drive filters by q and pages its results.
                    JSONArray files = new JSONArray();
                    for (File file : root.listFiles()) {
                        String name = file.getName();
                        if (name.endsWith(".json")) files.put(metadata(name.substring(0, name.length() - 5)));
                    }
                    return json(new JSONObject().put("kind", "drive#fileList").put("files", files));
                }
                if ("media".equals(uri.getQueryParameter("alt"))) {
                    return new MockLowLevelHttpResponse().setContent(Files.readAllBytes(new File(root, id).toPath()));
                }
                // All stored metadata is returned whatever fields asks for, while Drive gives only
                // kind, id, name and mimeType by default.
                return json(metadata(id));
            case "POST":
                return json(metadata(create(request)));
            case "DELETE":
                new File(root, id).delete();
                new File(root, id + ".json").delete();
                return new MockLowLevelHttpResponse().setStatusCode(204);
            // A metadata-only PATCH, which is files.update without an upload, ends here with 405,
            // while Drive serves it.
            default:
                return error(405, method + " is not served");
        }
    }

    /**
     * A new file from the request's metadata, in the root unless parents are given.
     */
    private String create(MockLowLevelHttpRequest request) throws IOException, JSONException {
        byte[] body = body(request);
        JSONObject metadata = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
        String id = UUID.randomUUID().toString().replace("-", "");
        String type = request.getFirstHeaderValue("X-Upload-Content-Type");
        metadata.put("kind", "drive#file").put("id", id)
                .put("mimeType", metadata.optString("mimeType", type != null ? type : "application/octet-stream"))
                .put("parents", metadata.optJSONArray("parents") != null ? metadata.getJSONArray("parents") : new JSONArray().put("root"));
        Files.write(new File(root, id + ".json").toPath(), metadata.toString().getBytes(StandardCharsets.UTF_8));
        new File(root, id).createNewFile();
        return id;
    }

    private JSONObject metadata(String id) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(root, id + ".json").toPath()), StandardCharsets.UTF_8));
    }

    private static byte[] body(MockLowLevelHttpRequest request) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (request.getStreamingContent() != null) request.getStreamingContent().writeTo(out);
        if (!"gzip".equals(request.getContentEncoding())) return out.toByteArray();
        InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) plain.write(buffer, 0, n);
        return plain.toByteArray();
    }

    private static MockLowLevelHttpResponse json(JSONObject body) {
        return new MockLowLevelHttpResponse().setContentType("application/json; charset=UTF-8").setContent(body.toString());
    }

    private static MockLowLevelHttpResponse error(int code, String message) throws JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", message);
        return json(new JSONObject().put("error", error)).setStatusCode(code);
    }
}
