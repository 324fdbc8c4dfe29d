/*
 * Opens HttpURLConnection requests with fixed timeouts, rejects any reply outside 2xx, and reads
 * the whole body as UTF-8 text. Downloader calls open directly so it can stream large bodies.
 * request buffers the body in memory and wraps it in a Response that parses JSON when asked.
 */
package network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests whose replies are read as text.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * In milliseconds, applied separately to connecting and to each wait for data.
     */
    private static final int TIMEOUT = 15000;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * An open connection with a successful reply; any other status is an IOException.
     */
    static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // getResponseCode sends the request and waits for the reply headers, so connection
        // failures surface here as an IOException.
        int code = connection.getResponseCode();
        // Example: 204 passes, while 304 and 404 both throw.
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    public Response request(String url, String method) throws IOException {
        HttpURLConnection connection = open(url, method);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded only after the whole stream has been read, so a multi-byte
            // character split across two reads is still decoded correctly.
            return new Response(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public static class Response {
        private final String body;

        Response(String body) {
            this.body = body;
        }

        public JSONObject getJsonObject() throws JSONException {
            // Parses the body again on every call; a body that is not a JSON object throws
            // JSONException.
            return new JSONObject(body);
        }
    }
}
