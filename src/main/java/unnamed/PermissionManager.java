package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The sites the user allowed, kept in the shared preferences file "site_permissions" (one site
 * per line, in the order they were allowed). Sites are compared ignoring case and surrounding
 * blanks. The engine asks through the main screen whether a site is allowed, adds sites and
 * reads the whole list.
 */
public class PermissionManager {
    private static final String PREFS_NAME = "site_permissions";
    private static final String KEY_ALLOWED = "allowed_sites";

    private final SharedPreferences prefs;

    public PermissionManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private List<String> load() {
        List<String> list = new ArrayList<String>();
        for (String site : prefs.getString(KEY_ALLOWED, "").split("\n")) {
            if (site.length() > 0) {
                list.add(site);
            }
        }
        return list;
    }

    public synchronized boolean isAllowed(String site) {
        if (site == null) {
            return false;
        }
        for (String allowed : load()) {
            if (allowed.equalsIgnoreCase(site.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Adds the site; true when it is allowed afterwards (also when it already was). */
    public synchronized boolean allow(String site) {
        if (site == null || site.trim().length() == 0) {
            return false;
        }
        if (isAllowed(site)) {
            return true;
        }
        String stored = prefs.getString(KEY_ALLOWED, "");
        String updated = stored.length() == 0 ? site.trim() : stored + "\n" + site.trim();
        return prefs.edit().putString(KEY_ALLOWED, updated).commit();
    }

    /** The allowed sites, one per line. */
    public synchronized String getAllowedList() {
        return prefs.getString(KEY_ALLOWED, "");
    }
}
