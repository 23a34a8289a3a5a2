package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvoro.app.StartPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the start page's wallpaper. A picture the user chooses is scaled down to the page size,
 * kept as wallpaper.png in the app's files (so it is shown again on the next start) and handed to
 * the listener; the theme color is then taken from it (StartPage.computeTabColor), stored as the
 * "color_theme" preference and announced through the browser control listener. Decoding and the
 * color run on a worker thread; the listener is called on the thread that built the loader.
 */
public class WallpaperLoader {
    private static final String FILE_NAME = "wallpaper.png";

    private final Context context;
    private final int width;
    private final int height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWallpaperLoadedListener wallpaperListener;
    private BrowserControlListener browserControlListener;
    private Bitmap wallpaper;

    public WallpaperLoader(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        final File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    publish(decodeFile(file), null);
                }
            }, "WallpaperLoader").start();
        }
    }

    /**
     * Decodes a drawable resource scaled down, keeping its aspect, to the smallest size that still
     * covers width x height. filter is passed to the final scaling.
     */
    public static Bitmap loadBitmap(Activity activity, int resId, int width, int height, boolean filter) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), resId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId, options);
        return scale(bitmap, width, height, filter);
    }

    public void setWallpaperListener(OnWallpaperLoadedListener listener) {
        this.wallpaperListener = listener;
        if (listener != null && this.wallpaper != null) {
            listener.onWallpaperLoaded(this.wallpaper);
        }
    }

    public void setBrowserControlListener(BrowserControlListener listener) {
        this.browserControlListener = listener;
    }

    /** Loads the picture at uri as the new wallpaper. */
    public void setWallpaperPath(final Uri uri) {
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decodeUri(uri);
                if (bitmap != null) {
                    save(bitmap);
                    publish(bitmap, StartPage.computeTabColor(bitmap, null));
                }
            }
        }, "WallpaperLoader").start();
    }

    /** Hands bitmap to the listener; a chosen picture also brings its theme color. */
    private void publish(final Bitmap bitmap, final Integer themeColor) {
        if (bitmap == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                wallpaper = bitmap;
                if (wallpaperListener != null) {
                    wallpaperListener.onWallpaperLoaded(bitmap);
                }
                if (themeColor != null) {
                    applyThemeColor(themeColor);
                }
            }
        });
    }

    private void applyThemeColor(int color) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putString("color_theme", String.format("#%08X", color));
        editor.apply();
        if (this.browserControlListener != null) {
            this.browserControlListener.onPreferenceChanged("color_theme");
        }
    }

    private Bitmap decodeUri(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = this.context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, this.width, this.height);
            in = this.context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return scale(bitmap, this.width, this.height, true);
        } catch (IOException | SecurityException e) {
            Log.e("lemon_java", "wallpaper " + uri + ": " + e);
            return null;
        }
    }

    private Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    private void save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(this.context.getFilesDir(), FILE_NAME))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("lemon_java", "wallpaper not saved: " + e);
        }
    }

    private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height, boolean filter) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The page is covered (it shows the picture centre-cropped), so the larger ratio is used.
        float ratio = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (ratio >= 1.0f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, filter);
    }
}
