/*
 * A root layout that watches touches for a global gesture and hosts a full-size MenuView overlay.
 * While gestureArmed is set, each intercepted event goes to a GestureDetector driven by
 * GlobalGestureListener, and the layout takes the touch stream once the detector reports an event
 * as consumed. An ACTION_UP that reaches onTouchEvent resets gestureState and disarms the
 * detector, and only closeMenu arms it again. openMenu and closeMenu add or remove the MenuView
 * and notify the BrowserControlListener, so setOnBrowserControlListener must run first.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import unnamed.BrowserControlListener;
import unnamed.GlobalGestureListener;
import unnamed.GestureState;
import unnamed.MenuRequest;
import unnamed.MenuSide;
import unnamed.MenuSource;

public class GlobalGestureLayout extends RelativeLayout {
  private MenuView menuView = null;
  /**
   * Field initializers run after the RelativeLayout constructor, so getContext() already returns
   * the context here.
   */
  private GestureDetector detector = new GestureDetector(getContext(), new GlobalGestureListener(this, null));
  private GestureState gestureState;
  private BrowserControlListener listener;
  boolean gestureArmed = true;

  public static MenuView getMenuView(GlobalGestureLayout layout)
  {
    return layout.menuView;
  }

  public static BrowserControlListener getListener(GlobalGestureLayout layout)
  {
    return layout.listener;
  }

  public static GestureState getGestureState(GlobalGestureLayout layout)
  {
    return layout.gestureState;
  }

  public static void setGestureState(GlobalGestureLayout layout, GestureState state)
  {
    layout.gestureState = state;
  }

  public GlobalGestureLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setOnBrowserControlListener(BrowserControlListener listener)
  {
    this.listener = listener;
  }

  /**
   * Returns true when this call opened the menu and false when it closed one.
   */
  public boolean toggleMenu()
  {
    if (this.menuView == null)
    {
      openMenu(new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.UNDEFINED));
      return true;
    }
    closeMenu();
    return false;
  }

  public void refreshMenu()
  {
    // Needs an open menu: unlike navigateMenu, neither this method nor showPanel checks menuView.
    this.menuView.popView();
  }

  public void showPanel(MenuRequest request)
  {
    this.menuView.showPanel(request);
  }

  public void navigateMenu(MenuRequest request)
  {
    if (this.menuView == null)
      openMenu(request);
    else
      showPanel(request);
  }

  public void openMenu(MenuRequest request)
  {
    if (this.menuView == null)
    {
      this.menuView = new MenuView(getContext(), this.listener, request);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      addView(this.menuView, layoutParams);
      // Other panels are dismissed only when a menu is actually created, so a second open call
      // does nothing.
      this.listener.dismissPanels();
    }
  }

  public void closeMenu()
  {
    if (this.menuView != null)
    {
      this.menuView.cleanup();
      removeView(this.menuView);
      this.menuView = null;
      // Closing the menu is the only place that arms the gesture detector again.
      this.gestureArmed = true;
      this.listener.showToolBar();
    }
  }

  public boolean dismissMenu()
  {
    if (this.menuView != null)
    {
      closeMenu();
      return true;
    }
    return false;
  }

  public void setColor(int color)
  {
    if (this.menuView != null)
      this.menuView.setColor(color);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercepted = false;
    if (this.gestureArmed)
      intercepted = this.detector.onTouchEvent(event);
    return intercepted;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    // ACTION_UP resets the gesture state and disarms the detector until the menu closes.
    if ((this.gestureArmed) && (event.getAction() == MotionEvent.ACTION_UP))
    {
      this.gestureState = GestureState.UNKNOWN;
      this.gestureArmed = false;
      return true;
    }
    return super.onTouchEvent(event);
  }
}
