/*
 * A GridView that lets one item at a time be dragged to another cell, and reports the drag through
 * three empty hooks (onDragStart, onDragMove and onDrop) for a subclass to fill in. The touch
 * point is recorded while no drag runs. startDrag then fixes the dragged view and its position,
 * and from then on every touch is consumed. Move and up events are acted on only while dragEnabled
 * is set, and the cell under the finger is found with pointToPosition.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class DraggableGridView extends GridView {
  private boolean dragEnabled = false;
  private View dragView = null;
  private int dragPosition = -1;
  private int hoverPosition;
  private int touchX;
  private int touchY;

  public DraggableGridView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setVerticalScrollBarEnabled(false);
    setSelector(R.drawable.menu_icon_selector);
  }

  public void enableDrag()
  {
    this.dragEnabled = true;
  }

  public void disableDrag()
  {
    this.dragEnabled = false;
  }

  public boolean isDragEnabled()
  {
    return this.dragEnabled;
  }

  public void startDrag(View view)
  {
    this.dragView = view;
    // hoverPosition starts at the origin, so a drop made with the finger off the grid lands back
    // where the drag started.
    this.dragPosition = getPositionForView(view);
    this.hoverPosition = this.dragPosition;
    // touchX and touchY are the coordinates saved by the last touch that was intercepted before
    // the drag began.
    onDragStart(view, this.dragPosition, touchX, touchY);
  }

  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    boolean intercepted;
    if (this.dragView != null)
    {
      // Any action other than down or move ends the drag at its start position
      if ((event.getAction() != MotionEvent.ACTION_MOVE) && (event.getAction() != MotionEvent.ACTION_DOWN))
      {
        onDrop(this.dragPosition, this.dragPosition);
        this.dragView = null;
      }
      intercepted = true;
    }
    else
    {
      this.touchX = ((int)event.getX());
      this.touchY = ((int)event.getY());
      intercepted = super.onInterceptTouchEvent(event);
    }
    return intercepted;
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    int position = pointToPosition(x, y);
    // Off any cell, pointToPosition gives INVALID_POSITION (-1), so the last hovered cell is used
    // instead.
    if (position == AdapterView.INVALID_POSITION)
      position = this.hoverPosition;
    if (this.dragEnabled)
    {
      switch (event.getAction())
      {
      // ACTION_UP: drop at the cell under the finger and clear all drag state.
      case MotionEvent.ACTION_UP:
        if (this.dragView != null)
        {
          onDrop(this.dragPosition, position);
          this.dragView = null;
          this.dragPosition = -1;
          this.hoverPosition = -1;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (this.dragView != null)
        {
          onDragMove(this.dragPosition, position, x, y);
          this.hoverPosition = position;
          // Scroll when the dragged item nears the top or bottom edge
          if ((x > 0) && (x < getWidth()))
          {
            if (y < this.dragView.getHeight()) {
              smoothScrollToPosition(getFirstVisiblePosition() - 1);
            } else if (y > getHeight() - this.dragView.getHeight()) {
              smoothScrollToPosition(getLastVisiblePosition() + 1);
            }
          }
        }
        break;
      default:
        break;
      }
    }
    // While a drag is active, every event is consumed, so the grid neither scrolls nor fires item
    // clicks.
    if (this.dragView != null) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  void onDragStart(View view, int position, int x, int y)
  {
  }

  void onDragMove(int fromPosition, int toPosition, int x, int y)
  {
  }

  void onDrop(int fromPosition, int toPosition)
  {
  }
}
