/*
 * URL entry field with a suggestion dropdown. Enter or D-pad center key-ups, the IME Go action and
 * performCompletion all call submitUrl, which forwards the text to the UrlEditListener. The back
 * key reports onEditCancelled before the IME sees it. For these reasons the listener must be set
 * before any input arrives. Suggestions from SuggestionProvider arrive in onSuggestion and are
 * kept only while setSuggestionAdapter has installed an adapter that clearSuggestionAdapter has
 * not yet released.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.fenvoro.puffin.LemonActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.DelayedSubmitTask;
import unnamed.InitSuggestionsTask;
import unnamed.RefreshTask;
import unnamed.Suggestion;
import unnamed.SuggestionAdapter;
import unnamed.SuggestionClickListener;
import unnamed.SuggestionConsumer;
import unnamed.SuggestionProvider;
import unnamed.SuggestionSelectListener;
import unnamed.UrlEditListener;
import unnamed.UrlTextSink;
import unnamed.UrlTextWatcher;

public class UrlAutoCompleteTextView extends AutoCompleteTextView implements UrlTextSink, SuggestionConsumer {
    private static final String LOG_TAG = LemonActivity.class.getSimpleName();

    private SuggestionAdapter suggestionAdapter;
    private UrlEditListener urlEditListener;
    private boolean completionsHidden = false;

    private SuggestionProvider suggestionProvider = null;

    private ScheduledExecutorService scheduler;

    // Accessors used by the helper classes in the unnamed package.
    public static SuggestionProvider getSuggestionProvider(UrlAutoCompleteTextView view) {
        return view.suggestionProvider;
    }

    public static SuggestionAdapter getSuggestionAdapter(UrlAutoCompleteTextView view) {
        return view.suggestionAdapter;
    }

    public static void callSubmitUrl(UrlAutoCompleteTextView view, String url) {
        view.submitUrl(url);
    }

    public static void callSubmitUrlDelayed(UrlAutoCompleteTextView view, String url) {
        view.submitUrlDelayed(url);
    }

    public static void callScheduleRefresh(UrlAutoCompleteTextView view) {
        view.scheduleRefresh();
    }

    public UrlAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        suggestionProvider = new SuggestionProvider(context, this);
        
        new InitSuggestionsTask(this).execute();
        
        setOnItemClickListener(new SuggestionClickListener(this));
        setOnItemSelectedListener(new SuggestionSelectListener(this));
        addTextChangedListener(new UrlTextWatcher(this));
    }

    private void submitUrl(String url) {
    	urlEditListener.onUrlEntered(url);
    }

    private void scheduleRefresh() {
        // RefreshTask runs on a single background thread, first five minutes after this call and
        // then every five minutes. It stops when stopRefreshTimer shuts the executor down, which
        // needs this method to have run first.
        scheduler = Executors.newSingleThreadScheduledExecutor();

        scheduler.scheduleAtFixedRate(new RefreshTask(this), 5, 5, TimeUnit.MINUTES);
    }

    public void stopRefreshTimer() {
        scheduler.shutdown();
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    // The back key cancels URL editing before the IME gets to handle it.
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Returning true consumes the back key so the IME does not also handle it. All other keys
        // return false without reaching the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            urlEditListener.onEditCancelled();
            return true;
        }
        return false;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // getListSelection is negative when no suggestion is highlighted, and then the typed
            // text is sent. Otherwise the highlighted row's URL is sent, e.g. selection 2 submits
            // suggestionAdapter.getUrl(2).
            int selectedItem = getListSelection();
            String url = selectedItem < 0 ? getText().toString() : suggestionAdapter.getUrl(selectedItem);
            submitUrl(url);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void performCompletion() {
        String url = getText().toString();
        submitUrl(url);
    }

    @Override
    public void onEditorAction(int actionId) {
        // Only IME_ACTION_GO submits. Other actions are dropped and are not passed to the
        // superclass.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String url = getText().toString();
            submitUrl(url);
        }
    }

    private void submitUrlDelayed(final String url) {
        // The task runs on the UI thread 350 ms later through View.postDelayed.
        postDelayed(new DelayedSubmitTask(this, url), 350);
    }

    public void setSuggestionAdapter() {
        suggestionAdapter = new SuggestionAdapter(getContext());
        setAdapter(suggestionAdapter);
        suggestionAdapter.setListener(this);
    }

    public void clearSuggestionAdapter() {
        // A second call does nothing because the field is nulled after release. From then on
        // onSuggestion drops incoming suggestions.
        if (suggestionAdapter != null) {
            suggestionAdapter.release();
            suggestionAdapter = null;
        }
    }

    public void setOnUrlEditListener(UrlEditListener urlEditListener) {
        this.urlEditListener = urlEditListener;
    }

	@Override
	public void setUrlText(String text) {
        setText(text);
        // The caret goes to the end of the new text, e.g. offset 3 after "abc".
        setSelection(text.length());
	}

	@Override
	public void onSuggestion(Suggestion s) {
        if (suggestionAdapter != null) {
            suggestionAdapter.addSuggestion(s);
        }
	}
}
