package unnamed;

import org.json.JSONObject;

/**
 * One recommended article of the discover feed: its link, headline, source and picture.
 */
public class DiscoverItem {
    public String url;
    public String title;
    public String source;
    public String imageUrl;

    /**
     * Reads a feed document ("url", "content", "source_name", "thumbnail" {"url"}). Returns false
     * when the document has no link, so it is not shown.
     */
    public boolean parse(JSONObject document) {
        url = document.optString("url", "");
        title = document.optString("content", "");
        source = document.optString("source_name", "");
        JSONObject thumbnail = document.optJSONObject("thumbnail");
        imageUrl = thumbnail != null ? thumbnail.optString("url", null) : null;
        return url.length() > 0;
    }
}
