/*
 * A PuffinView subclass that intercepts pointer scroll events, such as a mouse wheel, and passes
 * them to native code as wheel messages. Every other generic motion event goes to the superclass.
 */
package com.fenvoro.lemon_java;

import android.app.Activity;
import android.graphics.Point;
import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * A puffin view for honeycomb and above, enable generic motion event.
 */
public class PuffinViewHoneyComb extends PuffinView {

  public PuffinViewHoneyComb(Activity activity, BrowserClient browserClient,
      boolean isFlashEnabled, ComboPuffinView comboView,
      int viewportWidth, int viewportHeight, String activityName, int restoredWindowId) {
    super(activity, browserClient, isFlashEnabled, comboView,
        viewportWidth, viewportHeight, activityName, restoredWindowId);
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    final float deviceDensity = LemonUtilities.getDeviceDensity();

    // Moves y up by the visible toolbar height so the point is relative to the content, then
    // tempPoint is changed in place to document coordinates.
    Point vPoint = new Point((int) event.getX(), (int) event.getY() - getToolBarVisibleHeight());
    tempPoint.set(vPoint.x, vPoint.y);
    toDocumentPoint(tempPoint);

    // Only pointer-class sources are handled here; joystick or key-driven sources go straight to
    // the superclass.
    if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
      switch (event.getAction()) {

      // View coordinates are divided by density and rounded to the nearest integer. At density
      // 2.0, x = 301 gives 150.5 + 0.5, which becomes 151. Document coordinates and both scroll
      // axes are passed along too.
      case MotionEvent.ACTION_SCROLL:
        // Convert the mouse wheel event to mouse wheel message and send to
        // rc
        nativeMouseWheel((int) (vPoint.x / deviceDensity + 0.5),
            (int) (vPoint.y / deviceDensity + 0.5),
            tempPoint.x, tempPoint.y,
            event.getAxisValue(MotionEvent.AXIS_HSCROLL),
            event.getAxisValue(MotionEvent.AXIS_VSCROLL));
        return true;

      default:
        break;
      }
    }
    return super.onGenericMotionEvent(event);
  }

}
