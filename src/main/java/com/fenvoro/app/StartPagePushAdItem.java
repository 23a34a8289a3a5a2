/*
 * A start-page item that takes an icon URL and starts a background thread running
 * IconFetchRunnable, with the resulting bitmap posted back through a Handler by showIcon. Bitmaps
 * are cached as PNG files in a fixed subdirectory of the application cache directory. loadBitmap
 * reads from that cache and writeBitmap writes to it. The static accessors give the runnables the
 * URL field and the private cache and display methods.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fenvoro.lemon_java.LemonUtilities;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.IconFetchRunnable;
import unnamed.IconApplyRunnable;

public class StartPagePushAdItem extends StartPageBaseItem {
    /**
     * Bound to the looper of the thread that constructs the item, so showIcon moves the apply step
     * off the fetch thread onto that one.
     */
    private Handler handler = new Handler();
    private String iconUrl;

    // Accessors used by the helper classes in the unnamed package.
    public static Bitmap loadCachedBitmap(StartPagePushAdItem item, String name) {
        return item.loadBitmap(name);
    }

    public static String getIconUrl(StartPagePushAdItem item) {
        return item.iconUrl;
    }

    public static void postIcon(StartPagePushAdItem item, Bitmap icon) {
        item.showIcon(icon);
    }

    public static void saveCachedBitmap(StartPagePushAdItem item, String name, Bitmap bm) {
        item.writeBitmap(name, bm);
    }

    public StartPagePushAdItem(Context context) {
        super(context);
    }

    public void setIcon(String info) {
        // The URL is stored before the thread starts, so the fetch runnable can read it through
        // getIconUrl.
        iconUrl = info;
        new Thread(new IconFetchRunnable(this)).start();
    }

    private void showIcon(Bitmap icon) {
        handler.post(new IconApplyRunnable(this, icon));
    }

    private Bitmap loadBitmap(String name) {
        File piccache = LemonUtilities.getApplicationContext().getCacheDir();
        File cache = new File(piccache, "puffinAdBookmarks");
        // The directory is created on demand; if creation fails, isDirectory below is false and
        // null is returned, the same as a cache miss.
        if (!cache.exists()) {
            cache.mkdirs();
        }
        if (cache.isDirectory()) {
            File file = new File(cache, name);
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getPath());
            }
        }
        return null;
    }

    private void writeBitmap(String name, Bitmap bm) {
        File piccache = LemonUtilities.getApplicationContext().getCacheDir();
        File flighttext = new File(piccache, "puffinAdBookmarks");
        if (!flighttext.exists()) {
            flighttext.mkdirs();
        }
        if (flighttext.isDirectory()) {
            File file = new File(flighttext, name);
            // Write failures are printed and swallowed. The finally block closes the stream even
            // when compress throws.
            try {
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
                } finally {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
