package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

import java.util.ArrayList;

/**
 * Keeps the search tags, one per search term the native engine lists. The list is read again
 * each time the engine reports new search data.
 */
public class SearchTagManager implements SearchTagListener {
    private static SearchTagManager instance;

    private ArrayList<SearchTag> searchTags = new ArrayList<SearchTag>();

    public static synchronized SearchTagManager getInstance() {
        if (instance == null) {
            instance = new SearchTagManager();
        }
        return instance;
    }

    @Override
    public void onPivotDataChanged() {
        ArrayList<SearchTag> tags = new ArrayList<SearchTag>();
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            for (String term : client.getSearchTerms()) {
                tags.add(new SearchTag(term, term));
            }
        }
        searchTags = tags;
    }

    public ArrayList<SearchTag> getSearchTags() {
        return searchTags;
    }
}
