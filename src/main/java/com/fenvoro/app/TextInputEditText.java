package com.fenvoro.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;

import unnamed.KeyNavigationListener;

public class TextInputEditText extends EditText {
    private ArrayList listeners = new ArrayList();

    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // EditText's own touch handling never runs, and the event is reported as unhandled.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Arrow, Enter (66) and Tab (61) downs are consumed so the EditText doesn't act on them;
        // listeners are told on key up instead.
        return (keyCode >= 19 && keyCode <= 22) || keyCode == 66 || keyCode == 61 || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int i;
        if (keyCode >= 19 && keyCode <= 22) {
            String keyName = "";
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP /*19*/:
                    keyName = "Up";
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN /*20*/:
                    keyName = "Down";
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT /*21*/:
                    keyName = "Left";
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT /*22*/:
                    keyName = "Right";
                    break;
                // Unreachable, since the range check above admits only 19 to 22.
                default:
                    break;
            }
            i = 0;
            while (i < this.listeners.size()) {
                ((KeyNavigationListener) this.listeners.get(i)).onNavigationKey(keyName);
                i++;
            }
            // Arrows stop here; Enter and Tab notify listeners and still reach super.onKeyUp.
            return true;
        } else if (keyCode == 66) {
            i = 0;
            while (i < this.listeners.size()) {
                ((KeyNavigationListener) this.listeners.get(i)).onNavigationKey("Enter");
                i++;
            }
        } else if (keyCode == 61) {
            i = 0;
            while (i < this.listeners.size()) {
                ((KeyNavigationListener) this.listeners.get(i)).onTabKey();
                i++;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Listeners are called in the order added; adding one twice calls it twice.
     */
    public void addKeyNavigationListener(KeyNavigationListener listener) {
        this.listeners.add(listener);
    }
}
