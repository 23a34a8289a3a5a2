/*
 * Keeps an Android edit view in step with a native text field inside a browser frame. Native
 * callbacks push attributes, visibility, focus, frame and clip geometry, text and selection into
 * the view, while static accessors and private wrappers let the listener and adapter helpers read
 * state and pass text input and other requests back through native methods. Geometry is stored
 * unscaled and multiplied by the frame's zoom whenever the view is laid out, through initialize,
 * layoutWithZoom and relayoutWithZoom. Attribute updates reapply only what changed, except on the
 * first call, which applies everything. The updatingText flag marks programmatic text and
 * selection changes and is exposed through isUpdatingText.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import unnamed.AutoCompleteAdapter;
import unnamed.FrameRectUtils;
import unnamed.InputTarget;
import unnamed.TextClickListener;
import unnamed.TextEditView;
import unnamed.TextFocusListener;
import unnamed.TextGestureListener;
import unnamed.TextRenderer;

/**
 * Views nest as this control, then frameLayout, then editText; a renderer is added directly to
 * this control for transparent backgrounds and kept beneath frameLayout.
 */
public class TextControl extends HTMLView {

  /**
   * objectId is read and written only through the static accessors; getObjectId() asks native code
   * instead and never reads this field. mNativeClass is cleared to 0 when native code deletes the
   * control.
   */
  private int mNativeClass,
               objectId,
               textColor,              // didUpdateAttributes()
               backgroundColor;        // didUpdateAttributes()
  private float textSize;              // didUpdateAttributes()
  private boolean disabled,            // didUpdateAttributes()
                   multiline,           // didUpdateAttributes()
                   password,            // didUpdateAttributes()
                   autoCorrect,         // didUpdateAttributes()
                   horizontalScroll,    // didUpdateAttributes()
                   autoComplete,        // didUpdateAttributes()
                   attributesInitialized; // didUpdateAttributes()
  /**
   * text holds the last string pushed by didSetTextNativeCallback or setCurrentText, and while a
   * length limit applies, maxLength is never set below its length.
   */
  private String   hint,                // didUpdateAttributes()
                   text,                // 內部需要！不是由 didUpdateAttributes() 設定。
                   autoCompleteKey,     // didUpdateAttributes()
                   inputType,           // didUpdateAttributes()
                   fontFamily;          // didUpdateAttributes()
  /**
   * maxLength -1 means no length filter; zIndex is handed to the parent frame through getZIndex().
   */
  private int      gravity,             // didUpdateAttributes()
                   maxLength,           // didUpdateAttributes()
                   zIndex;              // didUpdateAttributes()
  private GestureDetector.SimpleOnGestureListener gestureListener;
  private TextEditView editText;
  private ViewGroup frameLayout;
  /**
   * updatingText is true only while this class sets text or selection itself; focusFromNative is
   * raised when a native callback moves focus and is otherwise changed only through
   * setFocusFromNative.
   */
  private boolean updatingText,
                  focusFromNative;

  /**
   * frameRect and clipRect are in unscaled page coordinates; each layout multiplies them by the
   * zoom factor.
   */
  private Rect frameRect;
  /**
   * Offset of the frame's origin from the clip's origin, unscaled; e.g. frame left 100 and clip
   * left 120 give x = -20.
   */
  private Point clipOffset;
  private Rect clipRect;
  public  boolean inputActive = false;

  private BrowserFrameView parentFrame;
  /**
   * -1 means use the parent frame's zoom; a positive value exists only while layoutWithZoom runs
   * initialize.
   */
  private float zoomOverride;

  public TextControl(Context context, BrowserFrameView parentFrame) {
    super(context);

    fontFamily = "";
    frameRect = new Rect();
    zoomOverride = -1;
    text = "";

    autoCorrect = false;
    focusFromNative = false;
    objectId = 0;
    updatingText = false;
    attributesInitialized = false;
    maxLength = -1;
    autoCompleteKey = "";
    hint = "";
    inputType = "";
    clipRect = new Rect();
    clipOffset = new Point();

    this.parentFrame = parentFrame;

    setBackgroundColor(Color.WHITE);

    FrameLayout.LayoutParams framelp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    frameLayout = new FrameLayout(context);
    this.addView(frameLayout, framelp);

    editText = new TextEditView(this, context);

    editText.setFocusable(true);
    editText.setFocusableInTouchMode(true);
    editText.setClickable(true);
    editText.setLongClickable(true);
    editText.setThreshold(1);
    // Touches on the edit view go to the frame's parent view, which also registers it as a touch
    // target; willDeleteNativeCallback undoes that registration.
    editText.setOnTouchListener(parentFrame.getParentPuffinView());

    PuffinView pv = parentFrame.getParentPuffinView();
    if (pv != null) {
      pv.registerTouchTarget((InputTarget) editText);
    }

    editText.setPadding(4, 0, 4, 0);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    lp.leftMargin = 0;
    lp.topMargin = 0;
    lp.gravity = Gravity.TOP;
    frameLayout.addView(editText, lp);

    // The gesture listener is not attached to any view here; helpers fetch it through
    // getGestureListener.
    gestureListener = new TextGestureListener(this);
    editText.setOnClickListener(new TextClickListener(this));
    editText.setOnFocusChangeListener(new TextFocusListener(this));
  }

  public static TextControl createNativeCallback(Context context,
                                                  BrowserFrameView parentFrame) {
    return new TextControl(context, parentFrame);
  }

  // Accessors used by the helper listener and adapter classes.

  public static int setObjectId(TextControl control, int objectId) {
    // Each setter among these accessors returns the value it stored.
    control.objectId = objectId;
    return objectId;
  }

  public static void selectRange(TextControl control, int start, int end) {
    control.setSelectionRange(start, end);
  }

  public static void sendText(TextControl control, String text) {
    control.sendTextInput(text);
  }

  public static boolean isUpdatingText(TextControl control) {
    return control.updatingText;
  }

  public static boolean setFocusFromNative(TextControl control, boolean focusFromNative) {
    control.focusFromNative = focusFromNative;
    return focusFromNative;
  }

  public static String getCurrentText(TextControl control) {
    return control.text;
  }

  public static String setCurrentText(TextControl control, String text) {
    control.text = text;
    return text;
  }

  public static boolean isAutoCorrect(TextControl control) {
    return control.autoCorrect;
  }

  public static void requestCommitText(TextControl control) {
    control.commitText();
  }

  public static int readObjectId(TextControl control) {
    return control.objectId;
  }

  public static TextEditView getEditText(TextControl control) {
    return control.editText;
  }

  public static GestureDetector.SimpleOnGestureListener getGestureListener(TextControl control) {
    return control.gestureListener;
  }

  public static BrowserFrameView getParentFrameOf(TextControl control) {
    return control.parentFrame;
  }

  public static Rect getClipRect(TextControl control) {
    return control.clipRect;
  }

  public static int incrementObjectId(TextControl control) {
    // Post-increment: with objectId 5 this returns 5 and leaves the field at 6.
    return control.objectId++;
  }

  public static boolean isFocusFromNative(TextControl control) {
    return control.focusFromNative;
  }

  private void commitText() {
    fe();
  }

  private void setSelectionRange(int start, int end) {
    ss(start, end);
  }

  private long fetchObjectId() {
    return goi();
  }

  public void requestEditFocus() {
    if( !editText.isFocused() ) {
      editText.requestFocus();
    }
  }

  public void activate() {
    inputActive = true;
  }

  public void deactivate() {
    inputActive = false;
  }

  @Override
  public Rect getFrameRect() {
    return frameRect;
  }

  @Override
  public BrowserFrameView getParentFrame() {
    return parentFrame;
  }

  @Override
  public Rect getAbsoluteFrameRect() {
    // The copy leaves frameRect untouched. For a subframe the rect moves by the parent's absolute
    // origin less its scroll, with scroll divided by zoom to match the unscaled units: parent at
    // (50,100), scrollX 30 and scrollY 0 at zoom 2, frame (10,20,110,40) give (45,120,145,140).
    Rect absRect = new Rect(frameRect);
    Rect parentAbsRect = parentFrame.getAbsoluteFrameRect();

    if (!parentFrame.isMainFrame) {
      float scrollX = parentFrame.getScrollX() / parentFrame.getZoomFactor();
      float scrollY = parentFrame.getScrollY() / parentFrame.getZoomFactor();

      absRect.offset(parentAbsRect.left - (int) scrollX, parentAbsRect.top - (int) scrollY);
    }

    // intersect clips absRect in place only when the two overlap; otherwise absRect is left
    // unchanged, so it is emptied explicitly.
    if (!absRect.intersect(parentAbsRect)) {
      absRect.setEmpty();
    }

    return absRect;
  }

  @Override
  public Rect getFrameRectAt(float mPageScale) {
    return FrameRectUtils.scaleRect(frameRect, mPageScale);
  }

  @Override
  public Rect getScaledFrameRect() {
    float scale;
    scale = parentFrame.getZoomFactor();
    return FrameRectUtils.scaleRect(frameRect, scale);
  }

  @Override
  public void setFrameRect2(Rect frameRect) {
    // Only forwards the rect to the renderer; frameRect itself is changed only by
    // didSetFrameRectNativeCallback.
    if (renderer != null) {
      renderer.setFrameRect(frameRect);
    }
  }

  @Override
  public long getObjectId() {
    return fetchObjectId();
  }

  @Override
  public void paintContent(Canvas canvas) {
    frameLayout.draw(canvas);
  }

  @Override
  public int getZIndex() {
    return zIndex;
  }

  @Override
  void initialize() {
    // Falls back to the frame's zoom unless layoutWithZoom has set a positive override.
    float zoom = zoomOverride > 0 ? zoomOverride : parentFrame.getZoomFactor();

    FrameLayout.LayoutParams editLayoutParams;
    // With a render layer, coordinates come from offsetRectByLayer; without one, the clip rect is
    // scaled and shifted by the frame's extra scroll offset. Both paths reuse this view's current
    // params cast to FrameLayout params, so the view must already hold params of that type.
    if (this.isReady()) {
      // 把 clipRect 轉成繪製在 RenderLayer 上的 VIEW 座標 (focusRect)

      Rect focusRect = offsetRectByLayer(clipRect, zoom);

      // 用 focusRect 去設定 editlayoutParams

      editLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
      editLayoutParams = layoutParamsFromRect(editLayoutParams, focusRect);

      // 把 EditText 再往外推一個pixel

      editLayoutParams.leftMargin--;
      editLayoutParams.topMargin--;
      editLayoutParams.width += 2;
      editLayoutParams.height += 2;
    } else {
      Rect scaledClipRect = FrameRectUtils.scaleRect(clipRect, zoom);

      editLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
      editLayoutParams = layoutParamsFromRect(editLayoutParams, scaledClipRect);

      Point additionalScrollOffset = parentFrame.getScaledAdditionalScrollOffset();
      // Subtracts the scaled extra scroll, e.g. an offset of (0,40) moves the view 40 pixels up.
      editLayoutParams.leftMargin += -additionalScrollOffset.x;
      editLayoutParams.topMargin += -additionalScrollOffset.y;
    }

    editLayoutParams.gravity = Gravity.TOP;
    setLayoutParams(editLayoutParams);
  }

  @Override
  public boolean isReady() {
    // Ready once native code reports a render layer; initialize picks its branch on this.
    return hasRenderLayer();
  }

  @Override
  long getRenderLayerID() {
    return fetchRenderLayerId();
  }

  @Override
  Point getPositionBasedOnRenderLayer() {
    return getPositionInRenderLayer();
  }

  private boolean hasRenderLayer() {
    return isrl();
  }

  private long fetchRenderLayerId() {
    return grrli();
  }

  private Point getPositionInRenderLayer() {
    // Native code returns the position as a string, which parsePoint turns into a Point.
    String position = gpborl();

    return parsePoint(position);
  }

  void layoutWithZoom(float zoom) {
    // The override lives only for this initialize call and is reset to -1 afterwards, so later
    // layouts go back to the frame's zoom.
    zoomOverride = zoom;
    initialize();
    zoomOverride = -1;
  }

  private void didUpdateAttributesNativeCallback(boolean isMultiline,
                                                  boolean isPassword,
                                                  boolean isDisabled,
                                                  boolean isAutoCorrect,
                                                  String fontFamilyJava,
                                                  String fontWeight,
                                                  float fontSize,
                                                  int textColorJava,
                                                  int backgroundColorJava,
                                                  int zIndexJava,
                                                  int gravityJava,
                                                  boolean isHorizontalScroll,
                                                  final int maxLengthJava,
                                                  String hintJava,
                                                  boolean isAutoComplete,
                                                  String autoCompleteKeyJava,
                                                  String inputTypeJava) {
    // Every block below compares with the cached value and reapplies only on change, except on the
    // first call, when attributesInitialized is false and each block runs once.
    if (!hint.equals(hintJava) || !attributesInitialized) {
      hint = hintJava;
      editText.setHint(hintJava);
    }

    if (horizontalScroll != isHorizontalScroll || !attributesInitialized) {
      horizontalScroll = isHorizontalScroll;
      // Horizontal scrolling stays on unless the field is multiline and not horizontally
      // scrolling.
      editText.setHorizontallyScrolling(!isMultiline || isHorizontalScroll);
    }

    if (multiline != isMultiline || password != isPassword ||
        !inputTypeJava.equalsIgnoreCase(inputType) || !attributesInitialized) {
      multiline = isMultiline;
      password = isPassword;
      inputType = inputTypeJava;

      int imeOptions;
      // This local int shadows the inputType field, which was already updated above.
      int inputType = InputType.TYPE_CLASS_TEXT
          | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
      // Starts from plain text without suggestions; email and url add a text variation, while
      // number and tel both add the number class.
      if (inputTypeJava.equalsIgnoreCase("email")) {
        inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
      } else if (inputTypeJava.equalsIgnoreCase("url")) {
        inputType |= InputType.TYPE_TEXT_VARIATION_URI;
      } else if (inputTypeJava.equalsIgnoreCase("number")) {
        inputType |= InputType.TYPE_CLASS_NUMBER;
      } else if (inputTypeJava.equalsIgnoreCase("tel")) {
        inputType |= InputType.TYPE_CLASS_NUMBER;
      }

      // Only multiline fields get auto-correct, sentence caps and no IME action; single-line
      // fields show a Go action. Both forbid the fullscreen extract editor.
      if (isMultiline) {
        imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            | EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_ACTION_NONE;
        inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE
            | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
      } else {
        imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            | EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_ACTION_GO;
      }

      if (isPassword) {
        inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
      }

      editText.setHorizontallyScrolling(!isMultiline || isHorizontalScroll);
      editText.setInputType(inputType);
      editText.setImeOptions(imeOptions);
    }

    if (autoCorrect != isAutoCorrect || !attributesInitialized) {
      // Only cached here; helpers read it through isAutoCorrect.
      autoCorrect = isAutoCorrect;
    }

    if (zIndex != zIndexJava || !attributesInitialized) {
      zIndex = zIndexJava;
      // A new stacking order makes the parent frame attach this view again.
      parentFrame.attachChildViewWithoutAnimation(this);
    }

    if (textSize != fontSize || !attributesInitialized) {
      // textSize stays unscaled; the edit view gets it times zoom, e.g. 14 at zoom 1.5 becomes 21
      // pixels, and setScale recomputes it.
      textSize = fontSize;
      float scale = parentFrame.getZoomFactor();
      editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
    }

    if (textColor != textColorJava || !attributesInitialized) {
      textColor = textColorJava;
      editText.setTextColor(textColor);
    }

    if (backgroundColor != backgroundColorJava || !attributesInitialized) {
      backgroundColor = backgroundColorJava;
      editText.setBackgroundColor(backgroundColor);

      // A transparent background gets a renderer, created only once, sized to the scaled frame and
      // left under frameLayout by bringToFront so the edit view draws on top; an opaque background
      // releases and removes any renderer.
      if (FrameRectUtils.isTransparent(backgroundColor)) {
        if (renderer == null) {
          renderer = new TextRenderer(getContext(), this, fetchObjectId(), parentFrame.getZoomFactor());
          // (in) frameRect.width() and frameRect.height() are not scaled
          // yet!
          Rect rect = getFrameRectAt(parentFrame.getZoomFactor());
          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
          lp.leftMargin = 0;
          lp.topMargin = 0;
          lp.gravity = Gravity.TOP;
          addView(renderer, lp);

          frameLayout.bringToFront();
        }
      } else {
        if (renderer != null) {
          renderer.release();
          removeView(renderer);
          renderer = null;
        }
      }
    }

    if (!fontFamily.equalsIgnoreCase(fontFamilyJava) || !attributesInitialized) {
      fontFamily = fontFamilyJava;
      // Style 0 is Typeface.NORMAL.
      Typeface font = Typeface.create(fontFamily, 0);
      editText.setTypeface(font);
    }

    if (disabled != isDisabled || !attributesInitialized) {
      disabled = isDisabled;
      editText.setEnabled(!disabled);
    }

    if (gravity != gravityJava || !attributesInitialized) {
      gravity = gravityJava;
      editText.setGravity(gravityJava);
    }

    int tryMaxLength = maxLengthJava;
    // A limit never drops below the current text: maxLengthJava 5 with an 8-character text gives
    // 8. Negative values pass through unchanged and mean no filter.
    if (tryMaxLength >= 0 && tryMaxLength < text.length()) {
      tryMaxLength = text.length();
    }

    if (maxLength != tryMaxLength || !attributesInitialized) {
      maxLength = tryMaxLength;
      // The new filter array replaces any earlier filters, including a limit raised by
      // didSetTextNativeCallback.
      if (maxLength >= 0) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
      } else {
        editText.setFilters(new InputFilter[0]);
      }
    }

    if (autoComplete != isAutoComplete ||
        !autoCompleteKey.equals(autoCompleteKeyJava) ||
        !attributesInitialized) {
      autoComplete = isAutoComplete;
      autoCompleteKey = autoCompleteKeyJava;

      // The old adapter is dropped first, so turning autocomplete off or changing the key clears
      // stale suggestions.
      editText.setAdapter(null);
      // Suggestions apply only to single-line, non-password fields with a non-empty key. They are
      // read as Properties from the app-private file autoComplete.xml; any read or close error is
      // swallowed, leaving the collection empty and no adapter set.
      if (!multiline && autoComplete && !password && autoCompleteKey.length() > 0) {
        Properties collection = new Properties();
        InputStream inStream = null;
        try {
          inStream = getContext().openFileInput("autoComplete.xml");
          collection.loadFromXML(inStream);
        } catch (Exception e) {
        } finally {
          if (inStream != null) {
            try {
              inStream.close();
            } catch (Exception e) {
            }
          }
        }
        if (collection.getProperty(autoCompleteKey) != null) {
          // The key's value holds one suggestion per line; the drop-down is offset down by this
          // view's current height.
          AutoCompleteAdapter cta = new AutoCompleteAdapter(this, getContext(),  collection.getProperty(autoCompleteKey).split("\n"));
          editText.setAdapter(cta);
          editText.setDropDownVerticalOffset(getHeight());
        }
      }
    }

    if (!attributesInitialized) {
      attributesInitialized = true;
    }
  }

  private void didSetVisibleNativeCallback(boolean isVisible) {
    if (isVisible) {
      // GONE also takes the control out of layout, unlike INVISIBLE.
      setVisibility(View.VISIBLE);
    } else {
      setVisibility(View.GONE);
    }
  }

  private void didSetFocusNativeCallback(boolean hasFocus) {
    if (hasFocus) {
      // focusFromNative is raised only when focus really has to move, and before requestFocus, so
      // it is already true when focus listeners fire.
      if( !editText.isFocused() ) {
        focusFromNative = true;
        editText.requestFocus();
      }

      // The caret scroll is marked on every focus callback, even if the edit view was already
      // focused.
      if (parentFrame != null
          && parentFrame.getParentPuffinView() != null) {
        parentFrame.getParentPuffinView().markCaretScroll();
      }
    } else {
      // Focus leaves by moving it to the frame's parent view rather than by clearing it.
      if ( editText.isFocused() ) {
        focusFromNative = true;
        if (parentFrame != null && parentFrame.getParentPuffinView() != null) {
          parentFrame.getParentPuffinView().requestFocus();
        }
      }
    }
  }

  private void didSetFrameRectNativeCallback(int x, int y, int width, int height) {
    float scale = parentFrame.getZoomFactor();
    // frameRect stays unscaled; sizes are scaled and rounded half up, so width 101 at zoom 1.5
    // gives 152.
    frameRect.set(x, y, x + width, y + height);

    FrameLayout.LayoutParams layoutParams =
        new FrameLayout.LayoutParams((int) (width * scale + 0.5),
            (int) (height * scale + 0.5));
    layoutParams.leftMargin = 0;
    layoutParams.topMargin = 0;
    layoutParams.gravity = Gravity.TOP;
    editText.setLayoutParams(layoutParams);

    // A new frame resets the clip to the whole frame.
    clipRect.set(frameRect);
    // The parameters are reused to hold the scaled size for the renderer.
    width = (int) (frameRect.width() * scale + 0.5);
    height = (int) (frameRect.height() * scale + 0.5);

    setPadding(0, 0, 0, 0);

    // The first frame attaches this control to the parent frame; later ones only re-lay it out at
    // the current zoom.
    if (getParent() == null) {
      parentFrame.addChildView((HTMLView) this);
    } else {
      layoutWithZoom(scale);
      requestLayout();
    }

    if (renderer != null) {
      renderer.resize(new Rect(0, 0, width,
          height), scale);
    }
  }

  private static int clampSelection(int sel, int min, int max) {
    // Callers pass min 0, so low values snap to 0 and high ones to max: -1 gives 0, and 12 with
    // max 8 gives 8.
    if (sel < min) {
      sel = 0;
    } else if (sel > max) {
      sel = max;
    }

    return sel;
  }

  private void didSetTextNativeCallback(String textString) {
    boolean keepSelection;

    // Nothing happens when the edit view already shows this text.
    if (!textString.equals(editText.getText().toString())) {
      // A limit shorter than the incoming text is raised to its length so the filter does not cut
      // it off; -1, meaning no limit, is left alone.
      if (textString.length() > maxLength && maxLength != -1){
        maxLength = textString.length();
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
      }

      text = textString;
      // updatingText stays true across the setText and setSelection calls below.
      updatingText = true;

      int selectionStart = editText.getSelectionStart();
      int selectionEnd = editText.getSelectionEnd();
      // Selection is kept unless it was a bare caret at the end: for "hello" a caret at 5 is
      // dropped, so after "hello world" the caret goes to 11 when focused or to 0 otherwise, while
      // a range 1..3 is kept and clamped to the new length.
      keepSelection = selectionStart != selectionEnd
          || selectionStart != editText.getText().length();

      editText.setText(text);

      selectionStart = clampSelection(selectionStart, 0, editText.getText()
          .length());
      selectionEnd = clampSelection(selectionEnd, 0, editText.getText()
          .length());

      if (keepSelection) {
        editText.setSelection(selectionStart, selectionEnd);
      } else {
        if (editText.isFocused()) {
          editText.setSelection(text.length(), text.length());
        } else {
          editText.setSelection(0, 0);
        }
      }

      updatingText = false;
    }
  }

  private void didSetSelectionNativeCallback(int selectionStart,
                                             int selectionEnd) {
    // Only upper bounds are clamped to the current length; the selection is set, with updatingText
    // raised, only when it differs from the current one.
    if (selectionStart > editText.length()){
      selectionStart = editText.length();
    }

    if (selectionEnd > editText.length()) {
      selectionEnd = editText.length();
    }

    if (selectionStart != editText.getSelectionStart()
        || selectionEnd != editText.getSelectionEnd()) {
      updatingText = true;

      editText.setSelection(selectionStart, selectionEnd);

      updatingText = false;
    }
  }

  private void didSetClipRectNativeCallback(float leftf, float topf,
                                            float rightf, float bottomf) {
    // Casting truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
    int left = (int) leftf;
    int top = (int) topf;
    int right = (int) rightf;
    int bottom = (int) bottomf;

    clipRect.set(left, top, right, bottom);

    float zoom = parentFrame.getZoomFactor();

    // The offset is kept in unscaled units; relayoutWithZoom scales it.
    clipOffset.x = frameRect.left - clipRect.left;
    clipOffset.y = frameRect.top - clipRect.top;

    relayoutWithZoom(zoom);
  }

  private void willDeleteNativeCallback() {
    // Teardown order: drop the native pointer, release the renderer, hand focus to the parent view
    // if the edit view held it, detach, then undo the touch-target registration made in the
    // constructor.
    mNativeClass = 0;

    if (renderer != null) {
      renderer.release();
      removeView(renderer);
      renderer = null;
    }

    if ( editText.isFocused() ) {
      if (parentFrame.getParentPuffinView() != null) {
        parentFrame.getParentPuffinView().requestFocus();
      }
    }

    removeFromParent();

    if (parentFrame.getParentPuffinView() != null) {
      parentFrame.getParentPuffinView().unregisterTouchTarget(editText);
    }
  }

  private void onReattachParentFrameNativeCallback(BrowserFrameView frame) {
    // Moves the control from the old frame's children to the new frame's.
    parentFrame.removeChildView(this);
    parentFrame = frame;
    frame.addChildView((HTMLView) this);
  }

  private void relayoutWithZoom(float zoom) {
    // This view is laid out to the clip first; the edit view then spans the scaled full frame and
    // is shifted by the scaled clipOffset, so it keeps its page position while this view covers
    // only the clip.
    layoutWithZoom(zoom);

    FrameRectUtils.scaleRect(clipRect, zoom);
    // This local clipRect shadows the field and holds the scaled frame rect.
    Rect clipRect = getFrameRectAt(zoom);

    FrameLayout.LayoutParams editParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
    editParams = layoutParamsFromRect(editParams, clipRect);
    // Rounded to the nearest pixel: -20 at zoom 1.5 gives -30.
    editParams.leftMargin = Math.round(clipOffset.x * zoom);
    editParams.topMargin = Math.round(clipOffset.y * zoom);
    editParams.gravity = Gravity.TOP;
    editText.setLayoutParams(editParams);

    if (renderer != null) {
      FrameLayout.LayoutParams renderParams = (FrameLayout.LayoutParams) renderer.getLayoutParams();
      // The renderer copies the edit view's params so the two stay aligned.
      renderParams = copyLayoutParams(editParams, renderParams);
      renderer.setLayoutParams(renderParams);
    }
  }

  @Override
  void setScale(float scale) {
    // Reapplies layout and font size for a new zoom; textSize itself stays unscaled.
    relayoutWithZoom(scale);
    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * scale);
  }

  public AutoCompleteTextView getTextView() {
    return editText;
  }

  public boolean hasEditFocus() {
    return editText.isFocused();
  }

  private void sendTextInput(String text) {
    boolean success = false;
    try {
      // Text normally goes to native code as UTF-8 bytes; the string call is used only if that
      // encoding throws.
      sut(text.getBytes("UTF-8"));
      success = true;
    } catch (UnsupportedEncodingException e) {
      // Fall back to sending the string itself.
      e.printStackTrace();
    }

    if (!success){
      st(text);
    }
    
    // A redraw is requested after input except in password fields.
    if (!password) {
      parentFrame.requestRedraw();
    }
  }

  private native void    fe();
  private native long    goi();
  private native String  gpborl();
  private native long    grrli();
  private native boolean isrl();
  private native void    se();
  private native void    ss(int start, int end);
  private native void    st(String text);
  private native void    sut(byte[] textBytes);
}
