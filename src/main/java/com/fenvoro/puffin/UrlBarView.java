/*
 * A browser address bar that swaps between a read-only URL row and an editable URL field. It sends
 * button taps to a BrowserControlListener, or to the active tab taken from a TabManager. It takes
 * connection progress from the shared BrowserClient and tab events as a TabChangeListener, and
 * shows both on one progress bar. setTabManager and setOnBrowserControlListener must be called
 * before any tap or tab event, because the click handlers and tab callbacks use those fields
 * directly.
 */
package com.fenvoro.puffin;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.app.UrlAutoCompleteTextView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.ConnectionStateListener;
import unnamed.BrowserControlListener;
import unnamed.TabChangeListener;
import unnamed.UrlEditListener;

public class UrlBarView extends FrameLayout implements ConnectionStateListener, TabChangeListener {
    private LinearLayout verticalContainer;
    private LinearLayout editUrlBar;

    private TextView urlText;
    public ImageView menuButton;
    private ImageView backButton;
    private ImageView cancelButton;

    private TextView tabNumberText;
    private RelativeLayout tabButton;

    private ProgressBar progressBar;
    /**
     * Connection progress as a whole percent, written only by onConnectionProgress; the value 100
     * switches updateProgress from connection display to page-load display.
     */
    private int loadProgress = 0;
    private ImageView reloadButton;
    private UrlAutoCompleteTextView urlEdit;

    private TabManager tabManager;
    private BrowserControlListener browserControlListener;

    private Handler handler = new Handler();

    public UrlBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registering in the constructor lets connection progress reach the bar from the moment
        // the view exists.
        BrowserClient.getInstance().addConnectionStateListener(this);

        LayoutInflater.from(context).inflate(R.layout.url_bar, this);

        verticalContainer = (LinearLayout) findViewById(R.id.url_bar_vertical_container);
        editUrlBar = (LinearLayout) findViewById(R.id.edit_url_bar);
        urlText = (TextView) findViewById(R.id.url);
        // A disabled TextView does not deliver clicks, so in this mode tapping the URL does not
        // open the editor.
        if (LemonUtilities.isScootle()) {
            urlText.setEnabled(false);
        }
        menuButton = (ImageView) findViewById(R.id.menu);
        backButton = (ImageView) findViewById(R.id.urlbar_back);
        cancelButton = (ImageView) findViewById(R.id.edit_cancel);
        tabNumberText = (TextView) findViewById(R.id.urlbar_tab_number);
        tabButton = (RelativeLayout) findViewById(R.id.urlbar_tab);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_view);
        reloadButton = (ImageView) findViewById(R.id.reload);
        urlEdit = (UrlAutoCompleteTextView) findViewById(R.id.edit_url_edit);
        // The entered URL is written back into the field before submitting, because submitUrlEdit
        // reads its text from urlEdit.
        urlEdit.setOnUrlEditListener(new UrlEditListener() {

            @Override
            public void onUrlEntered(String url) {
                urlEdit.setUrlText(url);
                submitUrlEdit();
            }

            @Override
            public void onEditCancelled() {
                hideUrlEdit();
            }
        });

        // Without this listener the editor opens only through a direct call to showUrlEdit.
        if (!LemonUtilities.isPuffinAcademy()) {
            urlText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showUrlEdit();
                }
            });
        }
        urlEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        tabButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                browserControlListener.openTabSwitcher();
            }
        });
        menuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                browserControlListener.openRightMenu();
            }
        });
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no active tab, tapping back does nothing.
                if (tabManager.getActiveView() != null) {
                    tabManager.getActiveView().goBack();
                }
            }
        });
        reloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tabManager.getActiveView() != null) {
                    tabManager.getActiveView().reloadPage();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideUrlEdit();
            }
        });
    }

    /**
     * Both branches reset the drawable, so the bar never keeps the wrong style. For example,
     * connection progress 0.4 gives loadProgress 40, and the bar shows 40 with the connection
     * drawable. Once loadProgress is 100, an active tab at 60 shows a visible bar at 60, while 100
     * or a negative value hides it.
     */
    public void updateProgress() {
        if (loadProgress == 100) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_loading));
            ComboPuffinView view = tabManager.getActiveView();
            if (view != null) {
                int progress = view.getProgress();
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else if (progress >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                progressBar.setProgress(progress);
            }
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_connection));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(loadProgress);
        }
    }

    public void showUrlEdit() {
        editUrlBar.setVisibility(View.VISIBLE);
        verticalContainer.setVisibility(View.GONE);
        // Editing starts from the displayed URL, and selectAll lets the first keystroke replace
        // it.
        urlEdit.setText(urlText.getText());
        urlEdit.requestFocus();
        urlEdit.setSuggestionAdapter();
        urlEdit.selectAll();
        // Showing the keyboard is delayed 200 ms so that it comes after the focus request and the
        // layout swap above.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(urlEdit, 0);
            }
        }, 200);
        // Opening the editor also closes any open menu through the listener.
        browserControlListener.closeMenu();
    }

    /**
     * showUrlEdit and hideUrlEdit always set editUrlBar and verticalContainer to opposite
     * visibility, so this also tells which row is shown.
     */
    public boolean isUrlEditVisible() {
        return editUrlBar.getVisibility() == View.VISIBLE;
    }

    public void submitUrlEdit() {
        // hideUrlEdit does not clear urlEdit, so the text read afterwards is still the entered
        // URL. setUrl shows it at once, before the listener loads it.
        hideUrlEdit();
        setUrl(urlEdit.getText().toString());
        browserControlListener.loadUrl(urlEdit.getText().toString());
    }

    public void hideUrlEdit() {
        editUrlBar.setVisibility(View.GONE);
        urlEdit.clearSuggestionAdapter();
        verticalContainer.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editUrlBar.getWindowToken(), 0);
    }

    public void setUrl(String url) {
        // The speed-dial page shows the default_url string instead and disables reload. The match
        // ignores case, so "ABOUT:SPEEDDIAL" counts too, and a null url falls to the else branch.
        if (url != null && url.equalsIgnoreCase("about:speeddial")) {
            urlText.setText(getContext().getString(R.string.default_url));
            reloadButton.setEnabled(false);
        } else {
            urlText.setText(url);
            reloadButton.setEnabled(true);
        }
        // This reads the TabManager.get() singleton, not the tabManager field. With no active view
        // the back button keeps its previous enabled state.
        ComboPuffinView view = TabManager.get().getActiveView();
        if (view != null) {
            backButton.setEnabled(view.canGoBack());
        }
    }

    public void setLoadingState(boolean loading) {
    }

    public void setColor(int color) {
        // The AND keeps the RGB bits and masks the alpha byte with 0x88. An opaque 0xFF2196F3
        // becomes 0x882196F3, so the row and tab count are translucent while the edit bar stays
        // opaque.
        verticalContainer.setBackgroundColor(color & 0x88ffffff);
        editUrlBar.setBackgroundColor(color);
        tabNumberText.setTextColor(color & 0x88ffffff);
    }

    public void setTabManager(TabManager tabManager) {
        this.tabManager = tabManager;
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControlListener = listener;
    }

    @Override
    public void onTabAdded(int index) {
        // The URL is refreshed only when the added tab is the active one; the tab count is
        // refreshed on every add.
        if (index == tabManager.getActivePosition()) {
            this.setUrl(tabManager.getUrl(index));
        }
        tabNumberText.setText(tabManager.getTabCount() + "");
    }

    @Override
    public void onTabLoadStarted(int index) {
    }

    @Override
    public void onTabUrlChanged(int index) {
        setUrl(tabManager.getUrl(index));
    }

    @Override
    public void onTabHidden(int index) {
    }

    @Override
    public void onTabShown(int index) {
    }

    @Override
    public void onTabClosed(int index, int count) {
        // The count comes from tabManager rather than the count parameter.
        tabNumberText.setText(tabManager.getTabCount() + "");
    }

    @Override
    public void onCurrentTabChanged(int index, int count) {
        // A tab switch reuses the URL refresh for the newly current index, which also updates the
        // back button.
        onTabUrlChanged(index);
    }

    @Override
    public void onConnectionProgress(float progress) {
        // progress is a fraction. The cast truncates, so 0.999 gives 99 and only 1.0 reaches 100
        // and switches to page-load display.
        this.loadProgress = (int) (progress * 100);
        updateProgress();
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onTabFaviconChanged(int index, Bitmap icon) {
    }

    @Override
    public void onTabTitleChanged(int index, String title) {
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReconnecting() {
    }
}
