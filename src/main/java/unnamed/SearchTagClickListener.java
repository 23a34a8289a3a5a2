package unnamed;

import android.net.Uri;
import android.view.View;

import com.fenvoro.app.SearchTagView;

/**
 * A tap on a search tag runs the current search again with the tag's engine and marks the tag
 * active. The engines the tags know (those SearchTagItem has icons for) have their search page
 * below; any other tag searches with the browser's default engine.
 */
public class SearchTagClickListener implements View.OnClickListener {
    private static final String[][] SEARCH_PAGES = {
        {"amazon", "https://www.amazon.com/s?k="},
        {"ask", "https://www.ask.com/web?q="},
        {"bing", "https://www.bing.com/search?q="},
        {"duam", "https://search.daum.net/search?q="},
        {"ebay", "https://www.ebay.com/sch/i.html?_nkw="},
        {"google", "https://www.google.com/search?q="},
        {"naver", "https://search.naver.com/search.naver?query="},
        {"wikipedia", "https://en.wikipedia.org/w/index.php?search="},
        {"yahoo", "https://search.yahoo.com/search?p="},
        {"yandex", "https://yandex.com/search/?text="},
    };

    private final SearchTagView view;
    private final SearchTag tag;

    public SearchTagClickListener(SearchTagView view, SearchTag tag) {
        this.view = view;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        view.setActivaTag(tag.id);
        String keyword = SearchTagView.getSearchKeyword(view);
        BrowserControlListener listener = SearchTagView.getBrowserControlListener(view);
        if (listener == null || keyword == null || keyword.length() == 0) {
            return;
        }
        for (int i = 0; i < SEARCH_PAGES.length; i++) {
            if (SEARCH_PAGES[i][0].equalsIgnoreCase(tag.id)) {
                listener.loadUrl(SEARCH_PAGES[i][1] + Uri.encode(keyword));
                return;
            }
        }
        listener.loadUrl(keyword);
    }
}
