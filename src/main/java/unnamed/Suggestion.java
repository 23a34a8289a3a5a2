package unnamed;

/**
 * One URL suggestion: a page from the history or the bookmarks.
 */
public class Suggestion {
    public final String url;
    public final String title;

    public Suggestion(String url, String title) {
        this.url = url;
        this.title = title;
    }

    /** What an auto-complete field puts in when the suggestion is chosen. */
    @Override
    public String toString() {
        return url;
    }
}
