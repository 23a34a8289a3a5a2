/*
 * Speed dial grid cell that inflates its own layout and shows a title, the URL's host, an optional
 * favicon and a colored swatch. Setting a URL hides the icon, colors the swatch from the URL hash
 * alone and asks FaviconCache for an icon, passing a FaviconLoadedCallback for this item. A bitmap
 * returned at once is posted to the handler in a FaviconUpdateRunnable. applyFavicon lets outside
 * code apply a loaded bitmap, which recolors the swatch from the image and notifies the listener.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.R;

import java.net.URI;
import java.net.URISyntaxException;

import unnamed.FaviconCache;
import unnamed.FaviconLoadedCallback;
import unnamed.FaviconUpdateRunnable;
import unnamed.StartPageItemListener;

/**
 * 快速拨号页面项
 * 包含标题、URL、图标和颜色
 */
public class StartPageItem extends StartPageBaseItem {

   private TextView titleView;
   private TextView urlView;
   private ImageView faviconView;
   private View colorView;
   public Handler handler = new Handler();
   StartPageItemListener listener;

   // Accessor used by the helper classes in the unnamed package.
   public static void applyFavicon(StartPageItem item, Bitmap bitmap) {
      item.setFavUIFromUrl(bitmap);
   }

   StartPageItem(Context context, StartPageItemListener listener) {
      super(context);

      LayoutInflater inflater = LayoutInflater.from(context);
      inflater.inflate(R.layout.speed_dial_grid_item, this);

      this.titleView = (TextView)this.findViewById(R.id.titleView);
      this.urlView = (TextView)this.findViewById(R.id.urlView);
      this.faviconView = (ImageView)this.findViewById(R.id.faviconView);
      this.colorView = this.findViewById(R.id.colorView);
      this.listener = listener;

      if (LemonUtilities.apiLevelBeyond11()) {
         this.setAlpha(0.8f);
      }
   }

   /**
    * 设置标题
    */
   @Override
   public void setTitle(String title) {
      super.setTitle(title);
      this.titleView.setText(title);
   }

   /**
    * 设置URL
    */
   @Override
   public void setUrl(String url) {
      super.setUrl(url);
      if (url != null) {
         try {
            URI uri = new URI(url);
            this.urlView.setText(uri.getHost());
         } catch (URISyntaxException e) {
         }
      } else {
         this.urlView.setText("");
      }

      // Until a favicon arrives, the swatch uses the hash-based color that computeTabColor gives
      // without a bitmap.
      this.setFavBitmap(null);
      this.setColor(StartPage.computeTabColor((Bitmap)null, url));

      // 从缓存获取图标
      Bitmap serverIcon = FaviconCache.getInstance().getFavicon(new FaviconLoadedCallback(this), url);
      // A null result leaves the hash color and the hidden icon in place.
      if (serverIcon != null) {
         this.handler.post(new FaviconUpdateRunnable(this, serverIcon));
      }
   }

   /**
    * 从URL设置收藏夹UI
    */
   private void setFavUIFromUrl(Bitmap bm_base64) {
      // The color is recomputed from the bitmap itself, and the listener receives both the bitmap
      // and that color.
      int result = StartPage.computeTabColor(bm_base64, this.getUrl());
      this.setColor(result);
      this.setFavBitmap(bm_base64);
      if (this.listener != null) {
         this.listener.onFaviconLoaded(this, bm_base64, result);
      }
   }

   /**
    * 设置颜色
    */
   public void setColor(int color) {
      // Requires colorView's background to be a GradientDrawable; any other drawable type makes
      // this cast fail.
      GradientDrawable gradient = (GradientDrawable)this.colorView.getBackground();
      gradient.setColor(color);
   }

   /**
    * 设置收藏夹位图
    */
   public void setFavBitmap(Bitmap img) {
      if (img == null) {
         this.faviconView.setVisibility(View.GONE);
      } else {
         this.faviconView.setVisibility(View.VISIBLE);
         this.faviconView.setImageBitmap(img);
      }
   }
}
