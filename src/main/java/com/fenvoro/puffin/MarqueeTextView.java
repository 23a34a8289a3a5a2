/*
 * Plain TextView whose isFocused always returns true, so marquee scrolling, which TextView runs
 * only for focused or selected views, keeps going without real focus.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
   public MarqueeTextView(Context context) {
      super(context);
   }

   public MarqueeTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public boolean isFocused() {
      return true;
   }
}
