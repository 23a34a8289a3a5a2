/*
 * Covers what a page asks of the device through engine callbacks: link menus, downloads, form
 * data, file choosers, printing, plugin video and location. Answers are checked through Engine's
 * recorded calls, started intents, files and shadow services. Each test starts the browser with a
 * view intent, so there are two tabs and page is the active cloud page. The link menu tests bind
 * the main frame first through bindFrame. Printing relies on a project shadow of the print manager
 * that keeps the job name and adapter, and on a shadow page whose page count the test sets.
 */
package com.fenvoro.puffin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.MotionEvent;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.NativePlayerActivity;
import com.fenvoro.lemon_java.PepperObjectView;
import com.fenvoro.lemon_java.PuffinView;

import hoststub.ShadowPrintManager;
import hoststub.ShadowPuffinView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** What a page asks of the device, and what goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class PageServicesTest {
    private final LemonActivity activity =
            BrowserHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/")));
    private final PuffinView page = Engine.page();
    private final List<String> calls = Engine.pageCalls();

    /** The engine binds the page and gives it its main frame, as it does once the page exists. */
    private BrowserFrameView bindFrame() {
        // Returns the frame for tests that call the frame's own callbacks; the link menu tests
        // call it before pressing.
        return Engine.mainFrame(activity);
    }

    private AlertDialog longPressLink() {
        // Both events share the same down time, and the up event comes one second later, so the
        // gesture spans a long press.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // The main looper is advanced by one second while the finger is down, so delayed work
        // queued by the press runs before the highlight arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The highlight box from (40, 90) to (60, 110) contains the touch point (50, 100) and
        // carries the link text and URL the menu acts on.
        page.onBrowserPageDidSetHighlightInfoNativeCallback(40, 90, 60, 110, "Docs", "http://docs.example/a.pdf", null, 0L);
        // The callback must report that it will show the menu; the dialog itself is read after the
        // finger lifts.
        assertTrue(page.showContextMenuForLinkNativeCallback());
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 100, 0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressedLinkMenuCopiesAndOpensTheLink() {
        bindFrame();
        // Item 3 copies the link URL to the device clipboard.
        shadowOf(longPressLink()).clickOnItem(3);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("http://docs.example/a.pdf", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 1 opens the link in a new tab: three tabs in all, since the view intent start
        // already made two, with this page as the new tab's opener.
        shadowOf(longPressLink()).clickOnItem(1);
        TabManager tabs = TabManager.get();
        assertEquals(3, tabs.getTabCount());
        assertEquals("http://docs.example/a.pdf", tabs.getUrl(tabs.getActivePosition()));
        assertEquals(page, tabs.getView(tabs.getOpenerIndex(tabs.getActivePosition())).getView());

        shadowOf(longPressLink()).clickOnItem(4); // Bookmark link: answered as the pickers answer (BookmarksScreenTest)
        ShadowActivity.IntentForResult bookmark = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, bookmark.requestCode);
        List<ResolveInfo> screens = activity.getPackageManager().queryIntentActivities(bookmark.intent, 0);
        assertEquals(1, screens.size()); // one screen takes the action: no chooser
        assertEquals(CombinedTabActivity.class.getName(), screens.get(0).activityInfo.name);
    }

    @Test
    public void savedLinkIsDownloadedToTheDevice() {
        bindFrame();
        // Item 6 saves the link; the download service intent is expected to carry the last part of
        // the path, "a.pdf", as the file name.
        shadowOf(longPressLink()).clickOnItem(6);

        Intent service = Engine.lastStartedService(activity);
        assertTrue(service.getBooleanExtra("addNew", false));
        assertEquals("http://docs.example/a.pdf", service.getStringExtra("url"));
        assertEquals("a.pdf", service.getStringExtra("filename"));
    }

    @Test
    public void formDataIsKeptNewestFirst() throws Exception {
        BrowserFrameView frame = bindFrame();
        // The first save holds two fields, one name=value per line; the second saves only email.
        Engine.call(frame, "onSaveFormDataNativeCallback", "email=a@mail.example\nname=Ann");
        Engine.call(frame, "onSaveFormDataNativeCallback", "email=b@mail.example");

        Properties saved = new Properties();
        // The store is an XML properties file in the app's files directory.
        saved.loadFromXML(new FileInputStream(new File(activity.getFilesDir(), "autoComplete.xml")));
        // The newer email comes first, joined to the older one by a newline, while name keeps its
        // value from the first save.
        assertEquals("b@mail.example\na@mail.example", saved.getProperty("email"));
        assertEquals("Ann", saved.getProperty("name"));
    }

    @Test
    public void chosenFileIsUploadedToThePage() {
        page.onBrowserPageNeedShowFileChooserDialogNativeCallback(true, "image/*");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 2, and the picker intent is wrapped
        // inside it under EXTRA_INTENT, which is where the accepted type is read.
        assertEquals(2, chooser.requestCode);
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The result is delivered against the chooser intent, so the activity can match it to the
        // pending request.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/cat.png"))));

        // The page receives true and the file's path, not its URI.
        assertEquals(List.of("uf[true, /sdcard/cat.png]"), calls);
    }

    @Test
    public void dismissedChooserTellsThePageNothingCame() {
        // No result is delivered: pausing and resuming the activity while the chooser is pending
        // is expected to tell the page that no file came.
        page.onBrowserPageNeedShowFileChooserDialogNativeCallback(true, "");
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);

        assertEquals(List.of("uf[false, null]"), calls);
    }

    @Test
    public void printedPageIsLaidOutAndWrittenByTheEngine() throws Exception {
        ((ShadowPuffinView) Shadow.extract(page)).printPageCount = 2;
        page.onBrowserPagePrintPageNativeCallback();
        ShadowPrintManager printing = Shadow.extract(activity.getSystemService(PrintManager.class));
        // The job name is the page URL without its scheme, here "site.example/".
        assertEquals("site.example/", printing.jobName);

        // ISO A4 is 8270 by 11690 mils; with 300 dpi and no margins the layout is expected to hand
        // the page "prp[[8270, 11690, 300, 300], [0, 0, 0, 0]]".
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        printing.adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }
        }, null);
        assertEquals("prp[[8270, 11690, 300, 300], [0, 0, 0, 0]]", calls.get(0));
        assertEquals(2, laidOut[0].getPageCount());

        File pdf = new File(activity.getCacheDir(), "page.pdf");
        // Writing all pages with a count of two is expected to give one write call per page, 0
        // then 1, after the layout call.
        printing.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});
        assertEquals(List.of("pw[0]", "pw[1]"), calls.subList(1, 3));
    }

    @Test
    public void pluginVideoOpensInTheNativePlayer() throws Exception {
        PepperObjectView plugin = PepperObjectView.createNativeCallback(activity, bindFrame(), 0, 0, 200, 150);
        // The frame file is 160 by 120 times four bytes, matching the 160 by 120 video passed
        // next, and is written under the engine's data path before the video info arrives.
        try (FileOutputStream frame = new FileOutputStream(LemonUtilities.getDataPath() + "frame-1.ppm")) {
            frame.write(new byte[160 * 120 * 4]);
        }
        Engine.call(plugin, "setExternalVideoInfoNativeCallback", "http://video.example/v.m3u8", "video/mp4", "h264",
                160, 120, 2, 60000, "http://site.example/");
        BrowserHost.idle();
        // The last child added to the plugin view is clicked to open the video.
        plugin.getChildAt(plugin.getChildCount() - 1).performClick();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://video.example/v.m3u8", player.getStringExtra("url"));
        // For this video the player intent is expected to carry HLS set to 1, and the duration
        // 60000 passes through unchanged.
        assertEquals(1, player.getIntExtra("HLS", -1));
        assertEquals(60000, player.getIntExtra("duration", 0));
    }

    @Test
    public void grantedLocationIsReportedToTheEngine() {
        Engine.client().enableGPSNativeCallback(true);
        // Turning location on makes the activity ask for permissions; the grant is given both in
        // the shadow application and through the result callback, with two granted results for the
        // permissions the test expects to be asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.5);
        here.setLongitude(8.25);
        here.setTime(System.currentTimeMillis());
        // The simulated location at 47.5, 8.25 is expected to reach the engine as "sp[47.5, 8.25]"
        // once the main looper is idle.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        BrowserHost.idle();

        assertTrue(Engine.clientCalls().toString(), Engine.clientCalls().contains("sp[47.5, 8.25]"));
    }
}
