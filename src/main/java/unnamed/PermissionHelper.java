package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.Arrays;

/**
 * Runtime permissions. Each entry point returns true when every permission asked for is already
 * granted, so the caller goes ahead at once. Otherwise it asks the user for the missing ones and
 * returns false; the callback then hears the answer. Before API level 23 permissions are granted
 * at install, so the answer is always true. The answer reaches the callback only through
 * onRequestPermissionsResult, which the activity must pass its results to.
 */
public class PermissionHelper {
    /** Told whether all the permissions asked for were granted. */
    public interface Callback {
        void onPermissionResult(boolean granted);
    }

    /** Request codes start here so they do not meet the app's activity request codes. */
    private static final int FIRST_REQUEST_CODE = 0x5000;

    private static final SparseArray<Callback> sPending = new SparseArray<Callback>();
    private static int sNextRequestCode = FIRST_REQUEST_CODE;

    public static boolean checkOrRequestPermissions(Activity activity, String[] permissions, Callback callback) {
        return checkAndRequest(activity, permissions, callback);
    }

    public static boolean checkPermissions(Activity activity, String[] permissions, Callback callback) {
        return checkAndRequest(activity, permissions, callback);
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, Callback callback) {
        return checkAndRequest(activity, permissions, callback);
    }

    /**
     * To be called from Activity.onRequestPermissionsResult. Results of requests not made here are
     * ignored. An empty result, as when the request was interrupted, counts as refused.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback;
        synchronized (sPending) {
            callback = sPending.get(requestCode);
            if (callback == null) {
                return;
            }
            sPending.remove(requestCode);
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callback.onPermissionResult(granted);
    }

    private static boolean checkAndRequest(Activity activity, String[] permissions, Callback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] missing = new String[permissions.length];
        int missingCount = 0;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing[missingCount++] = permission;
            }
        }
        if (missingCount == 0) {
            return true;
        }
        missing = Arrays.copyOf(missing, missingCount);
        int requestCode;
        synchronized (sPending) {
            requestCode = sNextRequestCode++;
            sPending.put(requestCode, callback);
        }
        activity.requestPermissions(missing, requestCode);
        return false;
    }
}
