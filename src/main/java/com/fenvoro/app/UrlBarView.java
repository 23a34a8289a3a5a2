/*
 * Browser URL bar that switches between a default row showing the current URL and an edit row
 * holding a UrlAutoCompleteTextView. showEditor and hideEditor swap the two rows' visibility,
 * attach or release the editor's suggestion adapter, and tell the BrowserControlListener that
 * editing started or ended. onUrlSubmitted hides the editor, shows the URL and, when it is
 * non-empty, asks that listener to load it. Tab events from UrlBarListener refresh the URL and the
 * tab counter from the AppHolder singleton. setOnBrowserControlListener must be called before
 * editing begins.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import java.util.ArrayList;

import unnamed.AppHolder;
import unnamed.BookmarkClickListener;
import unnamed.BrowserControlListener;
import unnamed.ClearButtonListener;
import unnamed.GoClickListener;
import unnamed.SearchClickListener;
import unnamed.ShowKeyboardTask;
import unnamed.Tab;
import unnamed.UrlBarEditListener;
import unnamed.UrlBarListener;
import unnamed.UrlContainerClickListener;
import unnamed.UrlFocusListener;
import unnamed.UrlTextClickListener;

public class UrlBarView extends FrameLayout implements UrlBarListener {
    private TextView urlText, tabCountText;
    public ImageView clearButton;
    private ImageView goButton, searchButton, bookmarkButton;
    private RelativeLayout barLayout, urlContainer;
    private LinearLayout defaultContainer, editContainer;
    private UrlAutoCompleteTextView urlEditor;
    private BrowserControlListener browserControlListener;
    private Handler handler = new Handler();

    /**
     * The list is static, so every UrlBarView shares it. Each submitted string is appended,
     * including an empty one, and nothing removes entries.
     */
    private static ArrayList searchKeywords = new ArrayList();

    public UrlBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.url_bar, this);

        barLayout = (RelativeLayout) findViewById(R.id.bar_layout);
        defaultContainer = (LinearLayout) findViewById(R.id.url_bar_default_root);
        editContainer = (LinearLayout) findViewById(R.id.url_bar_url_editor_root);
        urlText = (TextView) findViewById(R.id.url_bar_url);
        // When isScootle holds, the URL text is disabled. When isPuffinAcademy holds, no click
        // listener is attached to it.
        if (LemonUtilities.isScootle()) {
            urlText.setEnabled(false);
        }
        clearButton = (ImageView) findViewById(R.id.url_bar_clear);
        bookmarkButton = (ImageView) findViewById(R.id.url_bar_bookmark);
        searchButton = (ImageView) findViewById(R.id.url_bar_search);
        tabCountText = (TextView) findViewById(R.id.url_bar_tab_count_text);
        urlContainer = (RelativeLayout) findViewById(R.id.url_bar_url_default_root);
        goButton = (ImageView) findViewById(R.id.url_bar_go);
        urlEditor = (UrlAutoCompleteTextView) findViewById(R.id.url_bar_url_editor);
        urlEditor.setOnUrlEditListener(new UrlBarEditListener(this));

        if (!LemonUtilities.isPuffinAcademy()) {
            urlText.setOnClickListener(new UrlTextClickListener(this));
        }

        urlEditor.setOnFocusChangeListener(new UrlFocusListener(this));

        urlContainer.setOnClickListener(new UrlContainerClickListener(this));

        clearButton.setOnClickListener(new ClearButtonListener(this));

        bookmarkButton.setOnClickListener(new BookmarkClickListener(this));

        goButton.setOnClickListener(new GoClickListener(this));

        searchButton.setOnClickListener(new SearchClickListener(this));
    }

    public void stopSuggestions () {
        urlEditor.stopRefreshTimer();
    }

    public void showEditor() {
        editContainer.setVisibility(View.VISIBLE);
        defaultContainer.setVisibility(View.GONE);

        // When the bar shows the default placeholder, the editor starts empty with the placeholder
        // as its hint. Any real URL is copied into the editor.
        if (!urlText.getText().toString().equals(getContext().getString(R.string.main_view_default_url))) {
            urlEditor.setText(urlText.getText());
        } else {
            urlEditor.setHint(urlText.getText());
            urlEditor.setText("");
        }

        urlEditor.requestFocus();
        urlEditor.setSuggestionAdapter();
        // Selecting all after focus and adapter setup means the first keystroke replaces the whole
        // URL.
        urlEditor.selectAll();

        // The keyboard is requested through ShowKeyboardTask 200 ms later on this view's handler
        // rather than at once.
        handler.postDelayed(new ShowKeyboardTask(this), 200);
        browserControlListener.onUrlEditStarted();
    }

    public boolean isEditorVisible() {
        return editContainer.getVisibility() == View.VISIBLE;
    }

    public void onUrlSubmitted(String url) {
        // The URL is recorded before the empty check. An empty submit therefore still adds an
        // entry, hides the editor and shows the placeholder, but loads nothing.
        searchKeywords.add(url);
        hideEditor();
        setUrl(url);

        if (url.length() > 0) {
            browserControlListener.loadUrl(url);
        }
    }

    public static String getSearchKeywordsForAd() {
        String keywordsString = "";
        // Spaces inside an entry become '|' and entries are joined by single spaces, e.g. ["cheap
        // flights", "news"] gives "cheap|flights news". An empty list gives an empty string.
        for (int i = 0; i < searchKeywords.size(); ++i) {
            keywordsString += ((String)searchKeywords.get(i)).replace(" ", "|");
            if (i != searchKeywords.size()-1) {
                keywordsString += " ";
            }
        }
        return keywordsString;
    }

    public void hideEditor() {
        // The visibility check keeps onUrlEditEnded from firing again when the editor is already
        // hidden.
        if (isEditorVisible()) {
            browserControlListener.onUrlEditEnded();
            editContainer.setVisibility(View.GONE);
            urlEditor.clearSuggestionAdapter();
            defaultContainer.setVisibility(View.VISIBLE);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editContainer.getWindowToken(), 0);
        }
    }

    public void setUrl(String url) {
        // An empty URL, about:speeddial in any letter case, or anything starting with
        // about:startpage shows the placeholder and disables Go. When isPuffinAcademy holds, blank
        // text is shown instead of the placeholder. Null takes the else branch like a normal URL.
        if (url != null && (url.length() == 0 || url.equalsIgnoreCase("about:speeddial")
                || url.startsWith("about:startpage"))) {
            if (LemonUtilities.isPuffinAcademy()) {
                urlText.setText("");
            } else {
                urlText.setText(getContext().getString(R.string.main_view_default_url));
            }

            goButton.setEnabled(false);
        } else {
            urlText.setText(url);
            goButton.setEnabled(true);
        }

        Tab tab = AppHolder.getInstance().getCurrentTab();
        // The bookmark button is enabled only when there is a current tab and that tab reports
        // itself bookmarkable.
        bookmarkButton.setEnabled(tab != null && tab.isBookmarkable());
    }

    public void setLoadingState(boolean loading) {
    }

    // Tints the bar and the tab counter with a translucent version of the given color.
    public void setColor(int color) {
        // ANDing with 0x99FFFFFF keeps the RGB bits and caps the alpha bits at 0x99, e.g.
        // 0xFF3366CC becomes 0x993366CC.
        barLayout.setBackgroundColor(color & 0x99FFFFFF);
        tabCountText.setTextColor(color & 0x99FFFFFF);
    }

    public void setOnBrowserControlListener(BrowserControlListener languageChangeListener) {
        this.browserControlListener = languageChangeListener;
    }

	@Override
	public void onTabFaviconChanged(int tabIndex, Bitmap favicon) {
	}

	@Override
	public void onTabThumbnailChanged(int tabIndex, Bitmap favicon) {
	}

	@Override
	public void onTabClosed(int tabIndex) {
	}

	@Override
	public void onTabUpdated(int tabIndex) {
	    // Only an update to the current tab changes the URL text. The count is refreshed for any
	    // tab.
	    if (tabIndex == AppHolder.getInstance().getCurrentTabIndex()) {
            setUrl(AppHolder.getInstance().getCurrentUrl());
	    }
	    // Appending "" turns the count into a string, e.g. 3 becomes "3". TextView.setText with a
	    // bare int would treat it as a string resource id.
	    tabCountText.setText(AppHolder.getInstance().getTabCount() + "");
	}

	@Override
	public void onTabMoved(int srcIndex, int dstIndex) {
        tabCountText.setText(AppHolder.getInstance().getTabCount() + "");
	}

	@Override
	public void onTabCountChanged() {
        tabCountText.setText(AppHolder.getInstance().getTabCount() + "");
	}

	@Override
	public void onTabStateChanged(int i, int j) {
	}

	@Override
	public void onTabTitleChanged(int tabIndex, String result) {
	}
}
