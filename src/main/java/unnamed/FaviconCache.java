package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.BookmarksController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Favicons of the start page's sites, keyed by normalizeUrl. Icons saved here are kept in memory
 * and as PNG files under cacheDir/favicons; an icon not yet known is looked up in those files and
 * then in the history database, on a worker thread.
 */
public class FaviconCache {
    private static FaviconCache instance;

    private final LruCache<String, Bitmap> icons = new LruCache<String, Bitmap>(64);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FaviconCache getInstance() {
        if (instance == null) {
            instance = new FaviconCache();
        }
        return instance;
    }

    /**
     * The key two URLs of the same site share: without scheme, leading "www." and trailing
     * slashes, in lower case. null gives "".
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String key = url.trim().toLowerCase();
        int scheme = key.indexOf("://");
        if (scheme != -1) {
            key = key.substring(scheme + 3);
        }
        if (key.startsWith("www.")) {
            key = key.substring(4);
        }
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    public void saveFavicon(String url, final Bitmap favicon) {
        if (url == null || favicon == null) {
            return;
        }
        final String key = normalizeUrl(url);
        icons.put(key, favicon);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getDir();
                try (FileOutputStream out = new FileOutputStream(new File(dir, fileName(key)))) {
                    favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Log.e("lemon_java", "favicon not saved: " + e);
                }
            }
        }, "FaviconCache").start();
    }

    /**
     * Returns the icon at once when it is in memory. Otherwise returns null and, if the icon is
     * found, hands it to callback on the main thread.
     */
    public Bitmap getFavicon(final FaviconLoadedCallback callback, final String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        final String key = normalizeUrl(url);
        Bitmap favicon = icons.get(key);
        if (favicon != null) {
            return favicon;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = load(key, url);
                if (loaded == null) {
                    return;
                }
                icons.put(key, loaded);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFaviconLoaded(url, loaded);
                        }
                    });
                }
            }
        }, "FaviconCache").start();
        return null;
    }

    private Bitmap load(String key, String url) {
        File file = new File(getDir(), fileName(key));
        if (file.exists()) {
            Bitmap favicon = BitmapFactory.decodeFile(file.getPath());
            if (favicon != null) {
                return favicon;
            }
        }
        try {
            return BookmarksController.queryFavicon(url);
        } catch (RuntimeException e) {
            Log.e("lemon_java", "favicon query: " + e);
            return null;
        }
    }

    private static File getDir() {
        File dir = new File(LemonUtilities.getApplicationContext().getCacheDir(), "favicons");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String fileName(String key) {
        return Integer.toHexString(key.hashCode()) + ".png";
    }
}
