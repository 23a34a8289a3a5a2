package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvoro.app.StartPagePushAdItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets a pushed bookmark's picture on a worker thread: from the item's file cache when it was
 * fetched before, else from its URL (then cached), and hands it to the item.
 */
public class IconFetchRunnable implements Runnable {
    private final StartPagePushAdItem item;

    public IconFetchRunnable(StartPagePushAdItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        String iconUrl = StartPagePushAdItem.getIconUrl(item);
        if (iconUrl == null || iconUrl.length() == 0) {
            return;
        }
        String name = Integer.toHexString(iconUrl.hashCode()) + ".png";
        Bitmap icon = StartPagePushAdItem.loadCachedBitmap(item, name);
        if (icon == null) {
            icon = download(iconUrl, "push bookmark icon", true);
            if (icon != null) {
                StartPagePushAdItem.saveCachedBitmap(item, name, icon);
            }
        }
        if (icon != null) {
            StartPagePushAdItem.postIcon(item, icon);
        }
    }

    /**
     * The picture at iconUrl, or null. With okOnly an answer other than 200 gives null at once;
     * without it the body of any answer the connection reads is decoded. Failures are logged
     * under what.
     */
    static Bitmap download(String iconUrl, String what, boolean okOnly) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(iconUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (okOnly && connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap icon = BitmapFactory.decodeStream(in);
            in.close();
            return icon;
        } catch (Exception e) {
            Log.e("lemon_java", what + " " + iconUrl + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
