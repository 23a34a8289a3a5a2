/*
 * An EditText that ignores touch input and turns arrow, Enter and Tab keys into calls on
 * registered KeyNavigationListener objects. Key downs for those keys are consumed. On key up,
 * arrows report their direction name, Enter reports "Enter" and Tab calls onTabKey, with listeners
 * notified in the order they were added.
 */
package com.fenvoro.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;

import unnamed.KeyNavigationListener;

public class TextInputEditText extends EditText {
    /**
     * Holds KeyNavigationListener objects in registration order.
     */
    private ArrayList listeners = new ArrayList();

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super keeps touches from reaching EditText's own
        // handling, so taps do not move the cursor.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arrow, Enter and Tab downs are consumed so the EditText doesn't act on them;
        // listeners are told on key up instead.
        return (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_TAB || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int i;
        if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            String keyName = "";
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    keyName = "Up";
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    keyName = "Down";
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    keyName = "Left";
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    keyName = "Right";
                    break;
                // Unreachable, since the range check above admits only the four arrows.
                default:
                    break;
            }
            i = 0;
            while (i < this.listeners.size()) {
                ((KeyNavigationListener) this.listeners.get(i)).onNavigationKey(keyName);
                i++;
            }
            // Arrow key ups return true and skip super, while Enter and Tab ups still fall through
            // to super.onKeyUp after notifying listeners.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            i = 0;
            while (i < this.listeners.size()) {
                ((KeyNavigationListener) this.listeners.get(i)).onNavigationKey("Enter");
                i++;
            }
        } else if (keyCode == KeyEvent.KEYCODE_TAB) {
            i = 0;
            while (i < this.listeners.size()) {
                ((KeyNavigationListener) this.listeners.get(i)).onTabKey();
                i++;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addKeyNavigationListener(KeyNavigationListener listener) {
        this.listeners.add(listener);
    }
}
