/*
 * Implements a find-in-page bar with a text field, previous, next and close buttons, and a match
 * counter. Searches go to the attached PuffinView through nativeSetSearchText. The first search
 * after show() passes false as the third argument and later ones pass true, tracked by
 * firstSearch. setPuffinView must be called before any search, because performSearch uses
 * puffinView without a null check and hide() clears it. setMatchCount and setSelection each store
 * one number and redraw the "current / total" label with both.
 */
package com.fenvoro.app;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.puffin.R;

import unnamed.FindInPageEditorActionListener;
import unnamed.FindInPageCloseListener;
import unnamed.FindInPageNextListener;
import unnamed.FindInPagePreviousListener;
import unnamed.FindInPageShowKeyboardTask;
import unnamed.FindInPageTextWatcher;

public class FindInPageView extends LinearLayout {
    public PuffinView puffinView;
    public EditText searchField;

    LinearLayout container;
    ImageView previousButton;
    ImageView closeButton;
    ImageView nextButton;
    ImageView clearButton;
    TextView countLabel;

    /**
     * True from show() until the first search, and decides the third argument passed to
     * nativeSetSearchText.
     */
    public boolean firstSearch = true;
    int matchCount = 0;
    int currentMatch = 0;

    /**
     * The Handler is bound to the thread that constructs the view and is used to delay showing the
     * keyboard.
     */
    private Handler handler = new Handler();

    /**
     * The listeners are created in field initializers, which run before the constructor body
     * attaches them to the buttons.
     */
    private OnClickListener previousListener = new FindInPagePreviousListener(this);

    private OnClickListener nextListener = new FindInPageNextListener(this);

    private OnClickListener closeListener = new FindInPageCloseListener(this);

    // Accessors used by the helper classes in the unnamed package.
    public static void callSearchForward(FindInPageView view) {
        view.searchForward();
    }

    public static void callSearchBackward(FindInPageView view) {
        view.searchBackward();
    }

    public FindInPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view itself, so the children are looked up by id on
        // this.
        LayoutInflater.from(context).inflate(R.layout.find_in_page_view, this);
        container = (LinearLayout) findViewById(R.id.container);
        previousButton = (ImageView) findViewById(R.id.previous_button);
        closeButton = (ImageView) findViewById(R.id.close_button);
        nextButton = (ImageView) findViewById(R.id.next_button);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        searchField = (EditText) findViewById(R.id.search_field);
        countLabel = (TextView) findViewById(R.id.count);

        previousButton.setOnClickListener(previousListener);
        closeButton.setOnClickListener(closeListener);
        nextButton.setOnClickListener(nextListener);
        searchField.setOnEditorActionListener(new FindInPageEditorActionListener(this));
        searchField.addTextChangedListener(new FindInPageTextWatcher(this));
    }

    private void performSearch(boolean forward) {
        // !firstSearch is false only for the first search after show(). The flag is cleared right
        // after, so every later call passes true.
        puffinView.nativeSetSearchText(searchField.getText().toString(), forward, !firstSearch);
        firstSearch = false;

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden after every search, forward or backward.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    private void searchBackward() {
        performSearch(false);
    }

    private void searchForward() {
        performSearch(true);
    }

    public void setPuffinView(PuffinView puffinView) {
        this.puffinView = puffinView;
    }

    public void show() {
        // show() clears the old query, hides the counter until a count or selection arrives, and
        // resets firstSearch.
        searchField.setText("");
        countLabel.setVisibility(View.GONE);

        firstSearch = true;

        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slideup_show));

        searchField.requestFocus();
        // The keyboard task is posted 200 ms later instead of running at once, after requestFocus
        // has been called.
        handler.postDelayed(new FindInPageShowKeyboardTask(this), 200);
    }

    public void hide() {
        // The visibility check makes repeated hide() calls do nothing: the animation is not
        // replayed and the PuffinView is not refocused twice.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slideup_hide));

            if (puffinView != null) {
                puffinView.focusAndAssist();
                // Detaching here means setPuffinView must be called again before the next search.
                puffinView = null;
            }
        }
    }

    public void setColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
        // With currentMatch 0 and a count of 7 the label reads "0 / 7"; a later setSelection(3)
        // changes it to "3 / 7".
        countLabel.setText(currentMatch + " / " + this.matchCount);

        if (countLabel.getVisibility() != View.VISIBLE) {
            countLabel.setVisibility(View.VISIBLE);
        }
    }

    public void setSelection(int currentMatch) {
        this.currentMatch = currentMatch;
        countLabel.setText(this.currentMatch + " / " + matchCount);

        if (countLabel.getVisibility() != View.VISIBLE) {
            countLabel.setVisibility(View.VISIBLE);
        }
    }
}
