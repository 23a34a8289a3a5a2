package com.fenvoro.app;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import unnamed.OnDraggedListener;

/**
 * Grid of equally sized item views that scrolls vertically by itself. A tap on an item goes to the
 * item click listener; when dragging is enabled, a long press picks the item up, the item follows
 * the finger and moves to the cell under it, and the drop reports the move to the rearrange
 * listener. The drag listener may refuse a drag or a move and is told where the item is dropped:
 * its y is measured from the grid's bottom edge, so a drop below the grid has a positive y.
 */
public class DraggableCustomGridView extends ViewGroup {
    protected static final String LOG_TAG = "lemon_java";

    /**
     * Told where a dragged item ended up, as its old and new child index.
     */
    public interface OnRearrangeListener {
        void onRearrange(int fromIndex, int toIndex);
    }

    private int itemWidth = 100;
    private int itemHeight = 100;
    private int itemPadding = 0;
    private boolean dragEnabled = false;

    private AdapterView.OnItemClickListener onItemClickListener;
    private OnRearrangeListener onRearrangeListener;
    private OnDraggedListener onDraggedListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private int downIndex = -1;
    private boolean scrolling = false;
    private boolean moved = false;

    /** Child index of the dragged item while a drag is on, -1 otherwise. */
    private int dragIndex = -1;
    private int dragStartIndex = -1;
    private float dragX;
    private float dragY;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DraggableCustomGridView(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        requestLayout();
    }

    public int getItemWidth() {
        return this.itemWidth;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
        requestLayout();
    }

    public int getItemHeight() {
        return this.itemHeight;
    }

    public void setItemPadding(int padding) {
        this.itemPadding = padding;
        requestLayout();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    public void setOnDraggedListener(OnDraggedListener listener) {
        this.onDraggedListener = listener;
    }

    /**
     * Makes the views of the list the children, in the list's order. Views that are children now
     * and are not in the list are removed.
     */
    public void rearrangeViews(ArrayList views) {
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            View view = (View) views.get(i);
            if (view != null) {
                addView(view);
            }
        }
    }

    /**
     * Scrolls so that the row of the item at index is at the top, as far as the content allows.
     */
    public void scrollToItem(int index) {
        int slot = slotOf(index);
        if (slot < 0) {
            return;
        }
        int row = slot / getColumnCount(getWidth());
        scrollTo(0, clampScroll(row * (this.itemHeight + this.itemPadding)));
    }

    /** Called when the view is dropped for good; the grid holds nothing to release. */
    public void destroy() {
        removeCallbacks(this.longPressRunnable);
    }

    private int getColumnCount(int width) {
        int columns = (width - this.itemPadding) / (this.itemWidth + this.itemPadding);
        return columns < 1 ? 1 : columns;
    }

    /** The cell index of the child, counting only children that are not GONE; -1 if GONE. */
    private int slotOf(int index) {
        if (index < 0 || index >= getChildCount() || getChildAt(index).getVisibility() == GONE) {
            return -1;
        }
        int slot = 0;
        for (int i = 0; i < index; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                slot++;
            }
        }
        return slot;
    }

    private int getSlotCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    private int getContentHeight(int width) {
        int rows = (getSlotCount() + getColumnCount(width) - 1) / getColumnCount(width);
        return this.itemPadding + rows * (this.itemHeight + this.itemPadding);
    }

    private int getLeftOffset(int width) {
        int columns = getColumnCount(width);
        int used = columns * this.itemWidth + (columns - 1) * this.itemPadding;
        return (width - used) / 2;
    }

    private int clampScroll(int y) {
        int max = getContentHeight(getWidth()) - getHeight();
        if (y > max) {
            y = max;
        }
        return y < 0 ? 0 : y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(this.itemWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(this.itemHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = getContentHeight(width);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int columns = getColumnCount(width);
        int left = getLeftOffset(width);
        int slot = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == this.dragIndex) {
                layoutDragged(child);
            } else {
                int x = left + (slot % columns) * (this.itemWidth + this.itemPadding);
                int y = this.itemPadding + (slot / columns) * (this.itemHeight + this.itemPadding);
                child.layout(x, y, x + this.itemWidth, y + this.itemHeight);
            }
            slot++;
        }
        if (this.dragIndex == -1 && getScrollY() != clampScroll(getScrollY())) {
            scrollTo(0, clampScroll(getScrollY()));
        }
    }

    /** The dragged item is centred under the finger, in content coordinates. */
    private void layoutDragged(View child) {
        int x = (int) this.dragX - this.itemWidth / 2;
        int y = (int) this.dragY + getScrollY() - this.itemHeight / 2;
        child.layout(x, y, x + this.itemWidth, y + this.itemHeight);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The dragged item is drawn last, above the others.
        if (this.dragIndex < 0 || this.dragIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return this.dragIndex;
        }
        return i < this.dragIndex ? i : i + 1;
    }

    /** The child index of the cell under the point (view coordinates), -1 for none. */
    private int indexAt(float x, float y) {
        int width = getWidth();
        int columns = getColumnCount(width);
        float cx = x - getLeftOffset(width);
        float cy = y + getScrollY() - this.itemPadding;
        if (cx < 0 || cy < 0) {
            return -1;
        }
        int column = (int) (cx / (this.itemWidth + this.itemPadding));
        int row = (int) (cy / (this.itemHeight + this.itemPadding));
        if (column >= columns) {
            return -1;
        }
        int slot = row * columns + column;
        int current = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == GONE) {
                continue;
            }
            if (current == slot) {
                return i;
            }
            current++;
        }
        return -1;
    }

    private void startDrag() {
        if (this.downIndex < 0 || this.downIndex >= getChildCount() || this.moved) {
            return;
        }
        if (this.onDraggedListener != null && !this.onDraggedListener.onDragStart(this, this.downIndex)) {
            return;
        }
        // The listener may have removed children behind the item (never the item itself).
        if (this.downIndex >= getChildCount()) {
            return;
        }
        this.dragIndex = this.downIndex;
        this.dragStartIndex = this.downIndex;
        this.dragX = this.downX;
        this.dragY = this.downY;
        getParent().requestDisallowInterceptTouchEvent(true);
        performHapticFeedback(0);
        requestLayout();
        invalidate();
    }

    private void moveDrag(float x, float y) {
        this.dragX = x;
        this.dragY = y;
        boolean allowed = true;
        if (this.onDraggedListener != null) {
            allowed = this.onDraggedListener.onDragMove(this, x, y - getHeight(), this.dragIndex);
        }
        int target = indexAt(x, y);
        if (allowed && target >= 0 && target != this.dragIndex) {
            View dragged = getChildAt(this.dragIndex);
            removeViewAt(this.dragIndex);
            addView(dragged, target);
            this.dragIndex = target;
            requestLayout();
        } else {
            // Only the dragged item moves: no new layout pass for the others.
            layoutDragged(getChildAt(this.dragIndex));
        }
        invalidate();
    }

    private void endDrag(float x, float y) {
        int from = this.dragStartIndex;
        int to = this.dragIndex;
        this.dragIndex = -1;
        this.dragStartIndex = -1;
        // The new order is reported first, so the drop below works on the stored order.
        if (from != to && this.onRearrangeListener != null) {
            this.onRearrangeListener.onRearrange(from, to);
        }
        if (this.onDraggedListener != null) {
            this.onDraggedListener.onDragEnd(this, x, y - getHeight(), to);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Items only show content; the grid handles every touch itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = x;
                this.downY = y;
                this.lastY = y;
                this.scrolling = false;
                this.moved = false;
                this.downIndex = indexAt(x, y);
                if (this.dragEnabled && this.downIndex >= 0) {
                    postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.dragIndex >= 0) {
                    moveDrag(x, y);
                    return true;
                }
                if (!this.moved && (Math.abs(x - this.downX) > this.touchSlop || Math.abs(y - this.downY) > this.touchSlop)) {
                    this.moved = true;
                    removeCallbacks(this.longPressRunnable);
                    if (Math.abs(y - this.downY) > Math.abs(x - this.downX)) {
                        this.scrolling = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (this.scrolling) {
                    scrollTo(0, clampScroll(getScrollY() + (int) (this.lastY - y)));
                }
                this.lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(this.longPressRunnable);
                if (this.dragIndex >= 0) {
                    endDrag(x, y);
                } else if (!this.moved && this.downIndex >= 0 && this.downIndex == indexAt(x, y)
                        && this.onItemClickListener != null) {
                    View child = getChildAt(this.downIndex);
                    playSoundEffect(0);
                    this.onItemClickListener.onItemClick(null, child, this.downIndex, this.downIndex);
                }
                this.downIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(this.longPressRunnable);
                if (this.dragIndex >= 0) {
                    endDrag(x, y);
                }
                this.downIndex = -1;
                return true;
            default:
                return true;
        }
    }
}
