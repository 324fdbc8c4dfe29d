/*
 * Builds a download URL from a file's metadata JSON by appending the first download token as query
 * parameters.
 */
package parser;

import org.json.JSONObject;

/**
 * Turns the metadata a storage server gives for a file into the file's download URL.
 */
public class VideoUrlParser {

    private final JSONObject json;

    public VideoUrlParser(JSONObject json) {
        this.json = json;
    }

    /**
     * The metadata URL asking for the content with the file's download token; null without a token.
     */
    public String parse(String url) {
        // Only the first entry of a comma-separated token list is used. A missing key gives "",
        // which leads to null.
        String token = json.optString("downloadTokens").split(",")[0];
        if (token.isEmpty()) {
            return null;
        }
        // Example: "files/a.mp4" with token abc gives "files/a.mp4?alt=media&token=abc". A URL
        // that already has a query gets "&" instead of "?".
        return url + (url.contains("?") ? "&" : "?") + "alt=media&token=" + token;
    }
}
