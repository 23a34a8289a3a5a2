package com.fenvoro.puffin;

import android.content.Context;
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
}
