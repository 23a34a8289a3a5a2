package unnamed;

/**
 * A field whose text a suggestion list may replace with a suggestion's URL.
 */
public interface UrlTextSink {
    void setUrlText(String text);
}
