package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which web apps the user installed from pages, in the "puffin_apps" preferences, so that
 * pages can install, uninstall and ask about them.
 */
public class PuffinAppsManager implements ProgressListener {
    private static final String PREFS = "puffin_apps";
    private static final String KEY_INSTALLED = "installed";

    private static PuffinAppsManager instance;

    private final Context context;

    private PuffinAppsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PuffinAppsManager forActivity(Activity activity) {
        if (instance == null) {
            instance = new PuffinAppsManager(activity);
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
        return added;
    }

    /** Returns false when the app was not installed. */
    public boolean uninstallApp(String url) {
        Set<String> apps = installed();
        boolean removed = apps.remove(url);
        prefs().edit().putStringSet(KEY_INSTALLED, apps).apply();
        return removed;
    }

    public boolean isAppInstalled(String url) {
        return installed().contains(url);
    }
}
