/*
 * Serves as a root RelativeLayout that feeds touches to a gesture detector and hosts the menu
 * overlay. While gestureEnabled is true, onInterceptTouchEvent passes every event to the detector,
 * and its result decides whether children lose the gesture. An ACTION_UP reaching onTouchEvent
 * while gestures are enabled consumes the event and turns gestures off; hideMenu turns them back
 * on. The MenuView is created on demand, added over the children and removed on hide, with the
 * BrowserControlListener told of each change. The connection and data-savings flags are static, so
 * all instances share them.
 */
package com.fenvoro.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.BrowserControlListener;
import unnamed.GestureState;
import unnamed.GlobalGestureListener;
import unnamed.MenuItemData;

public class GlobalGestureLayout extends RelativeLayout {
    /**
     * getContext() is valid in this field initializer because the RelativeLayout constructor has
     * already run.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GlobalGestureListener(this, null));
    boolean gestureEnabled = true;
    /**
     * This class only ever sets the flag to true, through onBrowserConnected.
     */
    private static boolean browserClientConnected = false;
    private static boolean shouldShowDataSavingsView = false;
    private BrowserControlListener browserControlListener;

    private MenuView menuView = null;
    private boolean menuAnimated;
    private boolean inFullscreen = false;

    private GestureState gestureState;

    public GlobalGestureLayout(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isBrowserClientConnected() {
        return browserClientConnected;
    }

    private static void setBrowserClientConnected(boolean connected) {
        browserClientConnected = connected;
    }

    public static boolean isDataSavingsViewShown() {
        return shouldShowDataSavingsView;
    }

    public static void setShouldShowDataSavingsView(boolean showSavingsView) {
        shouldShowDataSavingsView = showSavingsView;
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        this.browserControlListener = listener;
    }

    public void setInFullscreen(boolean inFullscreen) {
        this.inFullscreen = inFullscreen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steals the rest of the gesture from the children and routes it to
        // onTouchEvent.
        return gestureEnabled ? gestureDetector.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        try{
            // This up event is consumed and resets the gesture state. Gestures then stay off until
            // hideMenu.
            if( gestureEnabled && event.getAction() == MotionEvent.ACTION_UP ){
                gestureState = GestureState.UNKNOWN;
                gestureEnabled = false;
                return true;
            }

            return super.onTouchEvent(event);
        }catch ( NullPointerException e){
            Log.e("lemon_java", "GlobalGestureLayout onTouchEvent onTouchEvent Null pointer");
        }
        return true;
    }


    /**
     * Returns true only when this call opened the menu, and false when it closed an open one.
     */
    public boolean toggleMenu(MenuItemData menuItemData, int pageHeight) {
        boolean changeState = false;

        if (menuView == null) {
            showMenu(menuItemData, pageHeight);
            changeState = true;
        } else {
            hideMenu();
        }

        return changeState;
    }

    public void popMenuLevel() {
        if (menuView != null) {
            menuView.removeTopMenu();
        }
    }

    public void refreshMenu(MenuItemData menuItemData) {
        if (menuView != null) {
            menuView.showMenu(menuItemData);
        }
    }

    public void showMenu(MenuItemData menuItemData, int pageHeight) {
        if (menuView == null) {
            // browserControlListener is used without a null check, so setOnBrowserControlListener
            // must be called before a menu is shown.
            menuView = new MenuView(getContext(), browserControlListener, menuItemData, pageHeight);
            // setMenuAnimated affects only menus created after it is called, since the flag is
            // read here at creation.
            menuView.setShowDiscover(menuAnimated);

            RelativeLayout.LayoutParams menuParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            addView(menuView, menuParams);

            browserControlListener.onMenuShown();
        }
    }

    public void hideMenu() {
        if (menuView != null) {
            // The field is cleared before removeView, so code reached during removal already sees
            // no menu.
            menuView.releaseViews();
            MenuView removedView = menuView;
            menuView = null;
            removeView(removedView);

            gestureEnabled = true;

            browserControlListener.onMenuHidden();
        }
    }

    public boolean handleBackPress() {
        boolean handled = false;

        if (menuView != null) {
            // When a SettingsListView is on top, it handles back itself. Otherwise one level is
            // popped while more than one remains: a child count of 3 removes the top, while a
            // count of 1 hides the menu. The press counts as handled whenever a top view exists.
            View topView = menuView.getMenuChildAt(menuView.getMenuChildCount() - 1);
            if (topView != null) {
                if (topView instanceof SettingsListView) {
                    ((SettingsListView) topView).goBack();
                } else {
                    if (menuView.getMenuChildCount() - 1 > 0) {
                        menuView.removeTopMenu();
                    } else {
                        hideMenu();
                    }
                }
                handled = true;
            }
        }

        return handled;
    }

    public void setColor(int color) {
        if (menuView != null) {
            menuView.setColor(color);
        }
    }

    public void setMenuAnimated(boolean menuAnimated) {
        this.menuAnimated = menuAnimated;
    }

    public void onBrowserConnected() {
        // The flag is set even with no menu open; an open menu also refreshes its icons.
        setBrowserClientConnected(true);
        if (menuView != null) {
            menuView.refreshIcons();
        }
    }
}
