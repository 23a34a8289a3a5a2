/*
 * Horizontal scroll view for the tab strip. It takes over only gestures that are more horizontal
 * than vertical and tracks which way the finger last moved. After the finger lifts, it posts a
 * SpeedTabSnapRunnable built from this view on its handler. The static accessors expose the
 * direction, the scroll offset at touch-down and the tab listener to that outside code. StartPage
 * clears touchEnabled while a grid item is dragged.
 */
package com.fenvoro.app;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.fenvoro.puffin.R;

import unnamed.OnTabChangedListener;
import unnamed.SpeedTabSnapRunnable;

/**
 * 速度标签横向滚动视图
 * 实现标签栏的滑动切换
 */
public class SpeedTabHorizontalScrollView extends HorizontalScrollView {

   private Handler handler;
   /**
    * Both this and touchSlop are static, so all instances share them, and every constructor resets
    * them from dimension resources.
    */
   public static int tabWidth = 50;
   private int downScrollX;
   private int lastX;
   private int scrollStart;
   /**
    * Stays 0 until the first move past touchSlop; it becomes -1 when the finger moved toward
    * larger x and 1 toward smaller x.
    */
   private int direction; // 1 = right, -1 = left
   private float downX;
   private float downY;
   public static int touchSlop = 10;
   private OnTabChangedListener tabChangedListener;
   public boolean touchEnabled;

   // Accessors used by the helper classes in the unnamed package.
   public static OnTabChangedListener getTabChangedListener(SpeedTabHorizontalScrollView view) {
      return view.tabChangedListener;
   }

   public static int getDirection(SpeedTabHorizontalScrollView view) {
      return view.direction;
   }

   public static int getDownScrollX(SpeedTabHorizontalScrollView view) {
      return view.downScrollX;
   }

   public SpeedTabHorizontalScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.handler = new Handler();
      this.direction = 0;
      this.touchEnabled = true;
      tabWidth = (int)context.getResources().getDimension(R.dimen.speed_tab_width);
      touchSlop = (int)context.getResources().getDimension(R.dimen.speed_tab_touch_slop);
      this.setHorizontalScrollBarEnabled(false);
   }

   /**
    * 设置标签切换监听器
    */
   public void setOnTabChangedListener(OnTabChangedListener listener) {
      this.tabChangedListener = listener;
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         this.downScrollX = this.getScrollX();
         this.lastX = (int)event.getX();
         this.direction = 0;
         this.scrollStart = this.downScrollX + (int)event.getX();
         this.downX = event.getX();
         this.downY = event.getY();
      } 

      float offsetX = event.getX() - this.downX;
      float offsetY = event.getY() - this.downY;

      // Example: down at (100, 200) and now at (130, 210) gives 30 > 10, so the gesture is
      // intercepted if the base class also wants it. While touchEnabled is false, short-circuiting
      // skips the base call.
      if (!this.touchEnabled || !super.onInterceptTouchEvent(event) || Math.abs(offsetX) <= Math.abs(offsetY)) {
         return false;
      }

      return true;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
         this.handler.post(new SpeedTabSnapRunnable(this));
      } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - (float)this.lastX) > (float)touchSlop) {
         this.direction = event.getX() > (float)this.lastX ? -1 : 1;
         this.lastX = (int)event.getX();
      }

      return this.touchEnabled && super.onTouchEvent(event);
   }

}
