package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvoro.lemon_java.LemonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed extensions and the site permission store. Extensions are kept by name, in the
 * order they were added, in the shared preferences file "extensions" (one name per line); the
 * engine adds, removes and exports them through the main screen, and the add-ons panel lists and
 * runs them. getPermissionManager gives the one PermissionManager of the application.
 */
public final class ExtensionRepository {
    private static final String PREFS_NAME = "extensions";
    private static final String KEY_EXTENSIONS = "extension_list";

    private static PermissionManager permissionManager = null;

    private ExtensionRepository() {
    }

    private static SharedPreferences prefs() {
        return LemonUtilities.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static List<String> load() {
        List<String> list = new ArrayList<String>();
        String stored = prefs().getString(KEY_EXTENSIONS, "");
        for (String name : stored.split("\n")) {
            if (name.length() > 0) {
                list.add(name);
            }
        }
        return list;
    }

    private static boolean store(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String name : list) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(name);
        }
        return prefs().edit().putString(KEY_EXTENSIONS, sb.toString()).commit();
    }

    /** The installed extensions' names, oldest first; empty when none is installed. */
    public static synchronized String[] getExtensions() {
        List<String> list = load();
        return list.toArray(new String[list.size()]);
    }

    /** Installs an extension; false when the name is empty or already installed. */
    public static synchronized boolean addExtension(String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        List<String> list = load();
        if (list.contains(name.trim())) {
            return false;
        }
        list.add(name.trim());
        return store(list);
    }

    /** Removes an extension; false when it was not installed. */
    public static synchronized boolean removeExtension(String name) {
        List<String> list = load();
        if (name == null || !list.remove(name.trim())) {
            return false;
        }
        return store(list);
    }

    /** The installed extensions' names, one per line. */
    public static synchronized String exportExtensions() {
        return prefs().getString(KEY_EXTENSIONS, "");
    }

    public static synchronized PermissionManager getPermissionManager(Context context) {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(context.getApplicationContext());
        }
        return permissionManager;
    }
}
