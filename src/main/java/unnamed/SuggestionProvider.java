package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.BookmarksDatabaseHelper;

import java.util.ArrayList;

/**
 * Finds URL suggestions for typed text among the pages of the history and the bookmarks. load
 * reads them from the database (worker thread; it is run again from time to time); query hands
 * the matching ones, most recent first, to the consumer.
 */
public class SuggestionProvider {
    private static final int MAX_RESULTS = 10;

    private final SuggestionConsumer consumer;
    private ArrayList<Suggestion> entries = new ArrayList<Suggestion>();

    public SuggestionProvider(Context context, SuggestionConsumer consumer) {
        this.consumer = consumer;
    }

    /** Reads the entries again. Blocks on the database; not for the main thread. */
    public void load() {
        ArrayList<Suggestion> loaded = new ArrayList<Suggestion>();
        Cursor cursor = null;
        try {
            cursor = BookmarksController.querySuggestion(null, null);
            while (cursor.moveToNext()) {
                String url = cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX);
                if (cursor.getInt(BookmarksDatabaseHelper.COLUMN_IS_FOLDER_INDEX) == 0 && url != null && url.length() > 0) {
                    loaded.add(new Suggestion(url, cursor.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX)));
                }
            }
        } catch (RuntimeException e) {
            Log.e("lemon_java", "suggestions not loaded: " + e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        synchronized (this) {
            entries = loaded;
        }
    }

    /** Hands the entries whose URL or title contains text to the consumer, up to ten. */
    public void query(String text) {
        if (text == null || text.trim().length() == 0) {
            return;
        }
        String needle = text.trim().toLowerCase();
        ArrayList<Suggestion> all;
        synchronized (this) {
            all = entries;
        }
        int found = 0;
        for (int i = 0; i < all.size() && found < MAX_RESULTS; i++) {
            Suggestion s = all.get(i);
            if (s.url.toLowerCase().contains(needle) || (s.title != null && s.title.toLowerCase().contains(needle))) {
                consumer.onSuggestion(s);
                found++;
            }
        }
    }
}
