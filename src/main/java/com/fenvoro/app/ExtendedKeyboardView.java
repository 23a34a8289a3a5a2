/*
 * A FrameLayout that relays soft-keyboard input for web page text fields to a
 * BrowserControlListener, and offers copy, paste, cut and select-all buttons. When show() gets no
 * TextControl, it attaches a small transparent TextInputEditText and sets its input type from a
 * numeric code; otherwise it targets the control's own text view. In both cases it asks
 * InputMethodManager to show the keyboard and then notifies the listener. hide() reverses this.
 * resetInputText keeps the hidden field holding one space with the caret after it.
 * setOnBrowserControlListener must be called before show, hide, reset or the navigation callbacks,
 * because each of them calls the listener without a null check.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;

import unnamed.AppHolder;
import unnamed.BrowserControlListener;
import unnamed.CopyClickListener;
import unnamed.CutClickListener;
import unnamed.DismissClickListener;
import unnamed.InputTextWatcher;
import unnamed.KeyNavigationListener;
import unnamed.KeyboardClickListener;
import unnamed.LabelClickListener;
import unnamed.PasteClickListener;
import unnamed.SelectAllClickListener;

public class ExtendedKeyboardView extends FrameLayout implements KeyNavigationListener {
  private RelativeLayout container;
  private ImageView keyboardButton;
  private ImageView dismissButton;
  private TextView labelView;
  private BrowserControlListener browserControlListener;
  /**
   * True only while resetInputText writes the placeholder space; code outside this class reads it
   * through isIgnoringTextChange.
   */
  private boolean ignoreTextChange;

  private TextInputEditText inputEditText;
  private ImageView copyButton;
  private ImageView pasteButton;
  private ImageView cutButton;
  private ImageView selectAllButton;

  /**
   * The field the keyboard was last shown for; null means hidden, and hide() skips the
   * InputMethodManager work in that case.
   */
  private EditText currentEditText = null;

  /**
   * Static accessors let the listener classes in the other package reach private state.
   */
  public static BrowserControlListener getBrowserControlListener(ExtendedKeyboardView view) {
    return view.browserControlListener;
  }

  public static boolean isIgnoringTextChange(ExtendedKeyboardView view) {
    return view.ignoreTextChange;
  }

  public static TextInputEditText getInputEditText(ExtendedKeyboardView view) {
    return view.inputEditText;
  }

  /**
   * Inflates the layout into this view and looks up each child. setupInputEditText must run before
   * resetInputText, which writes into the field it creates.
   */
  public ExtendedKeyboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.extended_keyboard_view, this);
    this.dismissButton = (ImageView)this.findViewById(R.id.dismiss_toggle_button);
    this.keyboardButton = (ImageView)this.findViewById(R.id.keyboard_toggle_button);
    this.copyButton = (ImageView)this.findViewById(R.id.copy_icon);
    this.pasteButton = (ImageView)this.findViewById(R.id.paste_icon);
    this.cutButton = (ImageView)this.findViewById(R.id.cut_icon);
    this.selectAllButton = (ImageView)this.findViewById(R.id.select_all_icon);
    this.labelView = (TextView) this.findViewById(R.id.physical_keyboard_label);
    this.container = (RelativeLayout)this.findViewById(R.id.extend_keyboard_input_container);

    setupInputEditText();
    resetInputText();

    // In fusion mode the dismiss button is removed and the keyboard button gets its own icon.
    if(LemonUtilities.isCoreLogicFusion()) {
      this.dismissButton.setVisibility(View.GONE);
      this.keyboardButton.setBackgroundResource(R.drawable.ic_keyboard_icon);
    }

    this.dismissButton.setOnClickListener(new DismissClickListener(this));
    this.keyboardButton.setOnClickListener(new KeyboardClickListener(this));
    this.copyButton.setOnClickListener(new CopyClickListener(this));
    this.pasteButton.setOnClickListener(new PasteClickListener(this));
    this.cutButton.setOnClickListener(new CutClickListener(this));
    this.selectAllButton.setOnClickListener(new SelectAllClickListener(this));
    this.labelView.setOnClickListener(new LabelClickListener(this));
  }

  /**
   * Also notifies the listener, so the listener must already be set.
   */
  public void reset() {
    this.resetInputText();
    this.browserControlListener.onKeyboardReset();
  }

  public void setOnBrowserControlListener(BrowserControlListener listener) {
    this.browserControlListener = listener;
  }

  public void setCopyPasteEnabled(boolean enabled) {
    if (enabled) {
      this.copyButton.setVisibility(View.VISIBLE);
      this.pasteButton.setVisibility(View.VISIBLE);
      this.cutButton.setVisibility(View.VISIBLE);
      this.selectAllButton.setVisibility(View.VISIBLE);
    } else {
      this.copyButton.setVisibility(View.GONE);
      this.pasteButton.setVisibility(View.GONE);
      this.cutButton.setVisibility(View.GONE);
      this.selectAllButton.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a new field on every call, replacing the previous reference. Transparent text,
   * highlight and background keep typed characters out of sight. This view receives its key
   * navigation events, and an InputTextWatcher watches its text.
   */
  private void setupInputEditText() {
    this.inputEditText = new TextInputEditText(this.getContext());
    this.inputEditText.setTextColor(Color.TRANSPARENT);
    this.inputEditText.setTextSize(12);
    this.inputEditText.setHighlightColor(Color.TRANSPARENT);
    this.inputEditText.setBackgroundColor(Color.TRANSPARENT);
    this.inputEditText.addKeyNavigationListener(this);
    this.inputEditText.addTextChangedListener(new InputTextWatcher(this));
  }

  /**
   * A null control selects the hidden-field path; a non-null control only redirects
   * currentEditText to the control's text view before the keyboard is shown.
   */
  public void show(TextControl control, int type) {
    boolean isSelection = false;
    if (control == null) {
      // The field is detached first because Android's addView throws if a child already has a
      // parent, and show() can run many times.
      if (this.inputEditText.getParent() != null) {
        ((ViewGroup)inputEditText.getParent()).removeView(inputEditText);
      }

      ComboPuffinView cv = AppHolder.getInstance().getCurrentComboView();
      if (cv != null && cv.getView() instanceof PuffinView) {
        PuffinView pv = (PuffinView) cv.getView();
        // On a scrollable frame a fresh field is offered to the PuffinView. If it reports the
        // field as placed in the frame, isSelection becomes true and the container insertion and
        // visibility change are skipped.
        if (pv.isFrameScrollable()) {
          setupInputEditText();
          isSelection = pv.isEditTextInFrame(this.inputEditText);
        }
      }

      if (!isSelection) {
        // The field is a square whose side is the text_control_stroke_width dimension, pinned to
        // the right edge of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            (int) (this.getContext().getResources().getDimension(R.dimen.text_control_stroke_width)),
            (int) (this.getContext().getResources().getDimension(R.dimen.text_control_stroke_width)));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.container.addView(this.inputEditText, params);

        // The label is raised so it draws over the hidden field.
        this.labelView.bringToFront();
        this.setVisibility(View.VISIBLE);
      }

      this.resetInputText();

      this.currentEditText = this.inputEditText;

      // map the page's text control type to an Android input type
      int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT |
          InputType.TYPE_TEXT_FLAG_MULTI_LINE;
      // Type 5 gives a number keyboard, 6 a phone keyboard, and 7 multi-line filter text. Types 1
      // to 4 and any other value, including the 0 that forwardKeyEvent passes, keep multi-line web
      // edit text.
      switch (type) {
        case 1:
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT |
              InputType.TYPE_TEXT_FLAG_MULTI_LINE;
          break;
        case 2:
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT |
              InputType.TYPE_TEXT_FLAG_MULTI_LINE;
          break;
        case 3:
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT |
              InputType.TYPE_TEXT_FLAG_MULTI_LINE;
          break;
        case 4:
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT |
              InputType.TYPE_TEXT_FLAG_MULTI_LINE;
          break;
        case 5:
          inputType = InputType.TYPE_CLASS_NUMBER;
          break;
        case 6:
          inputType = InputType.TYPE_CLASS_PHONE;
          break;
        case 7:
          inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER |
              InputType.TYPE_TEXT_FLAG_MULTI_LINE;
          break;
      }
      this.currentEditText.setInputType(inputType);
      // IME_FLAG_NO_EXTRACT_UI stops the input method from opening its full-screen editor, which
      // would show the text the field itself hides.
      this.currentEditText.setImeOptions(EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

      // Focus is requested before showSoftInput because the input method is shown for the focused
      // view.
      this.inputEditText.requestFocus();
    } else {
      this.currentEditText = control.getTextView();
    }

    if (!isSelection) {
      this.setVisibility(View.VISIBLE);
    }

    // The copy and paste buttons are shown on both paths.
    this.setCopyPasteEnabled(true);

    InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    boolean result = imm.showSoftInput(this.currentEditText, 0);
    Log.d("lemon_java", "ExtendedKeyboardView.show: result=" + result);

    this.browserControlListener.onKeyboardShown();
  }

  /**
   * The window token of the current field is preferred; if the field is detached its token is
   * null, so this view's token is used instead. The listener is notified even when nothing was
   * shown.
   */
  public void hide() {
    if (this.currentEditText != null) {
      InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      IBinder windowToken = this.currentEditText.getWindowToken();
      if (windowToken == null) {
        Log.w("lemon_java", "ExtendedKeyboardView.hide: mCurrentEditText.getWindowToken() is null");
        windowToken = this.getWindowToken();
      }

      boolean result = imm.hideSoftInputFromWindow(windowToken, 0);
      Log.d("lemon_java", "ExtendedKeyboardView.hide: result=" + result + " mCurrentEditText.getWindowToken()="
          + this.currentEditText.getWindowToken());

      this.setVisibility(View.GONE);
      this.currentEditText = null;
    }

    this.browserControlListener.onKeyboardHidden();
  }

  /**
   * Sets the text to a single space and puts the caret at index 1, after it. The flag covers only
   * setText; it is cleared before the selection changes.
   */
  public void resetInputText() {
    this.ignoreTextChange = true;
    this.inputEditText.setText(" ");
    this.ignoreTextChange = false;
    this.inputEditText.setSelection(1);
  }

  /**
   * Every forwarded key calls show(null, 0) first, so the hidden field is reattached, reset and
   * focused before it receives the event. Returns whether the field handled the event.
   */
  public boolean forwardKeyEvent(KeyEvent event) {
    this.show(null, 0);
    return this.inputEditText.dispatchKeyEvent(event);
  }

  @Override
  public void onNavigationReset() {
    this.reset();
  }

  @Override
  public void onNavigationText(String text) {
    // The field is reset before the text is passed on, so it holds the placeholder space again.
    this.resetInputText();
    this.browserControlListener.onKeyboardText(text);
  }
}
