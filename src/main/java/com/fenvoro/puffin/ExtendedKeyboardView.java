/*
 * Shows a bar of previous, next, select-all, copy, cut, paste and done buttons alongside the soft
 * keyboard, and owns a TextInputEditText that collects typed text. activeInput is either that own
 * field or the text view of a TextControl passed to showFor, and the soft keyboard is shown or
 * hidden for it. The own field is kept at a single space with the cursor after it. Typed text and
 * done events come back through the KeyInputListener methods and go on to the
 * BrowserControlListener, which must be set before they arrive.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.app.TextInputEditText;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.TextControl;

import unnamed.BrowserControlListener;
import unnamed.KeyInputListener;
import unnamed.KeyboardCopyListener;
import unnamed.KeyboardCutListener;
import unnamed.KeyboardDoneListener;
import unnamed.KeyboardNextListener;
import unnamed.KeyboardPasteListener;
import unnamed.KeyboardPreviousListener;
import unnamed.KeyboardSelectAllListener;
import unnamed.KeyboardTextWatcher;

public class ExtendedKeyboardView extends FrameLayout implements KeyInputListener {
  private BrowserControlListener listener;
  private boolean ignoreTextChange;
  private int savedWidth = 0;
  private int savedHeight = 0;
  private EditText activeInput = null;
  private TextInputEditText textInput;
  private ImageView nextButton;
  private ImageView previousButton;
  private ImageView selectAllButton;
  private ImageView copyButton;
  private ImageView cutButton;
  private ImageView pasteButton;
  private TextView doneButton;

  public static TextInputEditText getTextInput(ExtendedKeyboardView view)
  {
    return view.textInput;
  }

  public static boolean isIgnoringChange(ExtendedKeyboardView view)
  {
    return view.ignoreTextChange;
  }

  public static EditText getActiveInput(ExtendedKeyboardView view)
  {
    return view.activeInput;
  }

  public ExtendedKeyboardView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.extended_keyboard_view, this);
    this.previousButton = ((ImageView)findViewById(R.id.button_previous));
    this.nextButton = ((ImageView)findViewById(R.id.button_next));
    this.selectAllButton = ((ImageView)findViewById(R.id.button_select_all));
    this.copyButton = ((ImageView)findViewById(R.id.button_copy));
    this.cutButton = ((ImageView)findViewById(R.id.button_cut));
    this.pasteButton = ((ImageView)findViewById(R.id.button_paste));
    this.doneButton = ((TextView)findViewById(R.id.button_done));
    this.textInput = ((TextInputEditText)findViewById(R.id.extended_text_input));
    this.activeInput = this.textInput;
    if (LemonUtilities.isCoreLogicFusion())
    {
      this.previousButton.setVisibility(View.GONE);
      this.nextButton.setBackgroundResource(R.drawable.keyboard_button_background);
    }
    this.previousButton.setOnClickListener(new KeyboardPreviousListener(this));
    this.nextButton.setOnClickListener(new KeyboardNextListener(this));
    this.selectAllButton.setOnClickListener(new KeyboardSelectAllListener(this));
    this.copyButton.setOnClickListener(new KeyboardCopyListener(this));
    this.cutButton.setOnClickListener(new KeyboardCutListener(this));
    this.pasteButton.setOnClickListener(new KeyboardPasteListener(this));
    this.doneButton.setOnClickListener(new KeyboardDoneListener(this));
    // Registers this view as the field's key listener, and the KeyInputListener methods at the
    // bottom are its callbacks.
    this.textInput.addKeyNavigationListener(this);
    this.textInput.setImeOptions(268435462);
    this.textInput.setInputType(131233);
    this.textInput.addTextChangedListener(new KeyboardTextWatcher(this));
    // This runs after the watcher is attached, so the watcher sees the initial space while
    // ignoreTextChange is true.
    resetText();
  }

  public static BrowserControlListener getListener(ExtendedKeyboardView view)
  {
    return view.listener;
  }

  public void refresh()
  {
    resetText();
    // setOnBrowserControlListener must have been called first, because listener is assigned
    // nowhere else; onTextInput has the same requirement.
    this.listener.hideKeyboardPanel();
  }

  public void setOnBrowserControlListener(BrowserControlListener listener)
  {
    this.listener = listener;
  }

  public void setCopyPasteEnabled(boolean enabled)
  {
    if (enabled)
    {
      this.selectAllButton.setVisibility(View.VISIBLE);
      this.copyButton.setVisibility(View.VISIBLE);
      this.cutButton.setVisibility(View.VISIBLE);
      this.pasteButton.setVisibility(View.VISIBLE);
    }
    else
    {
      this.selectAllButton.setVisibility(View.GONE);
      this.copyButton.setVisibility(View.GONE);
      this.cutButton.setVisibility(View.GONE);
      this.pasteButton.setVisibility(View.GONE);
    }
  }

  public void showFor(TextControl control, int inputKind)
  {
    setVisibility(View.VISIBLE);
    // Only the own field gets a new input type and IME options, which replace those set in the
    // constructor. A control's text view is used as it is.
    if (control == null)
    {
      this.activeInput = this.textInput;
      int inputType;
      switch (inputKind)
      {
      case 1:
        // Kinds 1, 3 and unknown kinds give plain text. The others give password (129), email
        // (33), number, phone and URI (17).
        inputType = InputType.TYPE_CLASS_TEXT;
        break;
      case 2:
        inputType = 129;
        break;
      case 3:
        inputType = InputType.TYPE_CLASS_TEXT;
        break;
      case 4:
        inputType = 33;
        break;
      case 5:
        inputType = InputType.TYPE_CLASS_NUMBER;
        break;
      case 6:
        inputType = InputType.TYPE_CLASS_PHONE;
        break;
      case 7:
        inputType = 17;
        break;
      default:
        inputType = InputType.TYPE_CLASS_TEXT;
        break;
      }
      this.activeInput.setInputType(inputType);
      this.activeInput.setImeOptions(301989890);
    }
    else
    {
      this.activeInput = control.getTextView();
    }
    setCopyPasteEnabled(true);
    // The reset and focus apply only to the own field, so a control's existing text is left alone.
    if (control == null)
    {
      resetText();
      this.textInput.requestFocus();
    }
    // Sizes saved by hideKeyboard are applied again once both are non-zero. For example, a done
    // button of 120 by 48 px at the last hide gives the field that size here; before any hide,
    // both are 0 and this step is skipped.
    if ((this.savedWidth != 0) && (this.savedHeight != 0))
    {
      this.textInput.setWidth(this.savedWidth);
      this.textInput.setHeight(this.savedHeight);
    }
    this.textInput.setSelection(this.textInput.getText().length());
    ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.activeInput, 0);
  }

  public void hideKeyboard()
  {
    // Records the done button's size while it is still laid out, so that showFor can reuse it.
    this.savedWidth = this.doneButton.getWidth();
    this.savedHeight = this.doneButton.getHeight();
    setVisibility(View.GONE);
    ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activeInput.getWindowToken(), 0);
  }

  public void showPanel()
  {
    setVisibility(View.VISIBLE);
  }

  public void hidePanel()
  {
    setVisibility(View.GONE);
  }

  public void resetText()
  {
    // The flag covers only setText, so the text watcher can tell this reset from typing.
    // setSelection(1) afterward puts the cursor behind the space.
    this.ignoreTextChange = true;
    this.textInput.setText(" ");
    this.ignoreTextChange = false;
    this.textInput.setSelection(1);
  }

  public boolean forwardKeyEvent(KeyEvent event)
  {
    // Kind 0 reaches the default case, so forwarded keys go into the own field as plain text after
    // it has been reset.
    showFor(null, 0);
    return this.textInput.dispatchKeyEvent(event);
  }

  @Override
  public void onDone()
  {
    refresh();
  }

  @Override
  public void onTextInput(String text)
  {
    this.listener.inputText(text);
  }
}
