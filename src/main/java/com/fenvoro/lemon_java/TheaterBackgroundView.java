/*
 * Paints a near-opaque black layer over the whole view except inside viewRect, which is clipped
 * out with a difference region so that area stays unpainted.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

public class TheaterBackgroundView extends View {
  private Rect viewRect;

  public TheaterBackgroundView(Context context) {
    super(context);
    setClickable(false);
  }

  public void setViewRect(Rect viewRect) {
    this.viewRect = viewRect;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.clipRect(viewRect, Region.Op.DIFFERENCE);
    canvas.drawColor(0xEE000000);
    canvas.restore();
  }
}
