package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.puffin.BookmarksController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Keeps which web apps the user installed from pages, in the "puffin_apps" preferences, so that
 * pages can install, uninstall and ask about them.
 * <p>
 * It also keeps the ordered list of apps the start page shows as tiles: the installed apps (id
 * and page are the URL, title and icon come from the history) and the apps the server offers,
 * read from BrowserClient.getPuffinApps() on every connect. Each server entry is a tab-separated
 * list of key=value pairs (the format of the other server details) with the keys id, title, url,
 * icon and large_icon (Base64 PNG), color (#RRGGBB) and badge (1 for the "new" badge). The order
 * the user gives the tiles and the server apps the user removed are kept in the same preferences.
 * Listeners are told about every change on the main thread.
 */
public class PuffinAppsManager implements ProgressListener {
    private static final String PREFS = "puffin_apps";
    private static final String KEY_INSTALLED = "installed";
    private static final String KEY_ORDER = "order";
    private static final String KEY_REMOVED = "removed";

    private static PuffinAppsManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<PuffinAppInfo> apps = new ArrayList<PuffinAppInfo>();
    private final ArrayList<PuffinAppsListener> listeners = new ArrayList<PuffinAppsListener>();
    private boolean loaded = false;

    private PuffinAppsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PuffinAppsManager forActivity(Activity activity) {
        return getInstance(activity);
    }

    public static synchronized PuffinAppsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PuffinAppsManager(context);
        }
        return instance;
    }

    /** Forgets the instance, so the next forActivity starts over from the preferences. */
    public static synchronized void clear() {
        instance = null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> installed() {
        return new HashSet<String>(prefs().getStringSet(KEY_INSTALLED, new HashSet<String>()));
    }

    /** Returns false when the app was installed already. */
    public boolean installApp(String url) {
        Set<String> apps = installed();
        boolean added = apps.add(url);
        prefs().edit().putStringSet(KEY_INSTALLED, apps).apply();
        if (added && loaded && indexOf(url) == -1) {
            addEntry(installedApp(url));
        }
        return added;
    }

    /** Returns false when the app was not installed. */
    public boolean uninstallApp(String url) {
        Set<String> apps = installed();
        boolean removed = apps.remove(url);
        prefs().edit().putStringSet(KEY_INSTALLED, apps).apply();
        int index = indexOf(url);
        if (removed && index != -1) {
            removeEntry(index);
        }
        return removed;
    }

    public boolean isAppInstalled(String url) {
        return installed().contains(url);
    }

    /**
     * Registers a listener and tells it about every app already in the list (posted, so a view
     * registering from its constructor is complete by then).
     */
    public void addListener(final PuffinAppsListener listener) {
        ensureLoaded();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        final ArrayList<String> known = new ArrayList<String>();
        for (int i = 0; i < apps.size(); i++) {
            known.add(apps.get(i).productId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < known.size(); i++) {
                    listener.addApp(known.get(i));
                }
            }
        });
    }

    /** The app with this id (compared ignoring case), or null. */
    public PuffinAppInfo getAppInfo(String productId) {
        ensureLoaded();
        int index = indexOf(productId);
        return index == -1 ? null : apps.get(index);
    }

    /**
     * Removes the app at index from the list: an installed app is uninstalled, a server app is
     * not offered again.
     */
    public void removeApp(int index) {
        ensureLoaded();
        if (index < 0 || index >= apps.size()) {
            return;
        }
        PuffinAppInfo app = apps.get(index);
        if (installed().contains(app.productId)) {
            uninstallApp(app.productId);
        } else {
            Set<String> removed = new HashSet<String>(prefs().getStringSet(KEY_REMOVED, new HashSet<String>()));
            removed.add(app.productId);
            prefs().edit().putStringSet(KEY_REMOVED, removed).apply();
            removeEntry(index);
        }
    }

    /** Moves an app to another place in the list (no listener is told: the tiles moved already). */
    public void moveApp(int fromIndex, int toIndex) {
        ensureLoaded();
        if (fromIndex < 0 || fromIndex >= apps.size() || toIndex < 0 || toIndex >= apps.size()) {
            return;
        }
        apps.add(toIndex, apps.remove(fromIndex));
        saveOrder();
    }

    /** The server's app list may have changed with the new connection. */
    @Override
    public void onConnected() {
        ensureLoaded();
        BrowserClient client = BrowserClient.getInstance();
        if (client == null) {
            return;
        }
        String[] entries = client.getPuffinApps();
        if (entries == null) {
            return;
        }
        Set<String> removed = prefs().getStringSet(KEY_REMOVED, new HashSet<String>());
        List<String> stored = storedOrder();
        for (int i = 0; i < entries.length; i++) {
            PuffinAppInfo app = parseServerApp(entries[i]);
            if (app == null || removed.contains(app.productId)) {
                continue;
            }
            int index = indexOf(app.productId);
            if (index == -1) {
                insertEntry(app, stored);
            } else {
                apps.set(index, app);
                notifyUpdated(app.productId);
            }
        }
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        ArrayList<PuffinAppInfo> found = new ArrayList<PuffinAppInfo>();
        for (String url : installed()) {
            found.add(installedApp(url));
        }
        // The stored order first, then the rest.
        List<String> ids = storedOrder();
        for (int i = 0; i < ids.size(); i++) {
            for (int j = 0; j < found.size(); j++) {
                if (found.get(j).productId.equals(ids.get(i))) {
                    apps.add(found.remove(j));
                    break;
                }
            }
        }
        apps.addAll(found);
    }

    /** The product ids in the order saveOrder stored them, one per line. */
    private List<String> storedOrder() {
        String order = prefs().getString(KEY_ORDER, "");
        return order.length() > 0 ? Arrays.asList(order.split("\n")) : new ArrayList<String>();
    }

    private int indexOf(String productId) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).productId.equalsIgnoreCase(productId)) {
                return i;
            }
        }
        return -1;
    }

    private PuffinAppInfo installedApp(String url) {
        PuffinAppInfo app = new PuffinAppInfo();
        app.productId = url;
        app.url = url;
        String host = Uri.parse(url).getHost();
        app.title = host != null ? host : url;
        try {
            String title = BookmarksController.queryTitle(url);
            if (title != null && title.length() > 0) {
                app.title = title;
            }
            app.icon = BookmarksController.queryFavicon(url);
        } catch (RuntimeException e) {
            // The tile shows the host and no icon.
        }
        return app;
    }

    private static PuffinAppInfo parseServerApp(String entry) {
        PuffinAppInfo app = new PuffinAppInfo();
        String[] parts = entry.split("\t");
        for (int i = 0; i < parts.length; i++) {
            int equals = parts[i].indexOf('=');
            if (equals == -1) {
                continue;
            }
            String key = parts[i].substring(0, equals);
            String value = Html.fromHtml(parts[i].substring(equals + 1)).toString();
            if ("id".equals(key)) {
                app.productId = value;
            } else if ("title".equals(key)) {
                app.title = value;
            } else if ("url".equals(key)) {
                app.url = value;
            } else if ("icon".equals(key)) {
                app.icon = decodeIcon(value);
            } else if ("large_icon".equals(key)) {
                app.largeIcon = decodeIcon(value);
            } else if ("color".equals(key)) {
                try {
                    app.color = 0xFF000000 | Integer.parseInt(value.replace("#", ""), 16);
                } catch (NumberFormatException e) {
                    app.color = -1;
                }
            } else if ("badge".equals(key)) {
                app.showBadge = "1".equals(value);
            }
        }
        if (app.productId == null || app.url == null) {
            return null;
        }
        if (app.title == null) {
            app.title = app.productId;
        }
        return app;
    }

    private static Bitmap decodeIcon(String base64) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void saveOrder() {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < apps.size(); i++) {
            if (i > 0) {
                order.append('\n');
            }
            order.append(apps.get(i).productId);
        }
        prefs().edit().putString(KEY_ORDER, order.toString()).apply();
    }

    private void addEntry(PuffinAppInfo app) {
        apps.add(app);
        saveOrder();
        final String productId = app.productId;
        tellListeners(listener -> listener.addApp(productId));
    }

    /** Puts a server app where the stored order has it (or at the end) and re-adds the tiles after it. */
    private void insertEntry(PuffinAppInfo app, List<String> stored) {
        int rank = stored.indexOf(app.productId);
        int at = apps.size();
        if (rank != -1) {
            for (int i = 0; i < apps.size(); i++) {
                int other = stored.indexOf(apps.get(i).productId);
                if (other == -1 || other > rank) {
                    at = i;
                    break;
                }
            }
        }
        final int from = at;
        final int tail = apps.size() - at;
        apps.add(at, app);
        saveOrder();
        final ArrayList<String> readd = new ArrayList<String>();
        for (int i = at; i < apps.size(); i++) {
            readd.add(apps.get(i).productId);
        }
        tellListeners(listener -> {
            for (int i = 0; i < tail; i++) {
                listener.removeApp(from);
            }
            for (int i = 0; i < readd.size(); i++) {
                listener.addApp(readd.get(i));
            }
        });
    }

    private void removeEntry(final int index) {
        apps.remove(index);
        saveOrder();
        tellListeners(listener -> listener.removeApp(index));
    }

    private void notifyUpdated(final String productId) {
        tellListeners(listener -> listener.updateApp(productId));
    }

    /** Tells the listeners registered now, later on the main thread. */
    private void tellListeners(Consumer<PuffinAppsListener> event) {
        final ArrayList<PuffinAppsListener> targets = new ArrayList<PuffinAppsListener>(listeners);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < targets.size(); i++) {
                    event.accept(targets.get(i));
                }
            }
        });
    }
}
