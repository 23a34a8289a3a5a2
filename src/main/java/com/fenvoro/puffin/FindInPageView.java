/*
 * A find-in-page bar that sends the typed keyword to a PuffinView and shows the current match out
 * of the total. show clears the field, hides the count, sets freshSearch and slides the bar in.
 * The next and previous buttons search forward or backward through runNext and runPrevious. Counts
 * arrive through setMatchCount and setSelection, which both rewrite the same label. setPuffinView
 * must be called before a search, and hide stops the search and drops the view.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.PuffinView;

import unnamed.FindCloseClickListener;
import unnamed.FindEditorActionListener;
import unnamed.FindNextClickListener;
import unnamed.FindPrevClickListener;
import unnamed.FindShowRunnable;
import unnamed.FindTextWatcher;

public class FindInPageView  extends LinearLayout
{
  LinearLayout container;
  ImageView closeButton;
  ImageView prevButton;
  ImageView nextButton;
  ImageView searchIcon;
  public EditText keywordEdit;
  TextView matchesText;
  int matchCount = 0;
  int currentMatch = 0;
  public boolean freshSearch = true;
  public PuffinView puffinView;
  private Handler handler = new Handler();

  private OnClickListener closeListener = new FindCloseClickListener(this);

  private OnClickListener prevListener = new FindPrevClickListener(this);

  private OnClickListener nextListener = new FindNextClickListener(this);

  public FindInPageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.find_in_page, this);
    this.container = ((LinearLayout)findViewById(R.id.find_in_page));
    this.closeButton = ((ImageView)findViewById(R.id.close_find_view));
    this.nextButton = ((ImageView)findViewById(R.id.find_next));
    this.prevButton = ((ImageView)findViewById(R.id.find_prev));
    this.searchIcon = ((ImageView)findViewById(R.id.search_icon));
    this.keywordEdit = ((EditText)findViewById(R.id.find_keyword_text));
    this.matchesText = ((TextView)findViewById(R.id.find_matches_text));
    this.closeButton.setOnClickListener(this.closeListener);
    this.nextButton.setOnClickListener(this.nextListener);
    this.prevButton.setOnClickListener(this.prevListener);
    this.keywordEdit.setOnEditorActionListener(new FindEditorActionListener(this));
    this.keywordEdit.addTextChangedListener(new FindTextWatcher(this));
  }

  private void search(boolean backward)
  {
    // The third argument is false for the first search after show and true for each later one,
    // because freshSearch is cleared right after.
    this.puffinView.find(this.keywordEdit.getText().toString(), backward, this.freshSearch ^ true);
    this.freshSearch = false;
    ((InputMethodManager)getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.keywordEdit.getWindowToken(), 0);
  }

  /**
   * These static entry points let the click listener classes reach the private search methods.
   */
  public static void runNext(FindInPageView view)
  {
    view.findNext();
  }

  private void findNext()
  {
    search(false);
  }

  public static void runPrevious(FindInPageView view)
  {
    view.findPrevious();
  }

  private void findPrevious()
  {
    search(true);
  }

  public void setPuffinView(PuffinView view)
  {
    this.puffinView = view;
  }

  public void show()
  {
    this.keywordEdit.setText("");
    // 8 and 0 are View.GONE and View.VISIBLE. The count stays hidden until the first count or
    // selection arrives.
    this.matchesText.setVisibility(8);
    this.freshSearch = true;
    setVisibility(0);
    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.find_dialog_in));
    this.keywordEdit.requestFocus();
    // FindShowRunnable runs 200 ms later on this view's handler, after the slide-in animation has
    // started.
    this.handler.postDelayed(new FindShowRunnable(this), 200L);
  }

  public void hide()
  {
    // Acts only when the bar is visible, so a repeated hide does not replay the animation or hide
    // the keyboard again.
    if (getVisibility() == 0)
    {
      setVisibility(8);
      ((InputMethodManager)getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.keywordEdit.getWindowToken(), 0);
      startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.find_dialog_out));
      if (this.puffinView != null)
      {
        this.puffinView.stopFinding();
        // Because the reference is dropped, setPuffinView must be called again before the next
        // search.
        this.puffinView = null;
      }
    }
  }

  public void setColor(int color)
  {
    this.container.setBackgroundColor(color);
  }

  public void setMatchCount(int count)
  {
    this.matchCount = count;
    TextView matches = this.matchesText;
    // For example, currentMatch 3 and a count of 12 give "3 / 12". currentMatch is kept across
    // show calls until setSelection changes it.
    StringBuilder builder = new StringBuilder(String.valueOf(this.currentMatch));
    StringBuilder withSeparator = builder.append(" / ");
    int total = this.matchCount;
    String text = withSeparator.append(total).toString();
    matches.setText(text);
    if (this.matchesText.getVisibility() == 0)
      return;
    this.matchesText.setVisibility(0);
  }

  public void setSelection(int selection)
  {
    this.currentMatch = selection;
    TextView matches = this.matchesText;
    StringBuilder builder = new StringBuilder(String.valueOf(this.currentMatch));
    StringBuilder withSeparator = builder.append(" / ");
    int total = this.matchCount;
    String text = withSeparator.append(total).toString();
    matches.setText(text);
    if (this.matchesText.getVisibility() == 0)
      return;
    this.matchesText.setVisibility(0);
  }
}
