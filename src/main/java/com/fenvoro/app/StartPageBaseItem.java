/*
 * Frame layout holding a URL and a title for a speed dial cell, both null until set; subclasses
 * override the setters to also update their views.
 */
package com.fenvoro.app;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 快速拨号页基础项
 */
public class StartPageBaseItem extends FrameLayout {

   private String url;
   private String title;

   public StartPageBaseItem(Context context) {
      super(context);
      this.url = null;
      this.title = null;
   }

   /**
    * 设置URL
    */
   public void setUrl(String url) {
      this.url = url;
   }

   /**
    * 获取URL
    */
   public String getUrl() {
      return this.url;
   }

   /**
    * 设置标题
    */
   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * 获取标题
    */
   public String getTitle() {
      return this.title;
   }
}
