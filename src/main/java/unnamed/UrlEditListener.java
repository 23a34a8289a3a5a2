package unnamed;

/**
 * Told how the user ends editing the URL: with a URL to open, or by cancelling.
 */
public interface UrlEditListener {
    void onUrlEntered(String url);

    void onEditCancelled();
}
