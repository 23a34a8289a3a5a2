/*
 * Static helpers for an Android app that keep one application Context, set by
 * setApplicationContext, which most other methods then use without a null check, so it has to be
 * set before they run. They decode bundled drawables from numeric type codes, keep a shared
 * screen-sized scratch bitmap, query device, storage, memory and network state, and tidy typed
 * URLs. They also pick non-clashing download names, dump diagnostics to the log or a file, and
 * look up proxies, keeping their credentials in a static list that lives for the whole process.
 * Several methods call BrowserClient for session keys, cached proxy credentials, the tab whitelist
 * and server logs.
 */
package com.fenvoro.lemon_java;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.fenvoro.puffin.R;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CrashHandler;
import unnamed.StringRes;
import unnamed.ScreenSize;
import unnamed.DialogBuilder;

public class LemonUtilities {

    public static final boolean FENVORO_DEBUG = false;
    private static final String LOGTAG = "lemon_java";

    public static final boolean DEVICE_KDDI = false;
    public static final boolean DEVICE_NOOK = false;
    public static final boolean DEVICE_AMAZON = false;
    public static final boolean DEVICE_SB = false;
    public static final boolean DEVICE_ANDROID = true;

    /**
     * Process-wide context shared by every helper; it stays null until setApplicationContext runs,
     * and calling most methods before then throws NullPointerException.
     */
    private static Context sApplicationContext;
    /**
     * Single scratch bitmap handed out by getBitmap; it is only ever replaced by a larger one,
     * never shrunk.
     */
    private static Bitmap sBitmap;

    /**
     * Case-insensitive. Group 1 captures the scheme prefix, either http or https followed by "://"
     * or one of several scheme names followed by a bare colon. Group 2 captures the rest.
     * smartUrlFilter lowercases group 1 only.
     */
    static protected final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)((?:http|https):\\/\\/|(?:inline|data|about|content|javascript|cloudmosa):)(.*)");
    /**
     * Holds the default handler that was in place before catchAllException installed CrashHandler;
     * it also serves as that method's "already installed" flag.
     */
    public static Thread.UncaughtExceptionHandler sUncaughtExceptionHandler = null;

    // Density definition matches the literal meaning
    public static final int DENSITY_LDPI = 0;    // 120dpi
    public static final int DENSITY_MDPI = 1;    // 160dpi
    public static final int DENSITY_HDPI = 2;    // 240dpi
    public static final int DENSITY_XHDPI = 3;    // 320 dpi ~

    // Layout size
    public static final int LAYOUT_SIZE_SMALL = 1;
    /**
     * These values equal the platform's SCREENLAYOUT_SIZE_SMALL through XLARGE (1–4), so they can
     * be compared directly with getDeviceLayoutSize.
     */
    public static final int LAYOUT_SIZE_NORMAL = 2;
    public static final int LAYOUT_SIZE_LARGE = 3;
    public static final int LAYOUT_SIZE_XLARGE = 4;

    /**
     * Type codes accepted by getDrawableBitmap. They share one number space with the BTN_ and
     * SCROLLBAR_ codes below, so every code has to stay distinct for the switch to compile and map
     * correctly.
     */
    public static final int HIGHLIGHT = 0;
    public static final int SLIDER_TRACK_VERTICAL = 41;
    public static final int SLIDER_TRACK_HORIZONTAL = 42;
    public static final int SLIDER_THUMB_VERTICAL = 43;
    public static final int SLIDER_THUMB_HORIZONTAL = 44;
    public static final int IMAGE_PLACE_HOLDER = 45;

    /**
     * Set only by initDataPath; getDataPath returns null until then.
     */
    private static String mDataPath;

    /**
     * Button state codes for getDrawableBitmap. Of the radio codes, only BTN_RADIO_OFF and
     * BTN_RADIO_ON have a drawable; the two disabled radio codes fall to the switch's default.
     */
    public static final int BTN_DEFAULT_NORMAL = 11;
    public static final int BTN_DEFAULT_PRESSED = 10;
    public static final int BTN_DEFAULT_NORMAL_DISABLE = 9;

    public static final int BTN_RADIO_OFF = 8;
    public static final int BTN_RADIO_OFF_DISABLE = 7;
    public static final int BTN_RADIO_ON = 6;
    public static final int BTN_RADIO_ON_DISABLE = 5;

    public static final int BTN_CHECK_OFF = 4;
    public static final int BTN_CHECK_OFF_DISABLE = 3;
    public static final int BTN_CHECK_ON = 2;
    public static final int BTN_CHECK_ON_DISABLE = 1;

    public static final int SCROLLBAR_TRACK_VERTICAL=12;
    public static final int SCROLLBAR_TRACK_HORIZONTAL=13;

    public static final int SCROLLBAR_ARROW_DOWN=14;
    public static final int SCROLLBAR_ARROW_UP=15;
    public static final int SCROLLBAR_ARROW_RIGHT=16;
    public static final int SCROLLBAR_ARROW_LEFT=17;

    public static final int SCROLLBAR_THUMB_VERTICAL=18;
    public static final int SCROLLBAR_THUMB_HORIZONTAL=19;


    public static final int DRAWABLE_HIGHLIGHT = 0;
    public static final int DRAWABLE_BTN_CHECK_ON_DISABLE = 1;
    public static final int DRAWABLE_BTN_CHECK_ON = 2;
    public static final int DRAWABLE_BTN_CHECK_OFF_DISABLE = 3;
    public static final int DRAWABLE_BTN_CHECK_OFF = 4;

    public static final int DRAWABLE_BTN_RADIO_ON_DISABLE = 5;
    public static final int DRAWABLE_BTN_RADIO_ON = 6;

    public static final int ACTIVITY_REQUEST_CODE_FILE_SELECTED = 0x2;
    public static final int ACTIVITY_WALLPAPER_SELECTED = 0x4;
    public static final int ACTIVITY_REQUEST_CODE_DROPBOX_CHOOSER = 0x6;
    public static final int ACTIVITY_REQUEST_CODE_SHARE_EDIT = 0x7;
    public static final int ACTIVITY_REQUEST_CODE_IMAGE_CAPTURE = 0x8;
    public static final int ACTIVITY_REQUEST_CODE_WELCOME_PAGE = 0x9;

    /**
     * Returns whatever setApplicationContext last stored, or null if it has not yet been called.
     */
    static public Context getApplicationContext() {
       return sApplicationContext;
    }

    /**
     * Maps a type code to a bundled drawable and decodes it as ARGB_8888. With inScaled off, the
     * image keeps its stored pixel size whatever the screen density. Slider codes reuse the
     * scrollbar images. Any code without a case returns null, for example BTN_RADIO_ON_DISABLE
     * (5). Each call decodes a fresh bitmap.
     */
    static public Bitmap getDrawableBitmap(int aType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        // -1 serves as the "no match" sentinel that is checked after the switch.
        int resourId = -1;
        switch (aType) {
        case HIGHLIGHT:
            resourId = R.drawable.gray_mask;
            break;

        case BTN_CHECK_OFF_DISABLE:
            resourId = R.drawable.btn_check_off_disable;
            break;

        case BTN_CHECK_OFF:
            resourId = R.drawable.btn_check_off;
            break;

        case BTN_CHECK_ON_DISABLE:
            resourId = R.drawable.btn_check_on_disable;
            break;

        case BTN_CHECK_ON:
            resourId = R.drawable.btn_check_on;
            break;

        case BTN_DEFAULT_NORMAL_DISABLE:
            resourId = R.drawable.btn_default_normal_disable;
            break;

        case BTN_DEFAULT_NORMAL:
            resourId = R.drawable.btn_default_normal;
            break;

        case BTN_DEFAULT_PRESSED:
            resourId = R.drawable.btn_default_pressed;
            break;

        case BTN_RADIO_OFF:
            resourId = R.drawable.btn_input_radio_off;
            break;

        case BTN_RADIO_ON:
            resourId = R.drawable.btn_input_radio_on;
            break;

        case SCROLLBAR_ARROW_DOWN:
            resourId = R.drawable.scrollbar_arrow_down;
            break;

        case SCROLLBAR_ARROW_LEFT:
            resourId = R.drawable.scrollbar_arrow_left;
            break;

        case SCROLLBAR_ARROW_RIGHT:
            resourId = R.drawable.scrollbar_arrow_right;
            break;

        case SCROLLBAR_ARROW_UP:
            resourId = R.drawable.scrollbar_arrow_up;
            break;

        case SCROLLBAR_THUMB_HORIZONTAL:
            resourId = R.drawable.scrollbar_thumb_horizontal;
            break;

        case SCROLLBAR_THUMB_VERTICAL:
            resourId = R.drawable.scrollbar_thumb_vertical;
            break;

        case SCROLLBAR_TRACK_HORIZONTAL:
            resourId = R.drawable.scrollbar_track_horizontal;
            break;

        case SCROLLBAR_TRACK_VERTICAL:
            resourId = R.drawable.scrollbar_track_vertical;
            break;

        case SLIDER_THUMB_HORIZONTAL:
            resourId = R.drawable.scrollbar_thumb_horizontal;
            break;

        case SLIDER_THUMB_VERTICAL:
            resourId = R.drawable.scrollbar_thumb_vertical;
            break;

        case SLIDER_TRACK_HORIZONTAL:
            resourId = R.drawable.scrollbar_track_horizontal;
            break;

        case SLIDER_TRACK_VERTICAL:
            resourId = R.drawable.scrollbar_track_vertical;
            break;

        case IMAGE_PLACE_HOLDER:
            resourId = R.drawable.image_loading;
            break;

        default:
            break;
        }

        if (resourId != -1) {
            return BitmapFactory.decodeResource(sApplicationContext.getResources(), resourId, options);
        }
        return null;
    }

    /**
     * Returns the shared scratch bitmap and reallocates it only when the display is wider or
     * taller than the current one. For example, a 1080×1920 display with an existing 1080×1920
     * bitmap reuses it, while a rotation to 1920×1080 makes the width test fail the fit and
     * allocates anew.
     */
    static public Bitmap getBitmap () {
        Display display = ((WindowManager)sApplicationContext.
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (sBitmap == null || display.getWidth() > sBitmap.getWidth()
                || display.getHeight() > sBitmap.getHeight()) {
            // The old bitmap is recycled, so a caller still holding a reference from an earlier
            // call must not draw with it after a call that reallocates.
            if (sBitmap != null)
                sBitmap.recycle();
            sBitmap = null;
            try {
                // Each side is the larger of the display size and ScreenSize.MIN_BITMAP_SIZE, so
                // small displays still get a bitmap at least that size.
                sBitmap = Bitmap.createBitmap(
                        display.getWidth() > ScreenSize.MIN_BITMAP_SIZE ? display.getWidth() : ScreenSize.MIN_BITMAP_SIZE,
                        display.getHeight() > ScreenSize.MIN_BITMAP_SIZE ? display.getHeight() : ScreenSize.MIN_BITMAP_SIZE,
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // If allocation runs out of memory, the field has already been cleared, so this
                // call and later ones return null until an allocation succeeds.
                e.printStackTrace();
            }
        }
        return sBitmap;
   }

   static public void setApplicationContext(Context aContext) {
       sApplicationContext = aContext;
   }

    /**
     * Builds a lowercase language tag with a hyphen. For example, a default locale of en_US gives
     * "en-us", and a locale with an empty country gives just "en".
     */
    static public String getLocale() {
        StringBuffer locale = new StringBuffer();
        Locale loc = Locale.getDefault();
        String language = loc.getLanguage();
        if (language != null) {
            locale.append(language.toLowerCase());
            String region = loc.getCountry();
            if (region != null && region.length() > 0) {
                locale.append("-");
                locale.append(region.toLowerCase());
            }
        } else {
            locale.append("en");
        }
        return locale.toString();
    }

    /**
     * Model name and build ID joined as "MODEL Build/ID".
     */
    static public String getUAPlatform() {
        return new StringBuffer().append(android.os.Build.MODEL).append(" Build/").append(android.os.Build.ID).toString();
    }

    /**
     * Returns "Android " followed by the release string, or "Android 1.0" when the release string
     * is empty.
     */
    static public String getUAOsCpu() {
        StringBuffer ua = new StringBuffer();
        ua.append("Android ");
        String release = Build.VERSION.RELEASE;
        if (release.length() > 0) {
            ua.append(release);
        } else {
            ua.append("1.0");
        }
        return ua.toString();
    }

    static public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    static public String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns the package versionCode. Any failure, including a missing context, is swallowed and
     * yields 0.
     */
    static public int getClientRevision() {
        int ver = 0;
        try {
            ver = sApplicationContext.getPackageManager().getPackageInfo(
                    sApplicationContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return ver;
    }

    /**
     * Returns the package versionName. Any failure is swallowed and yields an empty string.
     */
    static public String getClientVersion() {
        String ver = "";
        try {
            ver = sApplicationContext.getPackageManager().getPackageInfo(
                    sApplicationContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return ver;
    }

    static public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True only when a connectivity service exists and the active network reports itself
     * available.
     */
    static public boolean isNetworkReachable() {
        ConnectivityManager cm =
            (ConnectivityManager)sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isReachable = false;
        if (cm != null) {
            NetworkInfo active = cm.getActiveNetworkInfo();
            isReachable = active != null && active.isAvailable();
        }

        return isReachable;
    }

    /**
     * Tri-state result: 1 when Wi-Fi is connected or connecting, -1 when only the mobile network
     * is, and 0 when neither is or no connectivity service exists.
     */
    static public int usingWiFi() {
        int isUsingWiFi = 0;

        ConnectivityManager cm =
            (ConnectivityManager)sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean using3G = info == null ? false : info.isConnectedOrConnecting();

            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean usingWiFi = info == null ? false : info.isConnectedOrConnecting();

            // prefer WiFi over MOBILE network always
            if (usingWiFi)
                isUsingWiFi = 1;
            else if (using3G)
                isUsingWiFi = -1;
        }

        return isUsingWiFi;
    }

    /**
     * The apiLevelBeyond checks are inclusive (>=), so apiLevelBeyond9 is true on API 9 itself.
     * The named codes are 9, 11, 12 and 14.
     */
    static public boolean apiLevelBeyond9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    static public boolean apiLevelBeyond11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    static public boolean apiLevelBeyond12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    static public boolean apiLevelBeyond14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Same inclusive comparison with any API number, e.g. apiLevelBeyond(15) is true on API 15 and
     * above.
     */
    static public boolean apiLevelBeyond(int apilevel) {
        return Build.VERSION.SDK_INT >= apilevel;
    }

    static public String getCachePath() {
        return sApplicationContext.getCacheDir().getAbsolutePath();
    }

    /**
     * Kills the current process at once; no lifecycle callbacks or finally blocks run afterwards.
     */
    static public void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The four Shift helpers each return a new 1×1 ARGB_8888 bitmap filled with one opaque colour
     * that has only the named channel at full value. For the A variant that is opaque black, where
     * only alpha is nonzero.
     */
    static public Bitmap getR32Shift() {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xffff0000);
        return b;
    }

    static public Bitmap getG32Shift() {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xff00ff00);
        return b;
    }

    static public Bitmap getB32Shift() {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xff0000ff);
        return b;
    }

    static public Bitmap getA32Shift() {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xff000000);
        return b;
    }

    /**
     * Buckets the display density scale into the DENSITY_ codes. Lower bounds are inclusive, so
     * 0.75 gives LDPI, 1.0 MDPI, 1.5 HDPI, and 2.0 or more XHDPI.
     */
    static public int getDeviceDensityLevel() {
        float density = sApplicationContext.getResources().getDisplayMetrics().density;
        if (density < 1) {
            return DENSITY_LDPI;
        } else if (density < 1.5) {
            return DENSITY_MDPI;
        } else if (density < 2) {
            return DENSITY_HDPI;
        } else {
            return DENSITY_XHDPI;
        }
    }

    static public float getDeviceDensity() {
        return sApplicationContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Masks screenLayout down to its size bits, giving a value from the LAYOUT_SIZE_ range, or 0
     * when the size is undefined.
     */
    static public int getDeviceLayoutSize() {
        return sApplicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Exact, case-insensitive match against two fixed package names. The variant checks that
     * follow use a case-sensitive substring test on the package name instead.
     */
    static public boolean isPuffin() {
        return sApplicationContext.getPackageName().equalsIgnoreCase("com.fenvoro.puffin") ||
                sApplicationContext.getPackageName().equalsIgnoreCase("com.fenvoro.puffinBeta");
    }

    static public boolean isPuffinFree() {
        return sApplicationContext.getPackageName().contains("puffinFree");
    }

    static public boolean isCoreLogicFusion() {
        return sApplicationContext.getPackageName().contains("coreLogicFusion");
    }

    static public boolean isScootle() {
      return sApplicationContext.getPackageName().contains("scootle");
    }

    static public boolean isPuffinAcademy() {
        return sApplicationContext.getPackageName().contains("puffinAcademy");
    }

    static public boolean isPuffinFB() {
        return sApplicationContext.getPackageName().contains("puffinFB");
    }

    static public boolean isPuffinLite() {
        return sApplicationContext.getPackageName().contains("puffinLite");
    }

    static public boolean isPuffinChina() {
        return sApplicationContext.getPackageName().contains("puffinChina");
    }

    static public String smartUrlFilter(final String inUrl) {
        String trimmedUrl = inUrl.trim();
        final boolean hasSpace  = (trimmedUrl.indexOf(' ') != -1);

        // The match runs on the trimmed text, so leading or trailing spaces do not count toward
        // hasSpace.
        final Matcher matcher = ACCEPTED_URI_SCHEMA.matcher(trimmedUrl);

        if (matcher.matches()) {
            // force scheme to lowercase
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase();
            // The string is rebuilt only when lowercasing changed the scheme, which leaves
            // already-lowercase input untouched.
            if (!lcScheme.equals(scheme)) {
                trimmedUrl = lcScheme + matcher.group(2);
            }
            // Spaces are encoded as %20 only when the whole scheme-prefixed string also matches
            // Patterns.WEB_URL; otherwise the spaced string is returned as it is.
            if (hasSpace && Patterns.WEB_URL.matcher(
                    trimmedUrl).matches()) {
                return trimmedUrl.replace(" ", "%20");
            }

            return trimmedUrl;
        }

        // Text containing a space and lacking an accepted scheme is never treated as a URL here;
        // it is returned as entered.
        if (!hasSpace) {
            final Matcher match = Patterns.WEB_URL.matcher(trimmedUrl);
            if (match.matches()) {
                return URLUtil.guessUrl(trimmedUrl);
            }
        }

        // This fallback returns the original, untrimmed argument, not trimmedUrl.
        return inUrl;
    }

    /**
     * Returns midnight at the start of the current day in the default time zone.
     */
    static public Date getStartOfToday() {
        Calendar start = new GregorianCalendar();
        // Calendar field numbers 11–14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so all
        // four are zeroed.
        start.set(11, 0);
        start.set(12, 0);
        start.set(13, 0);
        start.set(14, 0);
        return start.getTime();
    }

    /**
     * Picks the largest unit the size strictly exceeds and formats it with precision decimals
     * using the default locale. For example, (1536, 1) gives "1.5KB", while exactly 1024 is not
     * greater than K and gives "1024B".
     */
    static public String sizeToString(long size, int precision) {

        String format_gb = "%." + precision + "fGB", format_mb = "%." + precision + "fMB", format_kb = "%." + precision + "fKB";
        // (float) casts keep the division fractional; float precision is enough for the few
        // decimals shown.
        if (size > G) {
            return String.format(format_gb, (float) size / (float) G);
        } else if (size > M) {
            return String.format(format_mb, (float) size / (float) M);
        } else if (size > K) {
            return String.format(format_kb, (float) size / (float) K);
        } else {
            return size + "B";
        }
    }

    /**
     * Binary units, so K = 1024 and M = 1048576.
     */
    public final static int K = 1024;
    public final static int M = 1024 * K;
    /**
     * G = 1073741824 still fits in an int; one more factor of 1024 would overflow.
     */
    public final static int G = 1024 * M;

    /**
     * Returns a name not yet used in the public Downloads directory, or null after showing an
     * alert when external storage is not mounted. Only the base name is returned, not the full
     * path. Any directory part of fileName is dropped first.
     */
    static public String checkSaveToFile(final Context context, final String fileName) {
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {

            String msg = context.getString(StringRes.cannot_start_downloading) + " " + fileName;
            String title = "";

            // MEDIA_SHARED selects the "card busy" title; every other unmounted state uses the "no
            // card" title.
            if (!Environment.MEDIA_SHARED.equals(state)) {
                title = context.getString(StringRes.no_sd_card);
            } else {
                title = context.getString(StringRes.sd_card_busy);
            }

            new DialogBuilder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(
                        StringRes.alert_dialog_ok,
                        null)
                .show();
            return null;
        }

        // The candidate always sits in the public Downloads directory.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        final String baseName = new File(fileName).getName();
        File outFile = new File(path, baseName);
        String outFileName = baseName;

        // Counter starts at 1 and tries names until one is free. For example, with report.pdf and
        // report(1).pdf present, the result is report(2).pdf. A name with no dot gets the suffix
        // at the end, and ".bashrc" becomes "(1).bashrc" because the last dot is at index 0.
        int idx = 1;
        while (outFile.exists()) {
                // The file name is already used, append a number to the file name
                int dot = baseName.lastIndexOf(".");
                if (dot == -1) {
                    outFileName = baseName + "(" + idx + ")";
                } else {
                    outFileName = baseName.substring(0, dot)
                                  + "(" + idx + ")" + baseName.substring(dot);
                }
                outFile = new File(path, outFileName);
                idx++;
            }
        // The name is only checked, not reserved; no file is created here.
        return outFileName;
    }

    /**
     * For a directory, deletes only its immediate entries and then the directory itself. Nested
     * entries are not visited, and every delete result is ignored.
     */
    static public void delete(File path) {
        if (path.isDirectory()) {
            String fileList[] = path.list();
            for (int i=0; i<fileList.length; i++) {
                File childFile = new File(path, fileList[i]);
                childFile.delete();
            }
        }
        path.delete();
    }

    /**
     * Stores the path and passes the same string to BrowserClient as its session key, so both stay
     * in step whenever this is called.
     */
    static public void initDataPath(String dataPath) {
        mDataPath = dataPath;
        BrowserClient.setSessionKey(dataPath);
    }

    static public String getDataPath() {
        return mDataPath;
    }

    /**
     * On API 14 and above the platform is asked. Below that the answer depends only on the API
     * level: false for 11–13 and true for older releases.
     */
    static public boolean hasPermanentMenuKey() {
        if (LemonUtilities.apiLevelBeyond14()) {
            return ViewConfiguration.get(sApplicationContext).hasPermanentMenuKey();
        } else if (LemonUtilities.apiLevelBeyond11()) {
            // API version 11 ~ 13, there is no physical menu button
            return false;
        } else {
            // API version ~ 10, there is physical menu button
            return true;
        }
    }

    /**
     * Installs CrashHandler as the default uncaught-exception handler and keeps the previous one
     * in sUncaughtExceptionHandler. If no previous handler existed, the field stays null, so a
     * later call installs another CrashHandler.
     */
    static public void catchAllException() {
        if (sUncaughtExceptionHandler == null) {
            sUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    /**
     * Writes one memory snapshot to the log at error level, taken from both ActivityManager and
     * Debug. The Pss figures are already in kB.
     */
    static public void dumpMemory() {
        ActivityManager actMgr = (ActivityManager)sApplicationContext.getSystemService (Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo actMemInfo = new ActivityManager.MemoryInfo();
        actMgr.getMemoryInfo(actMemInfo);

        Debug.MemoryInfo dbgMemInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(dbgMemInfo);

        Log.e(LOGTAG, "dumpMemory: ========dumpMemory START======");
        Log.e(LOGTAG, "dumpMemory:   Debug TotalPss="+dbgMemInfo.getTotalPss()+ " kB");
        Log.e(LOGTAG, "dumpMemory:  Debug nativePss="+dbgMemInfo.nativePss + " kB");
        Log.e(LOGTAG, "dumpMemory:  Debug dalvikPss="+dbgMemInfo.dalvikPss + " kB");
        Log.e(LOGTAG, "dumpMemory:  Debug otherPss="+dbgMemInfo.otherPss + " kB");

        // availMem, threshold and the native-heap sizes are byte counts divided by 1000, so the
        // figures labelled kB are thousands of bytes, not multiples of 1024.
        Log.e(LOGTAG, "dumpMemory:  ActivityManager availMem="+actMemInfo.availMem/1000 + " kB");
        Log.e(LOGTAG, "dumpMemory:  ActivityManager lowMemory="+actMemInfo.lowMemory);
        Log.e(LOGTAG, "dumpMemory:  ActivityManager threshold="+actMemInfo.threshold/1000 + " kB");
        Log.e(LOGTAG, "dumpMemory:  ActivityManager getMemoryClass="+actMgr.getMemoryClass() + " MB");

        Log.e(LOGTAG, "dumpMemory:  Debug NativeHeapAllocatedSize="+Debug.getNativeHeapAllocatedSize()/1000 + " kB");
        Log.e(LOGTAG, "dumpMemory:  Debug NativeHeapFreeSize="+Debug.getNativeHeapFreeSize()/1000 + " kB");
        Log.e(LOGTAG, "dumpMemory:  Debug NativeHeapSize="+Debug.getNativeHeapSize()/1000 + " kB");
    	Log.e(LOGTAG, "dumpMemory:========dumpMemory END======");
    }

    /**
     * Dumps the current logcat buffer to a timestamped .log file in the app's external files
     * directory and returns its path. The path is returned even when writing failed; failures are
     * only printed.
     */
    static public String saveLog() {
        Time now = new Time();
        now.setToNow();

        String filename = sApplicationContext.getExternalFilesDir(null).getPath() +
            File.separator + now.format2445() + ".log";

        Log.e(LOGTAG,  ">>>>>>>>>>>>>>>>>>>>>>printLog filename=" + filename);

        Process logcat;
        try {
            // -d dumps the buffer and exits, so readLine reaches end of stream. threadtime adds
            // thread and time columns, and *:V includes every tag at every level.
            logcat = Runtime.getRuntime().exec("logcat -d -v threadtime *:V");
            BufferedReader r = new BufferedReader(new InputStreamReader(logcat.getInputStream()));

            try {
                File file = new File(filename);
                file.createNewFile();
                FileWriter fileWriter = new FileWriter(file);

                String line;
                while ((line = r.readLine()) != null) {
                    fileWriter.write(line + "\n");
                }
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The logcat process is destroyed and its reader closed whether or not the file
                // write succeeded. The FileWriter, however, is closed only on the success path.
                logcat.destroy();
                r.close();
            }

            // Registers the new file with the media scanner so it becomes visible to other apps.
            MediaScannerConnection.scanFile(sApplicationContext,
                    new String[] {
                       filename
                    }, null, null);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return filename;
    }

    /**
     * Opens the store details page for a package formed by adding product to a fixed package
     * prefix. If no activity handles the market: link, the exception is swallowed and nothing
     * happens.
     */
    static public void launchAppStoreForProduct(Context context, String product) {
        String productPackage = "com.fenvoro." + product;

        try {
            Intent intent = new Intent();
            String link = "market://details?id=" + productPackage;
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same store link, but for this app's own package, read from the stored application context
     * rather than from the context argument.
     */
    static public void launchAppStoreForUpdate(Context context) {
        try {
            Intent intent = new Intent();
            String link = "market://details?id=" + sApplicationContext.getPackageName();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Total size of the data partition in MiB: block count times block size, divided by 1024
     * twice.
     */
    static public float getTotalDiskSizeInMB() {
        // Get the Directory
        String path = Environment.getDataDirectory().getAbsolutePath();

        StatFs stat = new StatFs(path);
        long blocks = stat.getBlockCount();
        int size_per_block = stat.getBlockSize();
        // The count is cast to float before the multiply, so the product cannot overflow int. For
        // example, 1,000,000 blocks of 4096 bytes give 3906.25.
        return (float) blocks * size_per_block / 1024.0f / 1024.0f;
    }

    static public float getFreeDiskSizeInMB() {
        // Get the Directory
        String path = Environment.getDataDirectory().getAbsolutePath();

        StatFs stat = new StatFs(path);
        // Counts only the blocks available to apps, which can be fewer than the blocks that are
        // free.
        long blocks  = stat.getAvailableBlocks();
        int size_per_block = stat.getBlockSize();
        return (float) blocks * size_per_block / 1024.0f / 1024.0f;
    }

    // Reads the total RAM from the first line of /proc/meminfo, in MB
    static public synchronized int readTotalRam() {
        // 1000 is returned whenever the first line has no digits or reading fails with an
        // IOException.
        int totalMemory=1000;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load;
            try {
                load = reader.readLine().toLowerCase(Locale.getDefault());
            } finally {
                reader.close();
            }

            // Scans the first line from its end to find the last run of digits. For example,
            // "memtotal:   3891204 kb" gives "3891204".
            int i = load.length()-1;
            int j = 0;
            int beginIndex = 0;
            int endIndex = 0;

            // j becomes 1 once a digit is seen. The first non-digit met after that ends the loop,
            // so only the rightmost number is captured.
            while (i >= 0) {
                if (Character.isDigit(load.charAt(i))) {
                    if (j == 0) {
                        endIndex = i+1;
                        beginIndex = i;;
                    } else {
                        beginIndex = i;
                    }
                    j=1;
                } else {
                    if (j != 0)
                        break;
                }
                i--;
            }

            // If no digit was found, both indices stay 0 and the substring is empty, which leaves
            // the default in place.
            String subString = load.substring(beginIndex, endIndex);
            if (subString.length() > 0) {
                totalMemory = Integer.parseInt(subString);
                // Converts to MB from the unit in the lowercased line: 3891204 kb / 1024 = 3800. A
                // gb value is multiplied by 1024, and a line with neither unit is used as it
                // stands.
                if (load.contains("kb")) {
                    totalMemory /= 1024;
                } else if (load.contains("gb")) {
                    totalMemory *= 1024;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return totalMemory;
    }

    /**
     * Raw list of ProxySetting entries that caches credentials per address and port for the life
     * of the process. getProxyCredentials hands out this same list rather than a copy.
     */
    static public ArrayList sProxySettings = new ArrayList();

    static public ArrayList getProxyCredentials() {
        return sProxySettings;
    }

    // Returns the non-direct proxies for the url; HTTP proxies carry cached credentials
    static public ProxySetting[] getProxyList(String url) {
        ProxySelector pSelector = ProxySelector.getDefault();

        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            int i = url.indexOf("://") + 3;
            String tmp = url.substring(i);
            uri = URI.create(url.substring(0, i + (tmp.indexOf("/") + 1)));
        }

        List<Proxy> proxyList = pSelector.select(uri);

        // The first pass counts non-direct proxies so the array can be sized exactly; DIRECT
        // entries are never included in the result.
        int proxyCount = 0;

        for(int i=0; i < proxyList.size(); i++) {
            Proxy p = proxyList.get(i);
            if (p.type() == Proxy.Type.DIRECT) {
                continue;
            }
            proxyCount ++;
        }

        // Proxy.Type has only DIRECT, HTTP and SOCKS, and the second loop fills one slot for each
        // HTTP or SOCKS entry, so every slot is filled.
        ProxySetting[] setting = new ProxySetting[proxyCount];

        int proxyIndex = 0;
        for(int i=0; i < proxyList.size(); i++) {
            Proxy p = proxyList.get(i);
            switch (p.type()) {
            case DIRECT:
                continue;
            case HTTP:
                {
                    setting[proxyIndex] = new ProxySetting();
                    setting[proxyIndex].mType = 2;

                    // The address text is split at its first colon: the text before it becomes the
                    // address and the text after it is parsed as the port. Without a colon the
                    // port keeps its default.
                    int index = p.address().toString().indexOf(":");
                    if (index != -1) {
                        setting[proxyIndex].mAddress = p.address().toString().substring(0, index);
                        setting[proxyIndex].mPort = Integer.parseInt(p.address().toString().substring(index + 1));;
                    } else {
                        setting[proxyIndex].mAddress = p.address().toString();
                    }

                    // to check if we had retrieved this password/username for this proxy
                    boolean isLoaded = false;
                    // Looks in the in-memory cache first, matching on address and port, so
                    // credentials for a proxy already seen are reused.
                    for (int x = 0; x < sProxySettings.size(); ++x) {
                        if (setting[proxyIndex].mAddress.equals(((ProxySetting)sProxySettings.get(x)).mAddress)
                                && setting[proxyIndex].mPort == ((ProxySetting)sProxySettings.get(x)).mPort) {

                            setting[proxyIndex].mUsername = ((ProxySetting)sProxySettings.get(x)).mUsername;
                            setting[proxyIndex].mPassword = ((ProxySetting)sProxySettings.get(x)).mPassword;
                            isLoaded = true;
                            break;
                        }
                    }

                    // On a cache miss, username and password are read from BrowserClient under the
                    // keys "address:port:U" and ":P". The result is then added to the cache, so
                    // the lookup happens once per proxy. With no BrowserClient instance, nothing
                    // is cached and the credentials stay unset.
                    if (!isLoaded && BrowserClient.getInstance() != null) {
                        // retrieving username & password from cache
                        setting[proxyIndex].mUsername = BrowserClient.getInstance().getCacheDirFor(
                                setting[proxyIndex].mAddress + ":" + setting[proxyIndex].mPort + ":U");
                        setting[proxyIndex].mPassword = BrowserClient.getInstance().getCacheDirFor(
                                setting[proxyIndex].mAddress + ":" + setting[proxyIndex].mPort + ":P");

                        // Stores a separate ProxySetting object in the cache, so a caller that
                        // changes the returned array does not change the cache entry.
                        ProxySetting cachProxy = new ProxySetting();
                        cachProxy.mType = setting[proxyIndex].mType;
                        cachProxy.mAddress = setting[proxyIndex].mAddress;
                        cachProxy.mPort = setting[proxyIndex].mPort;
                        cachProxy.mUsername = setting[proxyIndex].mUsername;
                        cachProxy.mPassword = setting[proxyIndex].mPassword;
                        sProxySettings.add(cachProxy);
                    }
                    proxyIndex ++;
                }
                break;
            // SOCKS entries get only their type code; address, port and credentials are left
            // unset.
            case SOCKS:
                setting[proxyIndex] = new ProxySetting();
                setting[proxyIndex].mType = 3;
                proxyIndex ++;
                break;
            }
        }
        return setting;
    }

    /**
     * True only when isPuffinAcademy holds and one other fixed package is installed. A missing
     * package is reported as a NameNotFoundException, which yields false.
     */
    public static boolean isDefaultMobileUIMode() {
        if (isPuffinAcademy()) {
            PackageManager packageManager = sApplicationContext.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.fenvoro.puffinKids", PackageManager.GET_SIGNATURES);
                if (packageInfo != null)
                    return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    /**
     * Hands a URL to an external browser. If one resolving package has a fixed substring in its
     * name, that package is launched directly. Otherwise a chooser lists the other handlers,
     * excluding packages whose names contain either of two fixed substrings. Every exception is
     * swallowed, including URI parse and activity-not-found errors.
     */
    static public void openUrlByOtherBrowser(Context context, String url) {
        try {
            // The URL is parsed as an intent URI, so intent: links can carry extras and a target.
            Intent current = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            current.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component, and on API 15+ the selector, stops the parsed URI from
            // naming which activity runs; resolution then depends on the query below.
            current.setComponent(null);

            if (apiLevelBeyond(15)) {
                current.setSelector(null);
            }

            List<ResolveInfo> infos = context.getPackageManager()
                    .queryIntentActivities(current, 0);

            // If nothing resolves, the method simply returns without telling the caller.
            if (!infos.isEmpty())
            {
                // prefer Chrome when it is installed
                ResolveInfo forcechrome = null;
                // The first package with the fixed substring in its lowercased name wins, and the
                // intent is pinned to that package only.
                for (ResolveInfo info : infos) {
                    if (info.activityInfo.packageName.toLowerCase().contains("chrome")) {
                        forcechrome = info;
                        break;
                    }
                }

                if (forcechrome != null) {
                    current.setPackage(forcechrome.activityInfo.packageName);
                    context.startActivity(current);
                    return;
                }

                // otherwise let the user choose among the other browsers
                List<Intent> intentList = new ArrayList<Intent>();
                // A fresh intent is parsed for each candidate and pinned to its exact activity
                // class, so each chooser entry opens that browser.
                for (ResolveInfo info : infos) {
                    // skip puffin browser
                    if (info.activityInfo.packageName.toLowerCase().contains("puffin") ||
                        info.activityInfo.packageName.toLowerCase().contains("photon"))
                        continue;

                    Intent nextIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    nextIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    nextIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    intentList.add(nextIntent);
                }

                if (intentList.size() > 0) {
                    // The first intent becomes the chooser's main target, and remove(0) keeps it
                    // out of the extra initial intents so it is not listed twice. When every
                    // candidate was skipped, no chooser is shown.
                    Intent chooserIntent = Intent.createChooser(intentList.remove(0), null);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
                    context.startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs each frame of the current thread's stack at warn level, one line per frame. The list
     * includes the frames for getStackTrace and for this method.
     */
    static public void logStackTraceString(String tag, String strPrefix) {
        final StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stackTraceElement.length; i++) {
            Log.w(tag, strPrefix + stackTraceElement[i].toString());
        }
    }

    /**
     * Writes the bitmap as PNG into the app's external files directory under filename, overwriting
     * any existing file. It returns the file path, or null on any exception. try-with-resources
     * closes the stream on both paths.
     */
    public static String writeBitmapToFile(Context context, Bitmap bitmap, String filename) {
        File mydir = context.getExternalFilesDir(null);
        File fileWithinMyDir = new File(mydir, filename);
        try (FileOutputStream out = new FileOutputStream(fileWithinMyDir)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return fileWithinMyDir.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks the URL's host against BrowserClient's loaded whitelist, and the first entry that
     * matches decides the result. A null URL or a URL without a host returns false.
     */
    static public boolean checkLocalTabWhiteList(String url) {
        String host = null;
        if (url != null) {
            Uri parsedUri = Uri.parse(url);
            host = parsedUri.getHost();
        }

        if (host != null) {
            String[] whiteList = BrowserClient.getInstance().getLoadedWhitelist();
            // An entry starting with '*' matches any host ending with the rest of the entry, e.g.
            // "*.example.com" matches "a.example.com" but not "example.com", and that test is
            // case-sensitive. Other entries must equal the host, ignoring case. On API 11+, a
            // matching host is still rejected if it contains one fixed substring, or contains a
            // second one while the full URL contains the first.
            for (int x = 0; x < whiteList.length; ++x) {
                if (whiteList[x].charAt(0) == '*') {
                    String shortWhiteList = whiteList[x].substring(1);
                    if (host.endsWith(shortWhiteList)) {
                        // Disable android youtube play for webkit
                        if (apiLevelBeyond11()
                            && (host.contains("youtube")
                                || (host.contains("ask") && url.contains("youtube")))) {
                            return false;
                        }

                        return true;
                    }
                } else if (host.equalsIgnoreCase(whiteList[x])) {
                    // Disable android youtube play for webkit
                    if (apiLevelBeyond11()
                        && (host.contains("youtube")
                            || (host.contains("ask") && url.contains("youtube")))) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards a named log entry to BrowserClient's session log; when no BrowserClient instance
     * exists, the entry is dropped silently.
     */
    static public void writeServerLog(String logName, String logContent) {
        if (BrowserClient.getInstance() != null) {
            BrowserClient.getInstance().writeSessionLog(logName, logContent);
        }
    }
}
