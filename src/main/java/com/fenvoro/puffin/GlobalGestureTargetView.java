package com.fenvoro.puffin;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GlobalGestureTargetView  extends FrameLayout
{
  public GlobalGestureTargetView(Context context)
  {
    super(context);
  }

  /**
   * Does nothing here, so the start point is ignored.
   */
  public void setGestureStartPoint(float x, float y)
  {
  }

  /**
   * A move or release of a global gesture over this target. Returns whether it was handled; here
   * nothing is.
   */
  public boolean onGlobalGesture(int code, float x, float y, MotionEvent event)
  {
    return false;
  }

  public boolean onGlobalGestureFinished(MotionEvent event)
  {
    return false;
  }
}
