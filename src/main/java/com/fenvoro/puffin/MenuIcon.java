/*
 * Menu entry made of an image and a text label, inflated from menu_icon_item into this layout. It
 * keeps its own enabled flag: setEnabled records it, enables or disables the image and greys the
 * label. isEnabled reports that flag, and setDraggable swaps the background between the dragging
 * and normal drawables.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuIcon extends LinearLayout {
   private TextView label;
   private ImageView icon;
   private boolean enabled = true;

   public MenuIcon(Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.menu_icon_item, this);
      this.label = (TextView)this.findViewById(R.id.menu_icon_text);
      this.icon = (ImageView)this.findViewById(R.id.menu_icon_image);
   }

   public void setText(String text) {
      this.label.setText(text);
   }

   public void setImage(int id) {
      this.icon.setImageResource(id);
   }

   public void setImageDrawable(Drawable drawable) {
      this.icon.setImageDrawable(drawable);
   }

   /**
    * While dragging, the label is INVISIBLE, so it keeps its space and the item does not change
    * size.
    */
   public void setDraggable(boolean dragging) {
      if(dragging) {
         this.setBackgroundResource(R.drawable.sidebar_dragging);
         this.label.setVisibility(View.INVISIBLE);
      } else {
         this.setBackgroundResource(R.drawable.sidebar_bg);
         this.label.setVisibility(View.VISIBLE);
      }

   }

   public String getText() {
      return this.label.getText().toString();
   }

   public Drawable getImage() {
      return this.icon.getDrawable();
   }

   /**
    * Reports the field below rather than the View's own state, which setEnabled here never
    * changes.
    */
   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Does not call super, so the View's enabled state stays as it was; the menu views read this
    * flag through isEnabled.
    */
   @Override
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.icon.setEnabled(enabled);
      this.label.setTextColor(enabled?this.getContext().getResources().getColor(R.color.white):this.getContext().getResources().getColor(R.color.light_small_text));
   }
}
