package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.fenvoro.lemon_java.TextControl;

/**
 * The edit view of a TextControl: the Android field over a native form field. What the user
 * types is sent to the page, and selection moves are reported to it, except while the control
 * itself is copying native text or selection in. The Go action commits the field. Touches also go
 * through the control's gesture listener.
 */
public class TextEditView extends AutoCompleteTextView implements InputTarget {
    private final TextControl control;
    private GestureDetector gestureDetector;

    public TextEditView(TextControl control, Context context) {
        super(context);
        this.control = control;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onUserTextChanged(s.toString());
            }
        });
    }

    private void onUserTextChanged(String text) {
        if (TextControl.isUpdatingText(control) || text.equals(TextControl.getCurrentText(control))) {
            return;
        }
        TextControl.setCurrentText(control, text);
        TextControl.sendText(control, text);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Called from the super constructor too, before control is set.
        if (control != null && !TextControl.isUpdatingText(control)) {
            TextControl.selectRange(control, selStart, selEnd);
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_GO) {
            TextControl.requestCommitText(control);
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GestureDetector.SimpleOnGestureListener listener = TextControl.getGestureListener(control);
        if (listener != null) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), listener);
            }
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
