/*
 * A clickable, focusable frame that inflates a search layout, puts click handlers on its label and
 * on itself, and stores a browser control listener that a static accessor exposes. Its icon and
 * label are shown or removed together.
 */
package com.fenvoro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.puffin.R;

import unnamed.SearchTextClickListener;
import unnamed.SearchViewClickListener;
import unnamed.BrowserControlListener;

public class GoogleSearchView extends FrameLayout {
    /**
     * Stays null until setOnBrowserControlListener is called, so the accessor returns null before
     * then.
     */
    private BrowserControlListener browserControlListener;
    private TextView searchLabel;
    private ImageView searchIcon;

    // Accessor used by the click listeners
    public static BrowserControlListener getBrowserControlListener(GoogleSearchView view) {
        return view.browserControlListener;
    }

    public GoogleSearchView(Context context) {
        super(context);
        setClickable(true);
        setFocusable(true);
        // Inflating attaches the layout to this view and must come before the findViewById lookups
        // below, which would otherwise find nothing.
        LayoutInflater.from(context).inflate(R.layout.google_search_view, this);
        searchLabel = (TextView) findViewById(R.id.engine_name);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchLabel.setOnClickListener(new SearchTextClickListener(this));
        setOnClickListener(new SearchViewClickListener(this));
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControlListener = listener;
    }

    // Shows or hides the search icon and label
    public void setContentVisible(boolean visible) {
        if (visible) {
            searchIcon.setVisibility(View.VISIBLE);
            searchLabel.setVisibility(View.VISIBLE);
            return;
        }
        // GONE, unlike INVISIBLE, also frees the layout space the icon and label took.
        searchIcon.setVisibility(View.GONE);
        searchLabel.setVisibility(View.GONE);
    }
}
