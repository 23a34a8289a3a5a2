package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenvoro.app.FavGridView;
import com.fenvoro.puffin.BookmarksController;
import com.fenvoro.puffin.BookmarksDatabaseHelper;
import com.fenvoro.puffin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * URL suggestions shown in a list, one url_suggestion row each. The URL editor fills it with
 * addSuggestion and shows the ones containing the typed text (its filter); the add-favorite
 * dialog fills it with updateQuery from the history and bookmarks. A long press on a row puts its
 * URL into the listener's field for editing.
 */
public class SuggestionAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();
    private ArrayList<Suggestion> shown = new ArrayList<Suggestion>();
    private CharSequence constraint = "";
    private UrlTextSink listener;
    private Filter filter;

    public SuggestionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /** An adapter for the add-favorite dialog of grid; its caller starts it with no suggestions. */
    public SuggestionAdapter(FavGridView grid, List<Suggestion> initial) {
        this.inflater = FavGridView.getInflater(grid);
    }

    /**
     * Replaces the suggestions with the history and bookmark entries (no folders) whose title
     * contains title and whose URL contains url; an empty argument does not narrow.
     */
    public static void updateQuery(SuggestionAdapter adapter, String title, String url) {
        ArrayList<Suggestion> found = new ArrayList<Suggestion>();
        Cursor cursor = BookmarksController.queryFavoriteCandidate(title, url);
        try {
            while (cursor.moveToNext()) {
                String entryUrl = cursor.getString(BookmarksDatabaseHelper.COLUMN_URL_INDEX);
                if (entryUrl != null && !contains(found, entryUrl)) {
                    found.add(new Suggestion(entryUrl, cursor.getString(BookmarksDatabaseHelper.COLUMN_TITLE_INDEX)));
                }
            }
        } finally {
            cursor.close();
        }
        synchronized (adapter) {
            adapter.suggestions.clear();
            adapter.suggestions.addAll(found);
        }
        adapter.shown = new ArrayList<Suggestion>(found);
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(List<Suggestion> list, String url) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).url.equalsIgnoreCase(url)) {
                return true;
            }
        }
        return false;
    }

    /** Adds a suggestion unless one with the same URL is there; it shows if it matches the text. */
    public synchronized void addSuggestion(Suggestion s) {
        if (s == null || s.url == null || contains(suggestions, s.url)) {
            return;
        }
        suggestions.add(s);
        if (matches(s, constraint)) {
            shown.add(s);
            notifyDataSetChanged();
        }
    }

    public String getUrl(int position) {
        return shown.get(position).url;
    }

    public void setListener(UrlTextSink listener) {
        this.listener = listener;
    }

    /** Drops every suggestion and the listener; the adapter shows nothing afterwards. */
    public synchronized void release() {
        suggestions.clear();
        shown = new ArrayList<Suggestion>();
        listener = null;
        notifyDataSetInvalidated();
    }

    private static boolean matches(Suggestion s, CharSequence constraint) {
        if (constraint == null || constraint.length() == 0) {
            return true;
        }
        String text = constraint.toString().toLowerCase();
        return s.url.toLowerCase().contains(text)
                || (s.title != null && s.title.toLowerCase().contains(text));
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.url_suggestion, parent, false);
        }
        final Suggestion s = shown.get(position);
        if (view instanceof TextView) {
            ((TextView) view).setText(s.url);
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) {
                    return false;
                }
                listener.setUrlText(s.url);
                return true;
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    ArrayList<Suggestion> result = new ArrayList<Suggestion>();
                    ArrayList<Suggestion> all;
                    synchronized (SuggestionAdapter.this) {
                        all = new ArrayList<Suggestion>(suggestions);
                    }
                    for (int i = 0; i < all.size(); i++) {
                        if (matches(all.get(i), text)) {
                            result.add(all.get(i));
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    constraint = text != null ? text : "";
                    shown = (ArrayList<Suggestion>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((Suggestion) resultValue).url;
                }
            };
        }
        return filter;
    }
}
