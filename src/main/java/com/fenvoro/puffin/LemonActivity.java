package com.fenvoro.puffin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.app.ConnectionView;
import com.fenvoro.app.DownloadService;
import com.fenvoro.app.FindInPageView;
import com.fenvoro.app.NetworkSpeedView;
import com.fenvoro.app.StartPage;
import com.fenvoro.app.TabBarView;
import com.fenvoro.app.TabSwitchView;
import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.ClickAnimationView;
import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.lemon_java.DiagnosticsView;
import com.fenvoro.lemon_java.GamePadView;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.PuffinView;
import com.fenvoro.lemon_java.TextControl;
import com.fenvoro.lemon_java.URLFetcher;
import com.fenvoro.lemonade.ScreenLockManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DownloadRequest;
import unnamed.BrowserClientListener;
import unnamed.ActivityLifecycle;
import unnamed.LifecycleState;
import unnamed.DownloadTargetDialog;
import unnamed.ScreenSize;
import unnamed.ActivityMonitor;
import unnamed.ActivityInitializer;
import unnamed.DownloadDatabase;
import unnamed.DownloadStatus;
import unnamed.DownloadRecord;
import unnamed.DownloadInfo;
import unnamed.ExtensionRepository;
import unnamed.PermissionManager;
import unnamed.PermissionHelper;
import unnamed.BillingHelper;
import unnamed.InitCoreRunnable;
import unnamed.BackPressResetRunnable;
import unnamed.ReviewClickListener;
import unnamed.SubscriptionCheckListener;
import unnamed.TabUpdateRunnable;
import unnamed.LocalModeRunnable;
import unnamed.ExternalIntentRunnable;
import unnamed.JsAlertOkListener;
import unnamed.JsConfirmOkListener;
import unnamed.JsConfirmCancelListener;
import unnamed.JsConfirmDismissListener;
import unnamed.StartCoreRunnable;
import unnamed.JsPromptOkListener;
import unnamed.JsPromptCancelListener;
import unnamed.JsPromptDismissListener;
import unnamed.SaveLoginYesListener;
import unnamed.SaveLoginNeverListener;
import unnamed.SaveLoginNotNowListener;
import unnamed.GpuAlertListener;
import unnamed.DownloadTargetListener;
import unnamed.OffsetRetryRunnable;
import unnamed.SpeedDialRetryRunnable;
import unnamed.ResumeCoreRunnable;
import unnamed.MouseButtonListener;
import unnamed.KeyboardButtonListener;
import unnamed.GamePadButtonListener;
import unnamed.ConnectivityReceiver;
import unnamed.ExitConfirmListener;
import unnamed.ExitCancelListener;
import unnamed.UploadCallback;
import unnamed.MenuRequest;
import unnamed.MenuSide;
import unnamed.MenuSource;
import unnamed.BrowserControlListener;
import unnamed.TabChangeListener;
import unnamed.UploadInfo;
import unnamed.UploadManager;
import unnamed.UploadListener;
import unnamed.PuffinViewListener;

/**
 * Implements four listener interfaces, and initComponents passes this instance to
 * BrowserClient.create, to TabManager and to every view that reports user actions, so nearly all
 * callbacks in the class arrive on this one object.
 */
public class LemonActivity extends Activity implements BrowserClientListener, BrowserControlListener, TabChangeListener, PuffinViewListener {
	/**
	 * Null until initComponents creates it; onPause, onStop, onConnectionReset and the download
	 * paths call it without a null check, so they rely on setup having finished first.
	 */
	private BrowserClient browserClient = null;
	/**
	 * Null until initComponents; loadUrl, openHelp, onNewIntent and onActivityResult test it and
	 * park the URL in pendingUrl instead of opening a tab.
	 */
	private TabManager tabManager;
	private GlobalGestureLayout gestureLayout;
	private FrameLayout webViewContainer;
	private LinearLayout toolBarLayout;
	private TabBarView tabBarView;
	private UrlBarView urlBarView;
	private ConnectionView connectionView;
	private NetworkSpeedView networkSpeedView;
	/**
	 * Set from BookmarksController.init during initComponents.
	 */
	BookmarksDatabaseHelper historyManager = null;
	PermissionManager permissionManager = null;
	private ExtendedKeyboardView keyboardView = null;
	private FindInPageView findInPageView;
	private StartPage speedDialPage = null;
	/**
	 * Mouse-pad state carried across tab switches: detachView copies it from the outgoing
	 * PuffinView and attachView applies it to the incoming one, or hides the pad when it was off.
	 */
	private boolean mousePadMode = false;
	private Point mousePadPoint = null;
	private Point mouseIconPoint = null;
	private ImageView mouseButton = null;
	private ImageView keyboardButton = null;
	private ImageView gamepadButton = null;
	/**
	 * While true, addPuffinView ignores new views; it is set around restorePages and every
	 * createTab call so that views created through tabManager are not registered a second time as
	 * remote tabs.
	 */
	private boolean ignoreTabAdd;
	/**
	 * URL waiting for tabManager to exist; handleIntent consumes it and clears it during
	 * initComponents.
	 */
	private String pendingUrl = null;
	/**
	 * The pending page upload created by openFileChooser; it is dropped once handed a stream,
	 * cancelled, or reset by a connection reset.
	 */
	private UploadInfo uploadInfo;
	/**
	 * First half of the press-back-twice-to-leave rule in onKeyUp; a BackPressResetRunnable is
	 * posted 2000 ms after the first press.
	 */
	private boolean backPressedOnce;
	private boolean menuAllowed;
	/**
	 * Set by lockLandscape and cleared by unlockOrientation; onPause releases the screen wake
	 * lock, so resumeBrowserClient reads this flag to acquire it again.
	 */
	private boolean keepScreenOn;
	/**
	 * Download id to request, filled only by saveDownloadToCloud; onDownloadStateChanged and
	 * onDownloadProgress ignore any id that is not in it, so local downloads produce no callbacks
	 * here.
	 */
	private Map downloadRequests = new ConcurrentHashMap();
	/**
	 * Notification record id to the custom RemoteViews built for it, so that each progress update
	 * edits the same view; the entry is removed when the download ends or fails.
	 */
	private Map downloadNotifications = new HashMap();
	/**
	 * Short date and time formats used by showDownloadProgress to label a notification with a date
	 * when it is older than today, or with a time otherwise.
	 */
	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	NotificationManager notificationManager;
	/**
	 * Built by registerConnectivityReceiver only when a ConnectivityManager exists;
	 * resumeBrowserClient registers it and onPause unregisters it, and both skip the step while it
	 * is null.
	 */
	private BroadcastReceiver connectivityReceiver = null;
	private IntentFilter connectivityFilter;
	/**
	 * Keeps showGpuAlert to a single dialog for the life of this activity instance.
	 */
	private boolean gpuAlertShown = false;
	/**
	 * Partial CPU lock acquired on each resume and released and nulled on pause; the screen lock
	 * follows keepScreenOn or lockLandscape.
	 */
	private PowerManager.WakeLock cpuWakeLock;
	private PowerManager.WakeLock screenWakeLock;
	private Handler handler = new Handler();
	/**
	 * Last orientation seen, so onConfigurationChanged relayouts only when the orientation really
	 * flips, not on every configuration change.
	 */
	private boolean landscape;
	private UploadManager uploadManager;
	private UploadListener uploadListener;
	/**
	 * Set when openFileChooser launches the chooser and cleared by handleUploadStream; if the
	 * activity resumes while it is still set, resumeBrowserClient treats the chooser as closed
	 * without a file.
	 */
	private boolean fileChooserPending = false;
	
	/**
	 * Posted from the lifecycle callbacks with a 100 ms delay; onPause and onStop remove the
	 * pending resume and start runnables when they have not yet run.
	 */
	private Runnable createRunnable = new InitCoreRunnable(this);
	private Runnable startRunnable = new StartCoreRunnable(this);
	private Runnable resumeRunnable = new ResumeCoreRunnable(this);
	
	/**
	 * Static accessors let helper classes that hold this activity reach its private members; each
	 * returns null for objects that initComponents has not yet created.
	 */
	public static BrowserClient getBrowserClient(LemonActivity activity) {
		return activity.browserClient;
	}
	
	public static TabManager getTabManager(LemonActivity activity) {
		return activity.tabManager;
	}
	
	public static LinearLayout getToolBarLayout(LemonActivity activity) {
		return activity.toolBarLayout;
	}
	
	public static ExtendedKeyboardView getKeyboardView(LemonActivity activity) {
		return activity.keyboardView;
	}
	
	public static void setBackPressedOnce(LemonActivity activity, boolean pressed) {
		activity.backPressedOnce = pressed;
	}
	
	/**
	 * Runs as the last step of resumeBrowserClient, after the active view has been resumed.
	 */
	private void clearWindowBackground() {
		this.getWindow().setBackgroundDrawable(null);
	}
	
	/**
	 * Static entry point to the private initComponents; calling it a second time would create a
	 * second client and tab manager.
	 */
	public static void initCore(LemonActivity activity) {
		activity.initComponents();
	}
	
	/**
	 * Order matters here: the client must exist before TabManager.create receives it, initViews
	 * must run before connectionView, tabBarView and urlBarView are wired up, pages are restored
	 * before handleIntent so that an incoming URL can match a restored tab, and Created is set
	 * last so onStart and onResume can tell setup has finished.
	 */
	private void initComponents() {
		Display display = this.getWindowManager().getDefaultDisplay();
		
		int screenSize;
		// Keeps the longer side whatever the orientation; a display of 800 by 1280 gives 1280, and
		// so does 1280 by 800.
		if(display.getWidth() > display.getHeight()) {
			screenSize = display.getWidth();
		} else {
			screenSize = display.getHeight();
		}
		
		ScreenSize.setScreenSize(screenSize);
		URLFetcher.disableKeepAlive();
		// copyAssetsIfNeeded also sets the data path through LemonUtilities.initDataPath, and it
		// runs before the client is created.
		this.copyAssetsIfNeeded();
		this.registerConnectivityReceiver();
		this.historyManager = BookmarksController.init(this);
		this.permissionManager = ExtensionRepository.getPermissionManager(this);
		ScreenLockManager.init(this.getWindow());
		// This activity fills three of the listener slots; the server name and the debug flag come
		// from default shared preferences set through handleLocalUrl.
		this.browserClient = BrowserClient.create(this, this.getServerSetting(), this, this, this.isDebugConnection());
		this.tabManager = TabManager.create(this, this.browserClient);
		this.tabManager.setActivity(this);
		this.initDimensions();
		this.initViews();
		this.initBilling();
		// connectionView only exists after initViews, so the listener is added afterwards, and it
		// is added before startSession.
		this.browserClient.addConnectionListener(this.connectionView);
		this.browserClient.startSession();
		ActivityInitializer.init(this);
		ActivityMonitor.attach(this);
		// Listeners are added in this order: tab bar, URL bar, then this activity; onTabsReset is
		// called in between so the tab bar starts with no stale entries.
		this.tabManager.addOnTabChangedListener((TabChangeListener)this.tabBarView);
		this.tabBarView.onTabsReset();
		this.tabManager.addOnTabChangedListener((TabChangeListener)this.urlBarView);
		this.tabManager.addOnTabChangedListener(this);
		this.urlBarView.setTabManager(this.tabManager);
		this.getResources().getConfiguration();
		float density = this.getResources().getDisplayMetrics().density;
		
		// Opens the favicon store in the app's private icons directory.
		WebIconDatabase.getInstance().open(this.getDir("icons", Context.MODE_PRIVATE).getPath());
		// restorePages creates views for saved tabs; with the flag set, addPuffinView does not add
		// them again as remote tabs.
		this.ignoreTabAdd = true;
		this.tabManager.restorePages();
		this.ignoreTabAdd = false;
		// The launch intent is handled only after restoring, so a URL that is already open
		// switches to its tab instead of opening a duplicate.
		this.handleIntent(this.getIntent());
		// Started with addNew false, so no download is queued; builds for which isScootle is true
		// skip the service entirely.
		if(!LemonUtilities.isScootle()) {
			Intent serviceIntent = new Intent(this, DownloadService.class);
			serviceIntent.putExtra("addNew", false);
			this.startService(serviceIntent);
		}
		
		// Marks setup as done; onStart and onResume then call startBrowserClient and
		// resumeBrowserClient directly instead of posting runnables.
		ActivityLifecycle.setState(LifecycleState.Created);
	}
	
	/**
	 * Static entry point to the private startBrowserClient.
	 */
	public static void startCore(LemonActivity activity) {
		activity.startBrowserClient();
	}
	
	/**
	 * Undoes what onStop did: onStop disables the service and puts the client in the background,
	 * and this turns the service back on, restarts the connection when the client asks for it, and
	 * brings it to the foreground.
	 */
	private void startBrowserClient() {
		this.browserClient.setServiceEnabled(true);
		if(this.browserClient.needsRestart()) {
			this.browserClient.restartConnection();
		}
		
		this.browserClient.setInBackground(false);
		// Restores the input timeout of 5000 after chooseWallpaper or openFileChooser raised it to
		// 120000 while another app was in front.
		PuffinView.setInputEventTimeout(5000);
		ActivityLifecycle.setState(LifecycleState.Started);
	}
	
	/**
	 * Static entry point to the private resumeBrowserClient.
	 */
	public static void resumeCore(LemonActivity activity) {
		activity.resumeBrowserClient();
	}
	
	/**
	 * Mirrors onPause step by step: client resume, tab timers, wake locks, connectivity receiver
	 * and speed-dial ads, then the active view; it then settles an unfinished file upload and
	 * finally marks the state Resumed.
	 */
	private void resumeBrowserClient() {
		this.browserClient.resume();
		// Records the orientation now, so onConfigurationChanged compares against the value
		// current at resume.
		this.landscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		this.tabManager.resumeTimers();
		PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// onPause releases and nulls both locks, so new ones are built on each resume rather than
		// reused.
		this.cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lemon");
		this.cpuWakeLock.acquire();
		if(this.keepScreenOn) {
			this.screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lemon");
			this.screenWakeLock.acquire();
		}
		
		if(this.connectivityReceiver != null) {
			this.registerReceiver(this.connectivityReceiver, this.connectivityFilter);
		}
		
		this.speedDialPage.resumeAds(this);
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null) {
			currentView.resumeView();
			// onActivityResult runs before onResume; if a file was picked, handleUploadStream has
			// already cleared fileChooserPending, so reaching here means the chooser closed
			// without a result, and the page is told no file was chosen.
			if(this.fileChooserPending && this.uploadInfo != null) {
				this.uploadInfo.setResult(false, (String)null);
				// When the client is not ready, uploadInfo is kept so onConnectionReset can settle
				// it later.
				if(this.browserClient.isReady()) {
					if(!this.uploadInfo.isCompleted()) {
						this.uploadInfo.cancel();
					}
					
					this.uploadInfo = null;
				}
			}
			
		}
		
		this.clearWindowBackground();
		ActivityLifecycle.setState(LifecycleState.Resumed);
	}
	
	/**
	 * Inflates the single layout and looks up every view; click listeners and the gamepad button
	 * depend on the build flavour, and the speed-dial page is created last, after setContentView,
	 * sized to the display.
	 */
	private void initViews() {
		View rootView = LayoutInflater.from(this).inflate(R.layout.lemon_activity, null);
		this.gestureLayout = (GlobalGestureLayout)rootView.findViewById(R.id.global_view);
		this.gestureLayout.setOnBrowserControlListener(this);
		this.webViewContainer = (FrameLayout)rootView.findViewById(R.id.webview);
		this.toolBarLayout = (LinearLayout)rootView.findViewById(R.id.tablet_tool_bar);
		this.urlBarView = (UrlBarView)rootView.findViewById(R.id.url_bar_view);
		this.tabBarView = (TabBarView)rootView.findViewById(R.id.tab_bar_view);
		this.tabBarView.enable();
		this.tabBarView.setOnBrowserControlListener(this);
		this.urlBarView.setOnBrowserControlListener(this);
		// For isScootle and isCoreLogicFusion builds the URL bar starts hidden; showSpeedDialPage
		// shows it again except for isScootle.
		if(LemonUtilities.isScootle() || LemonUtilities.isCoreLogicFusion()) {
			this.urlBarView.setVisibility(View.GONE);
		}
		
		this.findInPageView = (FindInPageView)rootView.findViewById(R.id.find_in_page_view);
		this.keyboardView = (ExtendedKeyboardView)rootView.findViewById(R.id.ext_keyboard_view);
		this.keyboardView.setOnBrowserControlListener(this);
		this.keyboardView.setCopyPasteEnabled(true);
		this.mouseButton = (ImageView)rootView.findViewById(R.id.button_mouse);
		this.keyboardButton = (ImageView)rootView.findViewById(R.id.button_keyboard);
		this.gamepadButton = (ImageView)rootView.findViewById(R.id.button_gamepad);
		// Must come after the three buttons are looked up, because setGlobalButtonsVisible sets
		// their visibility directly.
		this.setGlobalButtonsVisible(true);
		this.mouseButton.setOnClickListener(new MouseButtonListener(this));
		this.keyboardButton.setOnClickListener(new KeyboardButtonListener(this));
		// Only other builds get a gamepad handler; isCoreLogicFusion and isScootle builds hide the
		// button, and setGlobalButtonsVisible never shows it again for them.
		if(!LemonUtilities.isCoreLogicFusion() && !LemonUtilities.isScootle()) {
			this.gamepadButton.setOnClickListener(new GamePadButtonListener(this));
		} else {
			this.gamepadButton.setVisibility(View.GONE);
		}
		
		this.connectionView = (ConnectionView)rootView.findViewById(R.id.connection_view);
		this.networkSpeedView = (NetworkSpeedView)rootView.findViewById(R.id.network_speed_view);
		this.networkSpeedView.updateVisibility();
		// Runs before speedDialPage is created, so applyColorTheme's null check on it matters
		// here; showSpeedDialPage applies the colour later.
		this.applyColorTheme();
		this.setContentView(rootView);
		Display display = this.getWindowManager().getDefaultDisplay();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.gravity = Gravity.TOP;
		this.speedDialPage = new StartPage(this, display.getWidth(), display.getHeight());
		this.speedDialPage.setOnBrowserControlListener(this);
	}
	
	/**
	 * Copies dimension resources into static fields of TabSwitchView, ClickAnimationView,
	 * PuffinView and GamePadView, so the values are shared by every instance of those classes and
	 * must be set before any of them draws.
	 */
	private void initDimensions() {
		// Large and extra-large screens share the large tab-switcher sizes; small, normal and
		// undefined sizes fall to default.
		switch(LemonUtilities.getDeviceLayoutSize()) {
			default:
				TabSwitchView.itemWidth = (int)this.getResources().getDimension(R.dimen.tab_switch_item_width);
				TabSwitchView.itemHeight = (int)this.getResources().getDimension(R.dimen.tab_switch_item_height);
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				TabSwitchView.itemWidth = (int)this.getResources().getDimension(R.dimen.tab_switch_item_width_large);
				TabSwitchView.itemHeight = (int)this.getResources().getDimension(R.dimen.tab_switch_item_height_large);
		}
		
		TabSwitchView.swipeThreshold = (int)this.getResources().getDimension(R.dimen.tab_switch_max_delete_animation_distance);
		ClickAnimationView.initialRadius = (int)this.getResources().getDimension(R.dimen.click_animation_init_radius);
		ClickAnimationView.maxRadius = (int)this.getResources().getDimension(R.dimen.click_animation_max_radius);
		// The base radius sits 3 pixels inside the maximum; a maximum of 30 pixels gives 27.
		ClickAnimationView.baseRadius = ClickAnimationView.maxRadius - 3;
		switch(LemonUtilities.getDeviceLayoutSize()) {
			// Small and normal layouts get only the X and Y gamepad buttons; the A and B bounds
			// are empty rectangles of zero size.
			default:
				PuffinView.gamePadWidth = (int)this.getResources().getDimension(R.dimen.gamepad_width);
				PuffinView.gamePadHeight = (int)this.getResources().getDimension(R.dimen.gamepad_height);
				GamePadView.buttonXBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_x_left), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_top), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_right), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_bottom));
				GamePadView.buttonYBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_y_left), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_top), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_right), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_bottom));
				GamePadView.buttonABounds = new Rect(0, 0, 0, 0);
				GamePadView.buttonBBounds = new Rect(0, 0, 0, 0);
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				PuffinView.gamePadWidth = (int)this.getResources().getDimension(R.dimen.gamepad_width_large);
				PuffinView.gamePadHeight = (int)this.getResources().getDimension(R.dimen.gamepad_height_large);
				GamePadView.buttonXBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_x_left_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_top_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_right_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_bottom_large));
				GamePadView.buttonYBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_y_left_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_top_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_right_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_bottom_large));
				GamePadView.buttonABounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_a_left_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_a_top_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_a_right_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_a_bottom_large));
				GamePadView.buttonBBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_b_left_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_b_top_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_b_right_large), (int)this.getResources().getDimension(R.dimen.gamepad_button_b_bottom_large));
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				PuffinView.gamePadWidth = (int)this.getResources().getDimension(R.dimen.gamepad_width_xlarge);
				PuffinView.gamePadHeight = (int)this.getResources().getDimension(R.dimen.gamepad_height_xlarge);
				GamePadView.buttonXBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_x_left_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_top_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_right_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_x_bottom_xlarge));
				GamePadView.buttonYBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_y_left_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_top_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_right_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_y_bottom_xlarge));
				GamePadView.buttonABounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_a_left_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_a_top_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_a_right_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_a_bottom_xlarge));
				GamePadView.buttonBBounds = new Rect((int)this.getResources().getDimension(R.dimen.gamepad_button_b_left_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_b_top_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_b_right_xlarge), (int)this.getResources().getDimension(R.dimen.gamepad_button_b_bottom_xlarge));
				break;
		}
		
	}
	
	/**
	 * Only builds the filter and receiver; registration happens in resumeBrowserClient and
	 * unregistration in onPause, so the receiver is active only while resumed.
	 */
	private void registerConnectivityReceiver() {
		ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null) {
			this.connectivityFilter = new IntentFilter();
			this.connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			this.connectivityReceiver = new ConnectivityReceiver(this);
		}
	}
	
	// Resets cached fonts after an update and copies bundled assets that are not yet on disk.
	private void copyAssetsIfNeeded() {
		// Holds the client revision from the last launch, used to detect an update.
		File versionFile = new File(this.getDir("version", Context.MODE_PRIVATE), "version.txt");
		int clientRevision = LemonUtilities.getClientRevision();
		boolean revisionChanged;
		if(versionFile.exists()) {
			String savedRevision = "";
			try {
				FileInputStream fileStream = new FileInputStream(versionFile);
				InputStreamReader streamReader = new InputStreamReader(fileStream);
				BufferedReader reader = new BufferedReader(streamReader);
				String line = reader.readLine();
				savedRevision = "";
				// Joins every line with no separator, so a file holding "12" then "34" reads as
				// "1234".
				for(; line != null; line = reader.readLine()) {
					savedRevision = savedRevision + line;
				}
				
				streamReader.close();
				fileStream.close();
				reader.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			// A read failure leaves savedRevision empty, which never equals the revision string,
			// so the font caches are reset; a saved "1234" with revision 1235 also counts as
			// changed.
			revisionChanged = !savedRevision.equals(String.valueOf(clientRevision));
		} else {
			revisionChanged = true;
		}

		if(revisionChanged) {
			// Both the external and the private font directories are removed, then the new
			// revision is written so the reset happens once per update.
			LemonUtilities.delete(new File(this.getExternalFilesDir((String)null), "fonts"));
			LemonUtilities.delete(this.getDir("fonts", Context.MODE_PRIVATE));

			try {
				FileOutputStream versionStream = new FileOutputStream(versionFile);
				versionStream.write(String.valueOf(clientRevision).getBytes());
				versionStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		AssetManager assets = this.getResources().getAssets();
		File certificateDir = this.getDir("certificate", Context.MODE_PRIVATE);
		int lastSlash = certificateDir.getAbsolutePath().lastIndexOf("/");
		// Passes the parent of the certificate directory with a trailing slash; a directory at
		// /a/b/app_certificate gives /a/b/.
		LemonUtilities.initDataPath(certificateDir.getAbsolutePath().substring(0, lastSlash + 1));
		File certificateFile = new File(certificateDir, "cacert.pem");
		// The certificate bundle is copied only when missing, so an existing copy is kept across
		// updates.
		if(!certificateFile.exists()) {
			InputStream input = null;
			FileOutputStream output = null;

			try {
				input = assets.open("cacert.pem");
				output = new FileOutputStream(certificateFile);
				byte[] buffer = new byte[1024];
				// Copies in chunks of up to 1024 bytes while the asset stream reports bytes
				// available; on IOException the partial file is deleted so the next launch tries
				// again.
				while (input.available() > 0) {
					int count = input.read(buffer, 0, 1024);
					if(count > 0) {
						output.write(buffer, 0, count);
					}
				}

				output.close();
			} catch (IOException e) {
				certificateFile.delete();
				e.printStackTrace();
			} finally {
				if(input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}

				if(output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// The favorites are seeded only while the count preference is absent, read as -1; once any
		// code stores a count, this copy is skipped.
		if(this.getSharedPreferences("speed_dial_fav", Context.MODE_PRIVATE).getInt("speed_dial_fav_count", -1) == -1) {
			try {
				File favoriteDir = this.getDir("speed_dial_fav", Context.MODE_PRIVATE);
				String[] favoriteNames = assets.list("speed_dial_fav");

				for (int index = 0; index < favoriteNames.length; ++index) {
					File favoriteFile = new File(favoriteDir, favoriteNames[index]);
					// Files already present are left as they are, so a partly finished copy from
					// an earlier launch is completed without overwriting anything.
					if (!favoriteFile.exists()) {
						InputStream input = null;
						FileOutputStream output = null;

						try {
							input = assets.open("speed_dial_fav/" + favoriteNames[index]);
							output = new FileOutputStream(favoriteFile);
							byte[] buffer = new byte[1024];

							while (input.available() > 0) {
								int count = input.read(buffer, 0, 1024);
								if(count > 0) {
									output.write(buffer, 0, count);
								}
							}
						} catch (IOException e) {
							favoriteFile.delete();
							e.printStackTrace();
						} finally {
							if(input != null) {
								try {
									input.close();
								} catch (IOException e) {
								}
							}

							if(output != null) {
								try {
									output.close();
								} catch (IOException e) {
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initBilling() {
		this.billingHelper = new BillingHelper(this);
		
	}
	
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();
		String url;
		if(Intent.ACTION_VIEW.equals(action) && data != null) {
			url = data.toString().replace("puffin://", "");
		} else if(this.pendingUrl != null) {
			url = this.pendingUrl;
			this.pendingUrl = null;
		} else {
			url = null;
		}
		
		if(url != null) {
			// An URL already open in some tab switches to that tab; otherwise it opens a new tab
			// at the first free position with no opener.
			int tabIndex = this.tabManager.findTabPosition(url);
			if(tabIndex == -1) {
				this.openTab(-1, url, -1);
			} else {
				this.switchToTab(tabIndex);
			}
		}
		
	}
	
	private boolean isExternalUrl(String url) {
		return !url.startsWith("https://play.google.com/store") && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("fenvoro://") || url.startsWith("about:") || url.startsWith("javascript:"));
	}
	
	private void handleLocalUrl(String url) {
		if(url.startsWith("fenvoro://local/")) {
			String message = "";
			String command = url.substring("fenvoro://local/".length());
			if(command.startsWith("config?")) {
				// Only the key "server" is acted on; "config?server=abc&x=1" sets the server to
				// abc and ignores x.
				String[] pairs = command.substring("config?".length()).split("&");
				
				for(int index = 0; index < pairs.length; ++index) {
					// "server=" and "server" both give an empty value; "server=a=b" gives "a",
					// since only the second split part is used.
					String[] pair = pairs[index].split("=");
					String key = pair[0];
					String value;
					if(pair.length > 1) {
						value = pair[1];
					} else {
						value = "";
					}
					
					if(key.equals("server")) {
						message = message + "SET server to " + value + "\n";
						this.setServerSetting(value);
					}
				}
			} else if(command.startsWith("query?")) {
				String[] keys = command.substring("query?".length()).split("&");
				
				for(int index = 0; index < keys.length; ++index) {
					if(keys[index].equals("server")) {
						String server = this.getServerSetting();
						// An empty stored server is reported as "LBS", the name the reset command
						// gives the default.
						if(server.length() <= 0) {
							server = "LBS";
						}
						
						message = message + "server=" + server + "\n";
					} else if(keys[index].equals("version")) {
						try {
							// If the package lookup fails, the version line is left out of the
							// message.
							PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
							message = message + "version=" + packageInfo.versionCode + "\n";
						} catch (Exception e) {
						}
					}
				}
			} else if(command.startsWith("reset")) {
				// An empty server preference selects the default, and the debug flag is cleared as
				// well.
				message = "" + "RESET server to default value (LBS)\n";
				this.setServerSetting("");
				this.setDebugConnection(false);
			} else if(command.startsWith("debug")) {
				// The flag is only read when the client is created in initComponents, so it takes
				// effect on the next launch, as the message tells the user.
				message = "" + "Enable debug connection mode. Please force close and restart Puffin.\n";
				this.setDebugConnection(true);
			} else if(command.startsWith("log")) {
				if (this.browserClient != null) {
					String log = this.browserClient.getConnectionLog();
					(new ConnectionLogView(this, log)).show();
				}
			} else if (command.startsWith("savelog")) {
				LemonUtilities.saveLog();
			}
			
			if(message.length() > 0) {
				(new AlertDialog.Builder(this)).setTitle("Acme").setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, null).show();
			}
		}
	}
	
	/**
	 * Returns an empty string when unset; BrowserClient.create receives that value unchanged.
	 */
	private String getServerSetting() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String server = preferences.getString("server", "");
		return server;
	}
	
	private void setServerSetting(String server) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("server", server);
		editor.commit();
	}
	
	private boolean isDebugConnection() {
		// Stored as the string "yes" or an empty string rather than a boolean; any other stored
		// text also reads as false.
		return PreferenceManager.getDefaultSharedPreferences(this).getString("debugConnection", "").equals("yes");
	}
	
	private void setDebugConnection(boolean enabled) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		String value;
		if(enabled) {
			value = "yes";
		} else {
			value = "";
		}
		
		editor.putString("debugConnection", value);
		editor.commit();
	}
	
	/**
	 * Does almost nothing itself: the heavy setup runs later from createRunnable, so views, client
	 * and tabs do not yet exist when onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before any content is set; initViews calls setContentView later,
		// inside initComponents.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LemonUtilities.setApplicationContext(this);
		this.handler.postDelayed(this.createRunnable, 100L);
		this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle extras = this.getIntent().getExtras();
		// Extras arrive when a download notification or the download service opens this activity;
		// "downloadActivity" opens the download menu, otherwise the download URL and id are sent
		// to the client.
		if(extras != null) {
			if(extras.getBoolean("downloadActivity")) {
				MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.DOWNLOAD);
				// The views are made by createRunnable, posted above with the same delay.
				this.handler.postDelayed(() -> this.gestureLayout.openMenu(request), 100L);
			} else {
				// Deferred with the same 100 ms delay, because handleDownloadExtras calls
				// browserClient, which initComponents has not yet created.
				this.handler.postDelayed(() -> this.handleDownloadExtras(extras), 100L);
			}
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(ActivityLifecycle.state != LifecycleState.Created && ActivityLifecycle.state != LifecycleState.Stopped) {
			if(ActivityLifecycle.state == LifecycleState.Init) {
				// Handler messages with equal delay run in the order they were posted, so this
				// runs after createRunnable, which was posted first in onCreate.
				this.handler.postDelayed(this.startRunnable, 100L);
			}
		} else {
			this.startBrowserClient();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(ActivityLifecycle.state != LifecycleState.Started && ActivityLifecycle.state != LifecycleState.Paused) {
			if(ActivityLifecycle.state == LifecycleState.Init || ActivityLifecycle.state == LifecycleState.Created) {
				this.handler.postDelayed(this.resumeRunnable, 100L);
			}
		} else {
			this.resumeBrowserClient();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(ActivityLifecycle.state == LifecycleState.Resumed) {
			this.browserClient.pause();
			this.browserClient.suspendBrowser();
			this.findInPageView.hide();
			this.tabManager.pauseTimers();
			ComboPuffinView currentView = this.tabManager.getActiveView();
			if(currentView != null) {
				currentView.pauseView();
			}
			
			// Tabs are saved here on every pause; onSaveInstanceState stores nothing, so this is
			// where open pages persist.
			this.tabManager.savePages();
			if(this.cpuWakeLock != null) {
				this.cpuWakeLock.release();
				this.cpuWakeLock = null;
			}
			
			if(this.screenWakeLock != null) {
				this.screenWakeLock.release();
				this.screenWakeLock = null;
			}
			
			// A receiver that was never registered, because the activity never reached Resumed, is
			// never unregistered, since this branch needs Resumed.
			if(this.connectivityReceiver != null) {
				this.unregisterReceiver(this.connectivityReceiver);
			}
			
			this.speedDialPage.pauseAds();
		} else {
			this.handler.removeCallbacks(this.resumeRunnable);
		}
		
		ActivityLifecycle.setState(LifecycleState.Paused);
	}
	
	@Override
	protected void onStop() {
		// From Paused or Started the active view is paused and the client moves to the background;
		// from Init or Created the queued startRunnable is removed instead.
		super.onStop();
		if(ActivityLifecycle.state == LifecycleState.Paused || ActivityLifecycle.state == LifecycleState.Started) {
			ComboPuffinView currentView = this.tabManager.getActiveView();
			if(currentView != null) {
				currentView.pauseView();
			}
			
			this.browserClient.setInBackground(true);
			// finishRequested is set only by exit, so a user exit releases the client, while an
			// ordinary stop only disables the service, which startBrowserClient turns back on.
			if(this.finishRequested) {
				this.browserClient.release();
			} else {
				this.browserClient.setServiceEnabled(false);
			}
		} else if(ActivityLifecycle.state == LifecycleState.Init || ActivityLifecycle.state == LifecycleState.Created) {
			this.handler.removeCallbacks(this.startRunnable);
		}
		
		ActivityLifecycle.setState(LifecycleState.Stopped);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.billingHelper != null) {
			this.billingHelper.dispose();
			this.billingHelper = null;
		}
		
		LemonUtilities.killProcess();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				this.loadUrl(data.getAction());
			}
		} else if(requestCode == 1) {
			if(data != null && resultCode == Activity.RESULT_OK && data != null) {
				String url = data.getAction();
				// When a result comes back before setup, the URL waits in pendingUrl, and
				// handleIntent opens it during initComponents.
				if(this.tabManager == null) {
					this.pendingUrl = url;
				} else {
					int tabIndex = this.tabManager.findTabPosition(url);
					if(tabIndex != -1) {
						this.switchToTab(tabIndex);
					} else {
						this.openTab(-1, url, -1);
					}
				}
			}
		} else if(requestCode == 2) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				this.handleChooserResult(data.getData());
			}
		} else if(requestCode == 3) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				String action = data.getAction();
				// "edit_page" opens the extensions page; any other action string is run as an
				// extension on the active view, the same split that runExtension uses.
				if(action.equals("edit_page")) {
					this.loadUrl("http://www.site.example/extensions/");
				} else {
					this.tabManager.getActiveView().executeExtension(action, "");
				}
			}
		} else if(requestCode == 4) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				Uri wallpaperUri = data.getData();
				this.speedDialPage.setWallpaperPath(wallpaperUri);
			}
		} else if(requestCode == 5) {
			Log.e("lemon_java", "onActivityResult ACTIVITY_REQUEST_CODE_IN_APP_BILLING");
			// The result goes to super only when the billing helper exists and declines it.
			if (this.billingHelper != null && !this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLandscape;
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		
		if(this.landscape != isLandscape) {
			this.landscape = isLandscape;
			if(this.tabManager != null) {
				ComboPuffinView currentView = this.tabManager.getActiveView();
				if(currentView != null) {
					currentView.relayout();
				}
			}
			
			if(this.speedDialPage != null) {
				Display display = this.getWindowManager().getDefaultDisplay();
				this.speedDialPage.resizeTabs(newConfig.orientation, display.getWidth());
			}
			
			if(this.browserClient != null) {
				this.browserClient.setLandscape(this.landscape);
			}
		}
		
		// A hidden hardware keyboard also hides the on-screen extended keyboard.
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES && this.keyboardView != null) {
			this.keyboardView.hideKeyboard();
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if(extras != null) {
			if(extras.getBoolean("downloadActivity")) {
				MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.DOWNLOAD);
				this.gestureLayout.openMenu(request);
			} else {
				this.handleDownloadExtras(extras);
			}
		}
		
		intent.getAction();
		Uri data = intent.getData();
		if(data != null) {
			String url = data.toString().replace("puffin://", "");
			intent.getType();
			// The "currentTab" extra is set by launchExternalIntent, so an URL that resolved back
			// to this activity loads in place; URLs that filter to a local command are kept off
			// that path.
			boolean inCurrentTab = intent.getBooleanExtra("currentTab", false) && !LemonUtilities.smartUrlFilter(url).startsWith("fenvoro://local/");
			// Stored so that later getIntent calls see this intent rather than the one that
			// launched the activity.
			this.setIntent(intent);
			if(this.tabManager != null) {
				if(this.gestureLayout != null) {
					this.gestureLayout.closeMenu();
				}
				
				int tabIndex = this.tabManager.findTabPosition(url);
				if(inCurrentTab) {
					this.loadUrl(url);
				} else if(tabIndex == -1) {
					this.openTab(-1, url, -1);
				} else {
					this.switchToTab(tabIndex);
				}
			}
			
			// Set in both cases, including after the URL was already opened above.
			this.pendingUrl = url;
		}
		
	}
	
	@Override
	public void onLowMemory() {
		if(this.tabManager != null) {
			this.tabManager.onLowMemory();
		}
		
		if(this.browserClient != null) {
			this.browserClient.nativeOnLowMemory();
		}
		
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Traced with the standard level values: 10 (running low) and anything above 40, such as
		// 60 or 80, free the native side only; 5 (running moderate) runs the full onLowMemory; 15,
		// 20 and 40 do nothing.
		if(level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && level <= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
				this.onLowMemory();
			}
		} else if(this.browserClient != null) {
			this.browserClient.nativeOnLowMemory();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(event.isTracking() && !event.isCanceled()) {
					if(this.gestureLayout == null || !this.gestureLayout.dismissMenu()) {
						if(this.findInPageView != null && this.findInPageView.getVisibility() == View.VISIBLE) {
							this.findInPageView.hide();
						} else if(this.tabManager != null) {
							ComboPuffinView currentView = this.tabManager.getActiveView();
							if(currentView == null || !currentView.dismissCustomView()) {
								if(this.keyboardView != null && this.keyboardView.getVisibility() == View.VISIBLE) {
									this.hideKeyboard();
								} else if(currentView != null && currentView.getView() instanceof PuffinView && ((PuffinView)currentView.getView()).isMenuShowing()) {
									((PuffinView)currentView.getView()).hideMenu();
								} else if(currentView != null && currentView.canGoBack() && !LemonUtilities.isCoreLogicFusion()) {
									currentView.goBack();
								} else if(LemonUtilities.isCoreLogicFusion()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setTitle(R.string.exit_corelogic).setMessage(R.string.confirm_exit_corelogic).setPositiveButton(R.string.exit, new ExitConfirmListener(this)).setNegativeButton(R.string.alert_dialog_cancel, new ExitCancelListener(this)).show();
								} else if(!this.backPressedOnce) {
									this.backPressedOnce = true;
									this.handler.postDelayed(new BackPressResetRunnable(this), 2000L);
									Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
								} else {
									this.moveTaskToBack(true);
								}
							}
						}
					}

					handled = true;
				} else if(this.keyboardView != null && this.keyboardView.getVisibility() == View.VISIBLE) {
					this.hideKeyboard();
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				// The URL edit box is hidden only when toggleMenu returns true; the tool bar is
				// moved back into view either way.
				if(this.gestureLayout.toggleMenu()) {
					this.urlBarView.hideUrlEdit();
				}

				this.resetToolBarPosition();
				handled = true;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				// The search key opens URL editing but is not marked handled, so super.onKeyUp
				// also receives it.
				this.urlBarView.showUrlEdit();
				break;
		}

		return handled || super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void reload() {
		this.closeOptionsMenu();
		this.hidePuffinMenu();
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null) {
			currentView.reloadPage();
		}
		
	}
	
	@Override
	public void loadUrl(String url) {
		if(this.tabManager == null) {
			this.pendingUrl = url;
		} else if(url != null) {
			this.hidePuffinMenu();
			String filteredUrl = LemonUtilities.smartUrlFilter(url);
			ComboPuffinView currentView = this.tabManager.getActiveView();
			// After launchExternalIntent, the method goes on to load the same URL in the current
			// view; only local commands return early.
			if(!this.isExternalUrl(filteredUrl)) {
				this.launchExternalIntent(filteredUrl);
			} else if(filteredUrl.startsWith("fenvoro://local/")) {
				this.handleLocalUrl(filteredUrl);
				return;
			}
			
			if(currentView != null) {
				boolean mobileListed = this.isMobileWhiteListed(filteredUrl);
				// White lists are applied before the load so the view starts the page in the right
				// mode; the tab record and URL bar are updated before loading as well.
				currentView.applyWhiteList(this.isDesktopWhiteListed(filteredUrl), mobileListed, (String)null);
				this.urlBarView.setUrl(filteredUrl);
				this.tabManager.setUrl(this.tabManager.getActivePosition(), filteredUrl);
				currentView.loadUrl(filteredUrl);
				this.hideSpeedDialPage();
			}
		}
		
	}
	
	@Override
	public void goBack() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView.getView() == null || !(currentView.getView() instanceof PuffinView) || !PuffinView.isTheaterMode((PuffinView)currentView.getView())) {
			this.hidePuffinMenu();
			currentView.goBack();
		}
		
	}
	
	@Override
	public void goForward() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView.getView() == null || !(currentView.getView() instanceof PuffinView) || !PuffinView.isTheaterMode((PuffinView)currentView.getView())) {
			this.hidePuffinMenu();
			currentView.goForward();
		}
		
	}

	@Override
	public void runExtension(String action) {
		if(action.equals("edit_page")) {
			this.loadUrl("http://www.site.example/extensions/");
		} else {
			this.tabManager.getActiveView().executeExtension(action, "");
		}
		
	}
	
	@Override
	public void sharePage() {
		int currentIndex = this.tabManager.getActivePosition();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, this.tabManager.getUrl(currentIndex));
		intent.putExtra(Intent.EXTRA_SUBJECT, this.tabManager.getTitle(currentIndex));

		try {
			this.startActivity(Intent.createChooser(intent, this.getString(R.string.choosertitle_sharevia)));
		} catch (ActivityNotFoundException e) {
			(new AlertDialog.Builder(this)).setTitle(R.string.application_not_available).setMessage(R.string.application_not_available).setPositiveButton(R.string.alert_dialog_ok, null).show();
		}
	}
	
	@Override
	public void showFindInPage() {
		this.hidePuffinMenu();
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView && (this.speedDialPage == null || this.speedDialPage.getVisibility() != View.VISIBLE)) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			if(!PuffinView.isTheaterMode(puffinView)) {
				this.findInPageView.setPuffinView(puffinView);
				this.findInPageView.show();
			}
		}
		
	}
	
	@Override
	public void openHelp() {
		String url;
		if(LemonUtilities.isPuffinAcademy()) {
			url = "http://www.learning.example/help";
		} else {
			url = "http://www.site.example/help/";
		}
		
		if(this.tabManager == null) {
			this.pendingUrl = url;
		} else {
			int tabIndex = this.tabManager.findTabPosition(url);
			if(tabIndex != -1) {
				this.switchToTab(tabIndex);
			} else {
				this.openTab(-1, url, -1);
			}
		}
		
	}
	
	@Override
	public void togglePuffinMenu() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			if(puffinView.isMenuShowing()) {
				puffinView.hideMenu();
			} else {
				this.hideToolBarForPuffin();
				this.findInPageView.hide();
				puffinView.showMenu();
			}
		}
		
	}
	
	/**
	 * Called at the start of most navigation actions so an open PuffinView menu does not stay over
	 * the new page.
	 */
	private void hidePuffinMenu() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).hideMenu();
		}
		
	}
	
	@Override
	public void showDefaultKeyboard() {
		// A null control with input type 0 opens the keyboard without binding it to a page field.
		this.showKeyboard((TextControl)null, 0);
	}
	
	@Override
	public void showSendLoveDialog() {
		(new AlertDialog.Builder(this)).setMessage(R.string.send_love_msg).setTitle(R.string.send_love_title).setPositiveButton(R.string.review, new ReviewClickListener(this)).setNegativeButton(R.string.later, null).show();
	}
	
	@Override
	public void sendFeedback() {
		String appName = "";
		String versionName = "";
		String device = LemonUtilities.getManufacturer() + " " + LemonUtilities.getModel();

		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			appName = this.getString(packageInfo.applicationInfo.labelRes);
			versionName = packageInfo.versionName;
		} catch(Exception e) {
		}

		int currentIndex = this.tabManager.getActivePosition();
		String subject = "Puffin Browser for " + device + " Feedback";
		String header = "<div><i>" + this.getString(R.string.feedback_text) + "</i><p><br><br><br></p>" + "<div>------<br>" + "<i>";
		String details = appName + " " + versionName + "<br>" + "Device: " + device + " / Android " + LemonUtilities.getOsVersion() + "<br>" + "URL: <a href=\"" + this.tabManager.getUrl(currentIndex) + "\">" + this.tabManager.getUrl(currentIndex) + "</a><br>" + "Case#: " + this.browserClient.getPuffinId() + "-" + this.browserClient.getSessionId() + "</i></div></div>";
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", (String) null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(header + details));

		try {
			this.startActivity(Intent.createChooser(intent, this.getString(R.string.choosertitle_sendto)));
		} catch (ActivityNotFoundException e) {
			(new AlertDialog.Builder(this)).setTitle(R.string.application_not_available).setMessage(R.string.application_not_available).setPositiveButton(R.string.alert_dialog_ok, null).show();
		}
	}
	
	@Override
	public void showDiagnostics() {
		(new DiagnosticsView(this)).showInDialog();
	}
	
	@Override
	public void restartConnection() {
		this.hidePuffinMenu();
		this.browserClient.restartConnection();
	}
	
	@Override
	public void exit() {
		this.finishRequested = true;
		this.finish();
	}
	
	@Override
	public void showUpgrade() {
		if(BrowserClient.getInstance().getCachedSubscriptionNativeCallback("flash")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.already_upgrade_title).setMessage(R.string.already_upgrade_msg).setPositiveButton(R.string.check, new SubscriptionCheckListener(this)).setNegativeButton(R.string.alert_dialog_cancel, null).show();
		} else {
			this.billingHelper.purchase(this);
		}
		
	}
	
	@Override
	public void switchToTab(int tabIndex) {
		this.hidePuffinMenu();
		ComboPuffinView tabView = this.tabManager.getView(tabIndex);
		String url = this.tabManager.getUrl(tabIndex);
		if(tabView == null && url != null) {
			this.openTab(tabIndex, this.tabManager.getUrl(tabIndex), this.tabManager.getOpenerIndex(tabIndex));
		} else {
			this.tabManager.setActiveTab(tabIndex);
		}
		
	}
	
	@Override
	public void openTab(int tabIndex, String url, int openerIndex) {
		this.hidePuffinMenu();
		if(url == null) {
			url = this.getNewTabUrl();
		}
		
		url = LemonUtilities.smartUrlFilter(url);
		if(tabIndex == -1) {
			tabIndex = this.tabManager.findEmptyPosition();
		}
		
		// The speed-dial page is shown before the tab view is created, so attachView finds it
		// visible and keeps it on top.
		if(url.equalsIgnoreCase("about:speeddial")) {
			this.showSpeedDialPage();
		}
		
		this.ignoreTabAdd = true;
		this.tabManager.createTab(tabIndex, (int)Math.ceil((double)this.webViewContainer.getWidth() / LemonUtilities.getDeviceDensity()), (int)Math.ceil((double)this.webViewContainer.getHeight() / LemonUtilities.getDeviceDensity()), url, false, openerIndex);
		// The white lists are applied right after creation, using the tab index's new view.
		this.ignoreTabAdd = false;
		boolean mobileListed = this.isMobileWhiteListed(url);
		boolean desktopListed = this.isDesktopWhiteListed(url);
		this.tabManager.getView(tabIndex).applyWhiteList(desktopListed, mobileListed, (String)null);
	}
	
	@Override
	public ComboPuffinView openNewWindow(String url) {
		this.openTab(-1, url, this.tabManager.getActivePosition());
		return this.tabManager.getActiveView();
	}
	
	@Override
	public void closeTab(int tabIndex) {
		int index = tabIndex;
		if(tabIndex == -1) {
			index = this.tabManager.getActivePosition();
		}
		
		this.tabManager.closeTab(index, true);
	}
	
	/**
	 * Paging, scrolling and zoom act only on a PuffinView; with a WebView or no tab active, they
	 * do nothing.
	 */
	@Override
	public void pageUp() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).pageUp();
		}
		
	}
	
	@Override
	public void pageDown() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).pageDown();
		}
		
	}
	
	@Override
	public void scrollToTop() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).scrollToTop();
		}
		
	}
	
	@Override
	public void scrollToBottom() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).scrollToBottom();
		}
		
	}
	
	@Override
	public void zoomIn() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).zoomIn();
		}
		
	}
	
	@Override
	public void zoomOut() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).zoomOut();
		}
		
	}
	
	@Override
	public void inputText(String text) {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).inputText(text);
		}
		
	}
	
	@Override
	public void commitText(String text) {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			puffinView.setComposingText(text);
			puffinView.inputText(text);
		}
		
	}
	
	@Override
	public void addBookmark() {
		int currentIndex = this.tabManager.getActivePosition();
		MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.EDIT_BOOKMARK);
		request.putString("url", this.tabManager.getUrl(currentIndex));
		request.putString("title", this.tabManager.getTitle(currentIndex));
		request.putInt("id", -1);
		this.gestureLayout.navigateMenu(request);
	}
	
	@Override
	public void editHomePage() {
		int currentIndex = this.tabManager.getActivePosition();
		MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.SET_HOMEPAGE);
		request.putString("url", this.tabManager.getUrl(currentIndex));
		this.gestureLayout.navigateMenu(request);
	}
	
	@Override
	public void goHome() {
		this.loadUrl(this.getHomePage());
	}
	
	@Override
	public void openRightMenu() {
		MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.UNDEFINED);
		this.gestureLayout.openMenu(request);
		this.urlBarView.hideUrlEdit();
	}
	
	@Override
	public void refreshMenu() {
		this.gestureLayout.refreshMenu();
	}
	
	@Override
	public void navigateMenu(MenuRequest request) {
		this.gestureLayout.navigateMenu(request);
	}
	
	@Override
	public void copySelection() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).copySelection();
		}
		
	}
	
	@Override
	public void pasteText() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).syncAndNotifyClipboard();
		}
		
	}
	
	@Override
	public void openTabSwitcher() {
		this.tabManager.updateThumbnail(this.tabManager.getActivePosition());
		this.hideKeyboard();
		MenuRequest request = new MenuRequest(MenuSide.LEFT_MENU, MenuSource.UNDEFINED);
		this.gestureLayout.openMenu(request);
	}
	
	@Override
	public void dismissPanels() {
		this.findInPageView.hide();
		this.closeOptionsMenu();
	}
	
	@Override
	public void toggleMouseMode() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			if(puffinView.isMousePadShown()) {
				puffinView.hideMousePad();
			} else {
				puffinView.showMousePad();
			}
		}
		
	}
	
	@Override
	public void toggleGamePad() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() != null && currentView.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			if(puffinView.isDirectionPadShown()) {
				puffinView.hideGamePads();
				if(LemonUtilities.getDeviceLayoutSize() <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					this.setGlobalButtonsVisible(true);
				}
			} else {
				puffinView.showGamePads();
				if(LemonUtilities.getDeviceLayoutSize() <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					this.setGlobalButtonsVisible(false);
				}
			}
		}
		
	}
	
	@Override
	public void showToolBar() {
		this.resetToolBarPosition();
	}
	
	public void scheduleTabUpdate(int tabIndex) {
		// Posted to the handler rather than run inline, so the update happens later on the main
		// thread.
		this.handler.post(new TabUpdateRunnable(this, tabIndex));
	}
	
	@Override
	public void chooseWallpaper() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		PuffinView.setInputEventTimeout(120000);

		try {
			this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.choosertitle_sendto)), 4);
		} catch (ActivityNotFoundException e) {
			(new AlertDialog.Builder(this)).setTitle(R.string.application_not_available).setMessage(R.string.application_not_available).setPositiveButton(R.string.alert_dialog_ok, null).show();
		}

	}
	
	@Override
	public void onPreferenceChanged(String key) {
		if(key.equals("color_theme")) {
			this.applyColorTheme();
		} else if(key.equals("show_global_buttons")) {
			// Passing true lets the stored preference decide, so turning the preference off hides
			// the buttons at once.
			this.setGlobalButtonsVisible(true);
		} else if(key.equals("show_network_speed")) {
			this.networkSpeedView.updateVisibility();
		} else if(key.equals("enable_sync_with_chrome")) {
			this.speedDialPage.clearSyncState();
		}
		
	}
	
	@Override
	public void closeMenu() {
		this.gestureLayout.closeMenu();
	}
	
	@Override
	public void addPuffinView(PuffinView view) {
		if(!this.ignoreTabAdd && this.tabManager.getPosition((View)view) == -1) {
			int tabIndex = this.tabManager.findEmptyPosition();
			this.tabManager.newTabFromRemote(view, tabIndex);
			if(LemonUtilities.isCoreLogicFusion()) {
				this.toolBarLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	public void onPuffinViewCloseRequested(PuffinView view) {
		if(this.tabManager != null) {
			int tabIndex = this.tabManager.getPosition((View)view);
			if(tabIndex != -1) {
				this.tabManager.closeTab(tabIndex, true);
			}
		}
		
	}
	
	@Override
	public void closePuffinView(PuffinView view) {
		if(this.tabManager != null && !this.tabManager.isLocalClosing(view)) {
			this.tabManager.closeTabFromRemote(view, true);
		}
		
	}
	
	@Override
	public void activatePuffinView(PuffinView view) {
		if(this.tabManager.getPosition((View)view) != -1) {
			this.tabManager.setActiveTab(this.tabManager.getPosition((View)view));
		}
		
	}
	
	@Override
	public void onPuffinViewDetached(PuffinView view) {
	}
	
	@Override
	public int scrollToolBar(PuffinView view, int deltaY, int scrollY) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.toolBarLayout.getLayoutParams();
		int oldTopMargin = params.topMargin;
		// 51 is Gravity.TOP (48) combined with Gravity.LEFT (3).
		params.gravity = 51;
		int topMargin = params.topMargin - deltaY;
		int toolBarHeight = this.getToolBarHeight();
		if(topMargin < -toolBarHeight) {
			topMargin = -toolBarHeight;
		} else if(topMargin > 0) {
			topMargin = 0;
		}
		
		params.topMargin = topMargin;
		this.toolBarLayout.setLayoutParams(params);
		int newTopMargin = params.topMargin;
		int consumed;
		// Scrolling up at the top of a page with the bar fully hidden also shifts the content down
		// by the URL bar height, and that shift is counted as consumed.
		if(deltaY < 0 && oldTopMargin == -toolBarHeight && scrollY == 0 && view.scrollContentBy(-this.urlBarView.getHeight())) {
			consumed = -this.urlBarView.getHeight() + (newTopMargin - oldTopMargin);
		} else if(deltaY > 0 && newTopMargin == -toolBarHeight && scrollY + newTopMargin - oldTopMargin < 0 && scrollY + newTopMargin - oldTopMargin >= -this.urlBarView.getHeight()) {
			view.scrollContentBy(-scrollY);
			consumed = -scrollY;
		} else {
			consumed = newTopMargin - oldTopMargin;
		}

		view.updateFrameLayout();
		return consumed;
	}
	
	@Override
	public boolean shouldScrollToolBar(PuffinView view, int deltaY) {
		boolean shouldScroll = false;
		if(LemonUtilities.getDeviceLayoutSize() < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			if(this.getToolBarTopMargin() > -this.getToolBarHeight() && deltaY > 0 || this.getToolBarTopMargin() < 0 && deltaY < 0) {
				shouldScroll = true;
			}
		} else {
			view.updateFrameLayout();
		}
		
		return shouldScroll;
	}
	
	@Override
	public void onUrlChanged(View view, String url) {
		int tabIndex = this.tabManager.getPosition(view);
		if(!this.isExternalUrl(url) && this.tabManager.getUrl(tabIndex) != null && !this.tabManager.getUrl(tabIndex).equals(url)) {
			this.launchExternalIntent(url);
		}
		
		this.tabManager.setUrl(tabIndex, url);
		ComboPuffinView currentView = this.tabManager.getActiveView();
		// The URL bar and speed-dial page change only for the active tab; background tabs just
		// store the URL.
		if(currentView != null && currentView.getView() == view) {
			this.urlBarView.setUrl(url);
			if(url.equalsIgnoreCase("about:speeddial")) {
				this.showSpeedDialPage();
			} else {
				this.hideSpeedDialPage();
			}
		}
		
	}
	
	@Override
	public void onTitleReceived(View view, String title) {
		int tabIndex = this.tabManager.getPosition(view);
		String url;
		String originalUrl;
		if(view instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)view;
			url = puffinView.getUrl();
			originalUrl = puffinView.getOriginalUrl();
		} else {
			WebView webView = (WebView)view;
			url = webView.getUrl();
			originalUrl = webView.getOriginalUrl();
		}
		
		if(title.length() == 0) {
			if(url != null) {
				Uri uri = Uri.parse(url);
				if(uri.getHost() != null) {
					title = uri.getHost();
				} else {
					title = "";
				}
			} else {
				title = "";
			}
		}
		
		this.tabManager.setTitle(tabIndex, title);
		if(originalUrl != null) {
			String originalWithSlash;
			if(originalUrl.endsWith("/")) {
				originalWithSlash = originalUrl;
			} else {
				originalWithSlash = originalUrl + "/";
			}
			
			if(!originalUrl.equalsIgnoreCase(url) && !originalWithSlash.equalsIgnoreCase(url)) {
				this.recordHistory(originalUrl, title, (Bitmap)null, false);
			}
		}
		
		// History takes the URL stored on the tab, not the one read from the view.
		this.recordHistory(this.tabManager.getUrl(tabIndex), title, (Bitmap)null, false);
	}
	
	@Override
	public void onIconUrlReceived(View view, String iconUrl) {
		int tabIndex = this.tabManager.getPosition(view);
		this.tabManager.setFavIcon(tabIndex, iconUrl);
	}
	
	@Override
	public void onFaviconReceived(View view, Bitmap favicon) {
		int tabIndex = this.tabManager.getPosition(view);
		this.tabManager.setFavIcon(tabIndex, (String)null);
		this.tabManager.setFavIconBitmap(tabIndex, favicon);
	}
	
	private boolean isLocalWhiteListed(String url) {
		// Matches when the host contains any list entry as a substring. A match whose host
		// contains "youtube" gives false when apiLevelBeyond11 is true, and the loop stops at the
		// first match either way.
		boolean listed = false;
		if(url != null) {
			String host = Uri.parse(url).getHost();
			CharSequence[] whiteList = this.getResources().getTextArray(R.array.local_white_list_puffin);
			
			for(int index = 0; index < whiteList.length; ++index) {
				if(host != null && host.contains(whiteList[index])) {
					if(host.contains("youtube") && LemonUtilities.apiLevelBeyond11()) {
						listed = false;
					} else {
						listed = true;
					}
					break;
				}
			}
		}
		
		return listed;
	}
	
	/**
	 * Same substring match as the local list: an entry "example" matches "shop.example.com"; a
	 * null URL or a URL without a host gives false.
	 */
	private boolean isMobileWhiteListed(String url) {
		boolean listed = false;
		if(url != null) {
			String host = Uri.parse(url).getHost();
			CharSequence[] whiteList = this.getResources().getTextArray(R.array.mobile_white_list);
			
			for(int index = 0; index < whiteList.length; ++index) {
				if(host != null && host.contains(whiteList[index])) {
					listed = true;
					break;
				}
			}
		}
		
		return listed;
	}
	
	private boolean isDesktopWhiteListed(String url) {
		boolean listed = false;
		if(url != null) {
			String host = Uri.parse(url).getHost();
			CharSequence[] whiteList = this.getResources().getTextArray(R.array.desktop_white_list);
			
			for(int index = 0; index < whiteList.length; ++index) {
				if(host != null && host.contains(whiteList[index])) {
					listed = true;
					break;
				}
			}
		}
		
		return listed;
	}
	
	private void setLoadingState(boolean loading) {
		this.urlBarView.setLoadingState(loading);
	}
	
	// Switches the tab between the local WebView and the cloud PuffinView based on the white list.
	private boolean loadUrlInView(View view) {
		// Returns true only when the tab switched engine, which lets onLoadingStateChanged skip
		// its own tool-bar reset. The white lists are applied afterwards in every case, with the
		// URL passed as the third argument.
		boolean switched = false;
		int tabIndex = this.tabManager.getPosition(view);
		this.findInPageView.hide();
		String url = this.tabManager.getUrl(tabIndex);
		ComboPuffinView comboView = this.tabManager.getView(view);
		if(comboView != null && comboView.getView() instanceof PuffinView && this.isLocalWhiteListed(url)) {
			// Before switching to the WebView the tool bar is reset and its height given to the
			// view as an offset; the global buttons are hidden in local mode.
			this.resetToolBarPosition();
			comboView.setToolBarOffset(this.getToolBarHeight());
			comboView.openWebView(url);
			PuffinView puffinView = (PuffinView)view;
			this.handler.post(new LocalModeRunnable(this, puffinView));
			this.setGlobalButtonsVisible(false);
			switched = true;
		} else if(comboView != null && comboView.getView() instanceof WebView && !this.isLocalWhiteListed(url)) {
			// Going back to the cloud view shows the global buttons again, unless the speed-dial
			// page is visible.
			comboView.openPuffinView(url);
			this.adjustPuffinViewOffset((PuffinView)comboView.getView());
			if(this.speedDialPage == null || this.speedDialPage.getVisibility() != View.VISIBLE) {
				this.setGlobalButtonsVisible(true);
			}
			
			switched = true;
		}
		
		if(comboView != null) {
			boolean mobileListed = this.isMobileWhiteListed(url);
			comboView.applyWhiteList(this.isDesktopWhiteListed(url), mobileListed, url);
		}
		
		return switched;
	}
	
	@Override
	public void onPageCommitted(View view, String url) {
		String originalUrl = null;
		if(view instanceof PuffinView) {
			originalUrl = ((PuffinView)view).getOriginalUrl();
		} else if(view instanceof WebView) {
			originalUrl = ((WebView)view).getOriginalUrl();
		}
		
		int tabIndex = this.tabManager.getPosition(view);
		if(originalUrl != null) {
			String originalWithSlash;
			if(originalUrl.endsWith("/")) {
				originalWithSlash = originalUrl;
			} else {
				originalWithSlash = originalUrl + "/";
			}
			
			if(!originalUrl.equalsIgnoreCase(url) && !originalWithSlash.equalsIgnoreCase(url)) {
				this.recordHistory(originalUrl, this.tabManager.getTitle(tabIndex), this.tabManager.getThumbnail(tabIndex), true);
			}
		}
		
		this.recordHistory(url, this.tabManager.getTitle(tabIndex), this.tabManager.getThumbnail(tabIndex), true);
		this.loadUrlInView(view);
	}
	
	@Override
	public void onLoadingStateChanged(View view, boolean loading) {
		int tabIndex = this.tabManager.getPosition(view);
		if(loading) {
			if(tabIndex == this.tabManager.getActivePosition()) {
				this.setLoadingState(true);
			}
			
			this.tabManager.storeThumbnail(tabIndex, (Bitmap) null);
			if(!this.loadUrlInView(view)) {
				this.resetToolBarPosition();
			}
		} else {
			if(tabIndex == this.tabManager.getActivePosition()) {
				this.setLoadingState(false);
			}
			
			this.tabManager.updateThumbnail(tabIndex);
			String url = this.tabManager.getUrl(tabIndex);
			// The speed-dial page's own thumbnail is never stored, and history and top sites
			// update only when storeThumbnail reports success.
			if(url != null && !url.equalsIgnoreCase("about:speeddial") && this.tabManager.storeThumbnail(tabIndex, this.tabManager.getThumbnail(tabIndex))) {
				this.updateThumbnail(tabIndex, this.tabManager.getThumbnail(tabIndex));
			}
		}
		
	}
	
	@Override
	public void openExternalUrl(View view, String url) {
		if(!url.equals("about:blank;")) {
			Intent intent;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch(Exception e) {
				return;
			}
			
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// With no component or selector, the target is resolved only from the action, data and
			// the BROWSABLE category.
			intent.setComponent(null);
			intent.setSelector(null);

			try {
				this.startActivityIfNeeded(intent, -1);
			} catch (Exception e) {
				(new AlertDialog.Builder(this)).setTitle(R.string.fail_to_open_url).setMessage("").setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, null).show();
			}
		}
		
	}
	
	@Override
	public void onProgressChanged(View view, int progress) {
		ComboPuffinView comboView = this.tabManager.getView(view);
		if(comboView != null) {
			comboView.setProgress(progress);
		}
		
		this.urlBarView.updateProgress();
	}
	
	public void updateThumbnail(int tabIndex, Bitmap thumbnail) {
		// Stores the thumbnail in history for the tab URL and any differing pre-redirect URL,
		// without a title and without marking a visit, then adds the site with that thumbnail to
		// the speed-dial page and refreshes its top sites.
		ComboPuffinView comboView = this.tabManager.getView(tabIndex);
		String url = this.tabManager.getUrl(tabIndex);
		String originalUrl;
		if(comboView != null && comboView.getView() instanceof PuffinView) {
			originalUrl = ((PuffinView)comboView.getView()).getOriginalUrl();
		} else if(comboView != null && comboView.getView() instanceof WebView) {
			originalUrl = ((WebView)comboView.getView()).getOriginalUrl();
		} else {
			originalUrl = null;
		}
		
		if(originalUrl != null) {
			String originalWithSlash;
			if(originalUrl.endsWith("/")) {
				originalWithSlash = originalUrl;
			} else {
				originalWithSlash = originalUrl + "/";
			}
			
			if(!originalUrl.equalsIgnoreCase(url) && !originalWithSlash.equalsIgnoreCase(url)) {
				this.recordHistory(originalUrl, (String)null, thumbnail, false);
			}
		}
		
		this.recordHistory(url, (String)null, thumbnail, false);
		if (this.speedDialPage != null) {
			this.speedDialPage.addSiteWithIcon(url, null, thumbnail);
			this.speedDialPage.refreshTopSites();
		}
	}
	
	public boolean launchExternalIntent(String url) {
		// Only acts while Resumed, and returns true only when another activity was started.
		// startActivityIfNeeded returns false when this activity is itself the best match, and in
		// that case nothing runs after it.
		boolean launched = false;
		if(ActivityLifecycle.state == LifecycleState.Resumed) {
			Intent intent;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch(Exception e) {
				return launched;
			}

			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			// Marks the intent so that if it comes back through onNewIntent, the URL loads in the
			// current tab.
			intent.putExtra("currentTab", true);

			try {
				if (this.startActivityIfNeeded(intent, -1)) {
					this.handler.post(new ExternalIntentRunnable(this));
					launched = true;
				}
			} catch (Exception e) {
			}
		}
		
		return launched;
	}
	
	@Override
	public boolean onJsAlert(PuffinView view, String url, String message, JsResult result) {
		String host = "";
		if(url != null) {
			try {
				String parsedHost = new URI(url).getHost();
				if(parsedHost != null) {
					host = parsedHost;
				}
			} catch (URISyntaxException e) {
			}
		}
		
		(new AlertDialog.Builder(this)).setTitle(this.getText(R.string.js_popup_title).toString().replace("%s", host)).setMessage(message).setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new JsAlertOkListener(this, view)).show();
		return true;
	}
	
	@Override
	public boolean onJsConfirm(PuffinView view, String url, String message, JsResult result) {
		String host = "";
		if(url != null) {
			try {
				String parsedHost = new URI(url).getHost();
				if(parsedHost != null) {
					host = parsedHost;
				}
			} catch (URISyntaxException e) {
			}
		}

		(new AlertDialog.Builder(this)).setTitle(this.getText(R.string.js_popup_title).toString().replace("%s", host)).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, new JsConfirmOkListener(this, view)).setNegativeButton(R.string.alert_dialog_cancel, new JsConfirmCancelListener(this, view)).setOnCancelListener(new JsConfirmDismissListener(this, view)).show();
		return true;
	}
	
	@Override
	public boolean onJsPrompt(PuffinView view, String url, String message, String defaultValue, JsResult result) {
		String host = "";
		try {
			String parsedHost = url != null ? new URI(url).getHost() : "";
			if(parsedHost != null) {
				host = parsedHost;
			}
		} catch (URISyntaxException e) {
		}
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.js_prompt_dialog, null);
		TextView messageView = (TextView)dialogView.findViewById(R.id.js_prompt_message);
		EditText input = (EditText)dialogView.findViewById(R.id.js_prompt_input);
		messageView.setText(message);
		if(defaultValue == null) {
			input.setVisibility(View.GONE);
		} else {
			input.setText(defaultValue);
		}

		(new AlertDialog.Builder(this)).setTitle(this.getText(R.string.js_popup_title).toString().replace("%s", host)).setView(dialogView).setPositiveButton(R.string.alert_dialog_ok, new JsPromptOkListener(this, view, input)).setNegativeButton(R.string.alert_dialog_cancel, new JsPromptCancelListener(this, view)).setOnCancelListener(new JsPromptDismissListener(this, view)).show();
		return true;
	}
	
	@Override
	public void openFileChooser(PuffinView view, boolean multiple, String acceptType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if(acceptType.length() > 0) {
			intent.setType(acceptType);
		} else {
			intent.setType("*/*");
		}

		this.fileChooserPending = true;
		this.uploadInfo = new UploadInfo(view);
		PuffinView.setInputEventTimeout(120000);

		try {
			this.startActivityForResult(Intent.createChooser(intent, this.getString(R.string.choosertitle_sendto)), 2);
		} catch (ActivityNotFoundException e) {
			(new AlertDialog.Builder(this)).setTitle(R.string.application_not_available).setMessage(R.string.application_not_available).setPositiveButton(R.string.alert_dialog_ok, null).show();
		}
	}
	
	@Override
	public void askSaveLogin(PuffinView view, boolean update) {
		String title;
		if(update) {
			title = this.getString(R.string.ask_update_login_msg);
		} else {
			title = this.getString(R.string.ask_save_login_msg);
		}

		(new AlertDialog.Builder(this)).setTitle(title).setPositiveButton(R.string.yes, new SaveLoginYesListener(this, view)).setNegativeButton(R.string.never_for_site, new SaveLoginNeverListener(this, view)).setNeutralButton(R.string.not_now, new SaveLoginNotNowListener(this, view)).show();
	}
	
	@Override
	public void onUpgradeRequested() {
		this.showUpgrade();
	}
	
	@Override
	public void lockLandscape() {
		if(LemonUtilities.apiLevelBeyond9()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if(this.screenWakeLock == null) {
			PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			this.screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "lemon");
			this.screenWakeLock.acquire();
		}
		this.keepScreenOn = true;
	}
	
	@Override
	public void unlockOrientation() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if(this.screenWakeLock != null) {
			this.screenWakeLock.release();
			this.screenWakeLock = null;
		}

		this.keepScreenOn = false;
	}
	
	@Override
	public void showAddBookmark(String url, String title) {
		int currentIndex = this.tabManager.getActivePosition();
		MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.EDIT_BOOKMARK);
		request.putString("url", this.tabManager.getUrl(currentIndex));
		request.putString("title", this.tabManager.getTitle(currentIndex));
		request.putInt("id", -1);
		this.gestureLayout.openMenu(request);
	}
	
	@Override
	public void showSetHomePage(String title) {
		int currentIndex = this.tabManager.getActivePosition();
		MenuRequest request = new MenuRequest(MenuSide.RIGHT_MENU, MenuSource.SET_HOMEPAGE);
		request.putString("url", this.tabManager.getUrl(currentIndex));
		request.putString("title", title);
		this.gestureLayout.openMenu(request);
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength, long timestamp) {
		DownloadDatabase.getInstance(this.getApplicationContext()).addDownload(this, url, userAgent, contentDisposition, mimeType, timestamp, timestamp, contentLength, false);
	}
	
	@Override
	public WebView createWebViewTab() {
		int tabIndex = this.tabManager.findEmptyPosition();
		this.ignoreTabAdd = true;
		this.tabManager.createTab(tabIndex, (int)Math.ceil((double)this.webViewContainer.getWidth() / LemonUtilities.getDeviceDensity()), (int)Math.ceil((double)this.webViewContainer.getHeight() / LemonUtilities.getDeviceDensity()), (String)null, true, -1);
		this.ignoreTabAdd = false;
		return (WebView)this.tabManager.getView(tabIndex).getView();
	}
	
	@Override
	public void closeComboView(ComboPuffinView view) {
		int tabIndex = this.tabManager.getPosition(view.getView());
		this.tabManager.closeTab(tabIndex, true);
	}
	
	@Override
	public boolean isUrlEditing() {
		return this.urlBarView.isUrlEditVisible();
	}
	
	@Override
	public void showGpuAlert() {
		if(!this.gpuAlertShown) {
			this.gpuAlertShown = true;
			(new AlertDialog.Builder(this)).setMessage(R.string.gpu_alert_msg).setTitle(R.string.gpu_alert_title).setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new GpuAlertListener(this)).show();
		}
		
	}
	
	@Override
	public void showKeyboard(TextControl control, int inputType) {
		this.keyboardView.showFor(control, inputType);
	}
	
	@Override
	public void hideKeyboard() {
		this.keyboardView.hideKeyboard();
	}
	
	@Override
	public void showKeyboardPanel() {
		this.keyboardView.showPanel();
	}
	
	@Override
	public void hideKeyboardPanel() {
		this.keyboardView.hidePanel();
	}
	
	@Override
	public void resetKeyboardText() {
		this.keyboardView.resetText();
	}
	
	@Override
	public boolean dispatchKeyboardEvent(KeyEvent event) {
		return this.keyboardView.forwardKeyEvent(event);
	}
	
	@Override
	public boolean isKeyboardVisible() {
		return this.keyboardView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void setFindMatchCount(int count) {
		this.findInPageView.setMatchCount(count);
	}
	
	@Override
	public void setFindSelection(int selection) {
		this.findInPageView.setSelection(selection);
	}
	
	/**
	 * Static entry points so dialog listeners can pick a download target.
	 */
	public static void startLocalDownload(LemonActivity activity, DownloadRequest request) {
		activity.saveDownloadLocal(request);
	}
	
	/**
	 * Local downloads are not put in downloadRequests, so later client callbacks for them are
	 * ignored; DownloadService does the transfer.
	 */
	private void saveDownloadLocal(DownloadRequest request) {
		this.browserClient.setDownloadTarget(request.id, "TO_LOCAL");
		this.startDownloadService(request);
	}
	
	public static void startCloudDownload(LemonActivity activity, DownloadRequest request) {
		activity.saveDownloadToCloud(request);
	}
	
	/**
	 * Only cloud downloads are put in the map, which lets their state and progress callbacks pass
	 * the containsKey checks.
	 */
	private void saveDownloadToCloud(DownloadRequest request) {
		this.browserClient.setDownloadTarget(request.id, "TO_CLOUD");
		this.downloadRequests.put(request.id, request);
	}
	
	private void startDownloadService(DownloadRequest request) {
		// The "uaString" extra carries the client's session id, and an id of -1 marks a new record
		// for the service.
		Toast.makeText(this, this.getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("addNew", true);
		intent.putExtra("url", request.url);
		intent.putExtra("referrer", request.referrer);
		intent.putExtra("filename", request.fileName);
		intent.putExtra("mimetype", request.mimeType);
		intent.putExtra("cookie", request.cookie);
		intent.putExtra("uaString", this.browserClient.getSessionId());
		intent.putExtra("server", request.server);
		intent.putExtra("port", request.port);
		intent.putExtra("id", -1L);
		this.startService(intent);
	}
	
	// A progress of -2 means unknown, -3 means uploading to cloud storage, other negatives mean failure.
	private void updateDownloadNotification(long recordId, int progress, long when, String fileName) {
		String title = fileName + " " + "(in Dropbox)";

		int icon;
		if(progress != 100 && progress >= 0) {
			icon = android.R.drawable.stat_sys_download;
		} else {
			icon = android.R.drawable.stat_sys_download_done;
		}

		Notification notification = new Notification(icon, "", when);
		if(progress == 0) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(this, title, "...", (PendingIntent)null);
		} else if(progress == 100 || progress < 0) {
			this.notificationManager.cancel((int)recordId);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			String text;
			if(progress == 100) {
				text = this.getString(R.string.download_complete);
			} else if(progress == -2) {
				text = this.getString(R.string.download_unknown);
			} else if(progress == -3) {
				text = this.getString(R.string.download_in_progress_to_cloud_storage);
			} else {
				text = this.getString(R.string.download_unsuccessful);
			}

			notification.setLatestEventInfo(this, title, text, (PendingIntent)null);
			// Dropping the cached view means a later progress update builds a new one.
			this.downloadNotifications.remove(recordId);
		}

		// Tapping opens this activity with "downloadActivity", which onCreate or onNewIntent turns
		// into opening the download menu.
		Intent intent = new Intent(this.getApplicationContext(), LemonActivity.class);
		intent.putExtra("downloadActivity", true);
		// The record id, cast to int, is the notification id, so every update for the same record
		// replaces one notification.
		notification.contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
		this.notificationManager.notify((int)recordId, notification);
	}
	
	private void showDownloadProgress(long recordId, DownloadRecord record, long when) {
		Notification notification = new Notification(android.R.drawable.stat_sys_download, "", when);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent intent = new Intent(this.getApplicationContext(), LemonActivity.class);
		intent.putExtra("downloadActivity", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, 0);
		// With no known total, the text shows whole kilobytes received: 5,242,880 bytes gives
		// "5120 KB".
		if(record.totalBytes <= 0L) {
			notification.setLatestEventInfo(this, record.fileName, (int)(record.receivedBytes / 1024.0) + " KB", contentIntent);

			this.notificationManager.notify((int) recordId, notification);
		} else {
			// 2,500,000 of 10,000,000 bytes gives 25; the fraction is computed in floating point
			// before being cast to int.
			int percent = (int)((double)record.receivedBytes / record.totalBytes * 100.0D);
			RemoteViews views;
			// The first update with a known size cancels the plain notification and builds a
			// custom view with host and file name, cached by record id; later updates change only
			// the bar, percentage and time.
			if(!this.downloadNotifications.containsKey(recordId)) {
				this.notificationManager.cancel((int)recordId);
				views = new RemoteViews(this.getPackageName(), R.layout.custom_notification_layout);
				views.setTextViewText(R.id.sourcepage, Uri.parse(record.url).getHost());
				views.setTextViewText(R.id.filename, record.fileName);
				this.downloadNotifications.put(recordId, views);
			} else {
				views = (RemoteViews)this.downloadNotifications.get(recordId);
			}

			views.setProgressBar(R.id.progress_bar, 100, percent, false);
			views.setTextViewText(R.id.status, percent + "%");
			Date date = new Date(when);
			// Records from before the start of today show a date; later ones show a time.
			if(date.before(LemonUtilities.getStartOfToday())) {
				views.setTextViewText(R.id.when, this.dateFormat.format(date));
			} else {
				views.setTextViewText(R.id.when, this.timeFormat.format(date));
			}

			notification.contentView = views;
			notification.contentIntent = contentIntent;
			this.notificationManager.notify((int)recordId, notification);
		}
	}
	
	@Override
	public boolean isSiteAllowed(String site) {
		return this.permissionManager.isAllowed(site);
	}
	
	@Override
	public boolean allowSite(String site) {
		return this.permissionManager.allow(site);
	}
	
	@Override
	public String getAllowedSites() {
		return this.permissionManager.getAllowedList();
	}
	
	@Override
	public String exportBookmarks() {
		return BookmarksController.exportBookmarks(this.getContentResolver());
	}
	
	@Override
	public boolean importBookmarks(String xml) {
		if(this.speedDialPage != null) {
			this.speedDialPage.parseBookmarkXml(xml);
		}
		
		return BookmarksController.importBookmarks(xml);
	}
	
	@Override
	public void onDownloadTargetChosen(DownloadRequest request, String target) {
		if(target.equals("TO_LOCAL")) {
			this.saveDownloadLocal(request);
		} else if(target.equals("TO_CLOUD")) {
			this.saveDownloadToCloud(request);
		} else {
			this.browserClient.setDownloadTarget(request.id, "CANCEL");
		}
		
	}
	
	@Override
	public void onDownloadRequested(DownloadRequest request) {
		if(!LemonUtilities.isPuffinAcademy() && !LemonUtilities.isScootle()) {
			(new DownloadTargetDialog(this, new DownloadTargetListener(this, request))).open();
		} else {
			this.saveDownloadLocal(request);
		}
		
	}
	
	@Override
	public void onDownloadStateChanged(String downloadId, String fileName, String state, String reason) {
		int progress = -1;
		if(!this.downloadRequests.containsKey(downloadId)) {
			Log.d("lemon_java", "onBrowserClientSetDownloadStateNativeCallback: ignore TO_LOCAL. downloadId=" + downloadId + " state=" + state + " reason=" + reason);
		} else {
			Context context = this.getApplicationContext();
			long now = System.currentTimeMillis();
			DownloadDatabase database = DownloadDatabase.getInstance(context);
			DownloadRequest request = (DownloadRequest)this.downloadRequests.get(downloadId);
			String name = "";
			long recordId;
			if(state.equals("ACCEPT_RESPONSE")) {
				DownloadInfo info = new DownloadInfo();
				info.id = -1L;
				info.currentBytes = 0L;
				info.downloadId = request.id;
				info.url = request.url;
				info.mimeType = request.mimeType;
				info.referrer = request.referrer;
				info.cookie = request.cookie;
				info.fileName = request.fileName;
				info.localPath = "";
				info.localUri = "";
				info.server = request.server;
				info.port = request.port;
				// The database record starts at -2 progress, while the notification is posted with
				// 0, which shows it as ongoing.
				info.progress = -2.0D;
				// Any earlier record with the same download id is deleted first, so a retried
				// download keeps one record.
				long oldRecordId = database.findByDownloadId(downloadId);
				if(oldRecordId != -1L) {
					database.delete(oldRecordId);
				}

				recordId = database.insert(info, request.contentLength, now);
				progress = 0;
				name = info.fileName;
			} else if(state.equals("IN_PEACH")) {
				database.setStatus(request.id, DownloadStatus.IN_PROGRESS_TO_CLOUD_STORAGE);
				recordId = database.findByDownloadId(downloadId);
				progress = -3;
				name = database.getFileName(recordId);
			} else if(state.equals("IN_CLOUD_STORAGE")) {
				database.setStatus(request.id, DownloadStatus.COMPLETE);
				recordId = database.findByDownloadId(downloadId);
				progress = 100;
				name = database.getFileName(recordId);
			} else if(state.equals("FAILED")) {
				database.setStatus(request.id, DownloadStatus.FAILED);
				recordId = database.findByDownloadId(downloadId);
				// E_NOT_START takes the file name from the callback. The four listed reasons show
				// a dialog in which "%1s" becomes the file name and "%2s" the cloud-storage name;
				// any other reason only marks the record failed.
				if(reason.equals("E_NOT_START")) {
					name = fileName;
				} else {
					int messageId;
					if(reason.equals("E_FILE_TOO_LARGE") || reason.equals("E_PEACH_ERROR_BUFFER_FULL") || reason.equals("E_PEACH_ERROR_CLOUD_STORAGE_FULL") || reason.equals("E_PEACH_ERROR_CLOUD_STORAGE_AUTH_FAILED")) {
						name = database.getFileName(recordId);
						if(reason.equals("E_FILE_TOO_LARGE")) {
							if(LemonUtilities.isPuffinFree()) {
								messageId = R.string.download_file_too_large_for_free_version;
							} else {
								messageId = R.string.download_file_too_large;
							}
						} else if(reason.equals("E_PEACH_ERROR_BUFFER_FULL")) {
							messageId = R.string.download_error_peach_buffer_full;
						} else if(reason.equals("E_PEACH_ERROR_CLOUD_STORAGE_FULL")) {
							messageId = R.string.download_error_cloud_storage_full;
						} else {
							messageId = R.string.download_error_cloud_storage_auth_failed;
						}

						String message = this.getResources().getString(messageId).replace("%1s", name).replace("%2s", "Dropbox");
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.download_unsuccessful).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, null).show();
					} else {
						name = database.getFileName(recordId);
					}
				}
			} else {
				state.equals("DONE");
				recordId = -1L;
			}

			if(recordId != -1L) {
				this.updateDownloadNotification(recordId, progress, now, name);
			}
		}
	}
	
	@Override
	public void onDownloadProgress(String downloadId, int progress) {
		if(this.downloadRequests.containsKey(downloadId)) {
			Context context = this.getApplicationContext();
			DownloadDatabase database = DownloadDatabase.getInstance(context);
			database.updateProgress(context, downloadId, progress);
			long recordId = database.findByDownloadId(downloadId);
			if(recordId != -1L) {
				DownloadRecord record = database.getRecord(recordId);
				if(record != null && !record.finished) {
					this.showDownloadProgress(recordId, record, System.currentTimeMillis());
				} else {
					this.downloadRequests.remove(downloadId);
				}
			}
		}
		
	}
	
	@Override
	public void onConnectionReset(boolean failed) {
		if(this.uploadInfo != null) {
			if(failed) {
				Toast.makeText(this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
			} else if(!this.uploadInfo.isCompleted()) {
				this.uploadInfo.cancel();
			}
			
			this.uploadInfo = null;
		}
		
		this.browserClient.setLandscape(this.landscape);
		// After a failed connection every unfinished download's notification is switched to the
		// unknown state, -2.
		if(failed) {
			DownloadDatabase database = DownloadDatabase.getInstance(this.getApplicationContext());
			List unfinishedIds = database.getUnfinishedIds();
			long now = System.currentTimeMillis();
			for(Long id : (List<Long>)unfinishedIds) {
				long recordId = id;
				this.updateDownloadNotification(recordId, -2, now, database.getFileName(recordId));
			}
		}
		
	}
	
	@Override
	public void initUploader() {
		// The upload manager is keyed by the hash code of the client's session id.
		this.uploadManager = new UploadManager(this, this.browserClient.getSessionId().hashCode());
		this.uploadListener = new UploadCallback(this, null);
		this.uploadManager.setListener(this.uploadListener);
	}
	
	@Override
	public int getTabCount() {
		return this.tabManager.getTabCount();
	}
	
	@Override
	public String getTabUrl(int tabIndex) {
		return this.tabManager.getUrl(tabIndex);
	}
	
	@Override
	public String getTabTitle(int tabIndex) {
		return this.tabManager.getTitle(tabIndex);
	}
	
	@Override
	public boolean addExtension(String extension) {
		return ExtensionRepository.addExtension(extension);
	}
	
	@Override
	public boolean removeExtension(String extension) {
		return ExtensionRepository.removeExtension(extension);
	}
	
	@Override
	public String exportExtensions() {
		return ExtensionRepository.exportExtensions();
	}
	
	@Override
	public void showUrlEdit() {
		this.urlBarView.showUrlEdit();
	}
	
	@Override
	public void toggleTheaterMode() {
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			if(PuffinView.isTheaterMode(puffinView)) {
				puffinView.exitTheaterMode();
			} else {
				puffinView.enterTheaterMode();
			}
		}
		
	}
	
	@Override
	public int getTabPageId(int tabIndex) {
		ComboPuffinView view = this.tabManager.getView(tabIndex);
		return view == null ? -1 : view.getPageId();
	}
	
	@Override
	public void notifyFirstConnect() {
		WelcomeView.show(this);
	}
	
	@Override
	public void onInstallReferrerSet() {
		// Only a flavour with an install-referrer offer acts on it; this screen has nothing to show.
	}
	
	@Override
	public String getAdId() {
		// No advertising service is linked here, so there is no advertising id to give.
		return "";
	}
	
	public int getToolBarVisibleHeight() {
		// Height still on screen: a bar of height 120 with a top margin of -50 shows 70.
		return this.getToolBarHeight() + this.getToolBarTopMargin();
	}
	
	public void onTabCountChanged(int count) {
		// The menu is refreshed only while a menu view exists.
		if(GlobalGestureLayout.getMenuView(this.gestureLayout) != null) {
			this.refreshMenu();
		}
	}
	
	@Override
	public int getTabOpener(int tabIndex) {
		return this.tabManager.getOpenerIndex(tabIndex);
	}
	
	@Override
	public void onTabAdded(int tabIndex) {
	}
	
	@Override
	public void onTabMoved(int fromIndex, int toIndex) {
	}
	
	@Override
	public void onTabTitleChanged(int tabIndex, String title) {
	}
	
	@Override
	public void onTabIconChanged(int tabIndex, Bitmap icon) {
	}
	
	@Override
	public void onTabSwitched(int newIndex, int oldIndex) {
		this.resetToolBarPosition();
		this.findInPageView.hide();
		if(this.tabManager.getUrl(newIndex) != null && this.tabManager.getUrl(newIndex).equalsIgnoreCase("about:speeddial")) {
			this.showSpeedDialPage();
		} else if(this.tabManager.getUrl(oldIndex) != null && this.tabManager.getUrl(oldIndex).equalsIgnoreCase("about:speeddial")) {
			this.hideSpeedDialPage();
		}
		
	}
	
	@Override
	public void onTabSelected(int tabIndex) {
		this.findInPageView.hide();
		if(this.tabManager.getUrl(tabIndex) != null && this.tabManager.getUrl(tabIndex).equalsIgnoreCase("about:speeddial")) {
			this.showSpeedDialPage();
		} else {
			this.hideSpeedDialPage();
		}
		
	}
	
	@Override
	public void onTabClosed(int tabIndex) {
		this.findInPageView.hide();
		if(this.tabManager.getUrl(tabIndex).equalsIgnoreCase("about:speeddial")) {
			this.hideSpeedDialPage();
		}
		
	}
	
	public void detachView(ComboPuffinView view) {
		// For a PuffinView, the mouse-pad state is saved for the next attachView; a WebView combo
		// view has the URL bar removed from it; then the view leaves the container.
		if(view != null) {
			if(view.getView() instanceof PuffinView) {
				PuffinView puffinView = (PuffinView)view.getView();
				this.mousePadMode = puffinView.isMousePadShown();
				if(this.mousePadMode) {
					this.mousePadPoint = puffinView.getMousePadPoint();
					this.mouseIconPoint = puffinView.getMouseIconPoint();
				}
			} else {
				view.removeView(this.urlBarView);
			}
			
			this.webViewContainer.removeView(view);
		}
		
	}
	
	/**
	 * Static entry point for helpers that need the offset refresh.
	 */
	public static void adjustOffset(LemonActivity activity, PuffinView view) {
		activity.adjustPuffinViewOffset(view);
	}
	
	private void adjustPuffinViewOffset(PuffinView view) {
		// Reposts itself until the tool bar has a measured height, then refreshes the view's
		// frame.
		if(this.getToolBarHeight() == 0) {
			// The tool bar has not been laid out yet; retry later.
			this.handler.post(new OffsetRetryRunnable(this, view));
		} else {
			view.updateFrameLayout();
		}
		
	}
	
	public void attachView(ComboPuffinView view) {
		// Fills the container from the top. A visible speed-dial page is brought back in front,
		// since the added view would otherwise sit above it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.topMargin = 0;
		params.gravity = Gravity.TOP;
		this.webViewContainer.addView(view, params);
		if(this.speedDialPage != null && this.speedDialPage.getVisibility() == View.VISIBLE) {
			this.speedDialPage.bringToFront();
		}
		
		if(view.getView() instanceof PuffinView) {
			this.adjustPuffinViewOffset((PuffinView)view.getView());
		}
		
		this.setLoadingState(view.isLoading());
		if(view.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)view.getView();
			// Applies the saved mouse-pad state from detachView, or hides the pad when it was off.
			if(this.mousePadMode) {
				puffinView.setMousePadPoint(this.mousePadPoint);
				puffinView.setMouseIconPoint(this.mouseIconPoint);
			} else {
				puffinView.hideMousePad();
			}
			
			// Global buttons follow the gamepad rule for small and normal screens; a WebView tab
			// always hides them, and a visible speed-dial page leaves them as they are.
			if(this.speedDialPage == null || this.speedDialPage.getVisibility() != View.VISIBLE) {
				if(puffinView.isDirectionPadShown() && LemonUtilities.getDeviceLayoutSize() <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
					this.setGlobalButtonsVisible(false);
				} else {
					this.setGlobalButtonsVisible(true);
				}
			}
		} else {
			this.setGlobalButtonsVisible(false);
		}
		
		this.urlBarView.updateProgress();
	}
	
	@Override
	public void closeOptionsMenu() {
		if(this.menuAllowed) {
			super.closeOptionsMenu();
		}
		
	}
	
	private void handleUploadStream(String fileName, InputStream stream, int size) {
		// Reports the chosen name to the page, then uploads the stream if the client is ready and
		// the upload is unfinished, or cancels it when there is no stream. uploadInfo is kept
		// while the client is not ready, and a stream that was not handed on is closed here.
		boolean consumed = false;
		if(this.fileChooserPending && this.uploadInfo != null) {
			this.uploadInfo.setResult(true, fileName);
			if(this.browserClient.isReady()) {
				if(!this.uploadInfo.isCompleted()) {
					if(stream != null) {
						this.uploadInfo.upload(stream, size);
						consumed = true;
					} else {
						this.uploadInfo.cancel();
					}
				}
				
				this.uploadInfo = null;
			}
			
			this.fileChooserPending = false;
		}
		
		if(!consumed && stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	// Content without a file path is uploaded from its stream instead.
	private void handleChooserResult(Uri uri) {
		// Queries the path, display name and size columns; a provider without a cursor falls back
		// to the URI path.
		String[] projection = {"_data", "_display_name", "_size"};
		Cursor cursor = this.getContentResolver().query(uri, projection, (String)null, (String[])null, (String)null);
		Log.e("lemon_java", "chooser result = " + uri + ", cursor=" + cursor);
		String filePath;
		boolean streamed;
		if(cursor != null) {
			filePath = "";
			streamed = false;
			try {
				if(cursor.moveToNext()) {
					int dataIndex = cursor.getColumnIndex("_data");
					if(dataIndex != -1) {
						filePath = cursor.getString(dataIndex);
					} else {
						// A missing _data column gives an empty path, not null, so no stream is
						// opened and an empty name is reported.
						filePath = "";
					}

					if(filePath == null) {
						int nameIndex = cursor.getColumnIndex("_display_name");
						if(nameIndex != -1) {
							InputStream stream = this.getContentResolver().openInputStream(uri);
							String displayName = cursor.getString(nameIndex);
							int sizeIndex = cursor.getColumnIndex("_size");
							// Without a size column the size passed is 0.
							int size = sizeIndex != -1 ? cursor.getInt(sizeIndex) : 0;
							streamed = true;
							this.handleUploadStream(displayName, stream, size);
						}
					}
				}
			} catch (Exception e) {
				Log.e("lemon_java", "file chooser exception happened " + e);
			} finally {
				cursor.close();
			}
		} else {
			filePath = uri.getPath();
			streamed = false;
		}
		
		Log.e("lemon_java", "filePath = " + filePath + "mUploadInfo=" + this.uploadInfo);
		// Every outcome that did not stream, including an empty cursor or an exception before
		// streaming, still reports the path, so the page is always answered.
		if(!streamed) {
			this.handleUploadStream(filePath, (InputStream)null, 0);
		}
		
	}
	
	public String getHomePage() {
		// The stored set_home_page preference wins; its default depends on the build flavour,
		// checked in the order isCoreLogicFusion, isScootle, isPuffinAcademy.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return LemonUtilities.isCoreLogicFusion() ? preferences.getString("set_home_page", this.getString(R.string.corelogic_fusion_homepage)) : (LemonUtilities.isScootle() ? preferences.getString("set_home_page", this.getString(R.string.scootle_homepage)) : (LemonUtilities.isPuffinAcademy() ? preferences.getString("set_home_page", this.getString(R.string.academy_homepage)) : preferences.getString("set_home_page", this.getString(R.string.default_homepage))));
	}
	
	public String getNewTabUrl() {
		// For isScootle and isPuffinAcademy builds, and whenever new_tab_mode is not SPEED_DIAL,
		// new tabs open the home page; otherwise they open about:speeddial, which is also the
		// default mode.
		if(!LemonUtilities.isScootle() && !LemonUtilities.isPuffinAcademy()) {
			String mode = PreferenceManager.getDefaultSharedPreferences(this).getString("new_tab_mode", "SPEED_DIAL");
			String url;
			if(mode.equals("SPEED_DIAL")) {
				url = "about:speeddial";
			} else {
				url = this.getHomePage();
			}
			
			return url;
		} else {
			return this.getHomePage();
		}
	}
	
	private void handleDownloadExtras(Bundle extras) {
		// Does nothing without a "url" extra; the referrer and download id are passed on as found,
		// possibly null.
		if(extras != null) {
			String url = extras.getString("url");
			if(url != null) {
				String referrer = extras.getString("referrer");
				String downloadId = extras.getString("downloadId");
				this.browserClient.recordDownloadState(url, downloadId, referrer);
			}
		}
		
	}
	
	private void recordHistory(String url, String title, Bitmap thumbnail, boolean visited) {
		// URLs whose first six characters read "about:" in any case are skipped, so "ABOUT:blank"
		// is not recorded, while a short URL such as "abc" is. A visit also refreshes the
		// speed-dial top sites.
		if(url != null && (url.length() < 6 || !url.substring(0, 6).equalsIgnoreCase("about:"))) {
			BookmarksController.updateVisitedHistory(url, title, thumbnail, visited);
			if(visited && this.speedDialPage != null) {
				this.speedDialPage.refreshTopSites();
			}
		}
		
	}
	
	public int getToolBarHeight() {
		// Caches the first non-zero height; until the tool bar is laid out this returns 0, which
		// showSpeedDialPage and adjustPuffinViewOffset use as their cue to retry.
		if(this.toolBarHeight == 0) {
			this.toolBarHeight = this.toolBarLayout.getHeight();
		}
		
		return this.toolBarHeight;
	}
	
	private int getToolBarTopMargin() {
		return ((FrameLayout.LayoutParams)this.toolBarLayout.getLayoutParams()).topMargin;
	}
	
	private void setGlobalButtonsVisible(boolean visible) {
		// The preference can only veto: visible=false always hides, and visible=true shows only
		// when show_global_buttons is on. The gamepad button is left alone for isCoreLogicFusion
		// and isScootle builds, where initViews hid it.
		int visibility = View.VISIBLE;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean show;
		if(visible && preferences.getBoolean("show_global_buttons", true)) {
			show = true;
		} else {
			show = false;
		}
		
		if(!show) {
			visibility = View.GONE;
		}
		
		this.mouseButton.setVisibility(visibility);
		this.keyboardButton.setVisibility(visibility);
		if(!LemonUtilities.isCoreLogicFusion() && !LemonUtilities.isScootle()) {
			this.gamepadButton.setVisibility(visibility);
		}
		
	}
	
	/**
	 * Static entry point, used where a retry must show the page.
	 */
	public static void showSpeedDial(LemonActivity activity) {
		activity.showSpeedDialPage();
	}
	
	private void showSpeedDialPage() {
		// Reposts itself until the tool bar has a height; then the page is added to the container
		// once, placed just below the tool bar, tinted with the theme colour, brought to the front
		// and refreshed, and the global buttons are hidden.
		if(this.getToolBarHeight() == 0) {
			// The tool bar has not been laid out yet; retry later.
			this.handler.post(new SpeedDialRetryRunnable(this));
		} else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = 0;
			params.gravity = Gravity.TOP;
			this.resetToolBarPosition();
			if(!LemonUtilities.isScootle()) {
				this.urlBarView.setVisibility(View.VISIBLE);
			}
			
			// Added only when not already a child, so repeated calls do not add the page twice.
			if(this.speedDialPage.getParent() != this.webViewContainer) {
				this.webViewContainer.addView(this.speedDialPage, params);
			}

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			this.speedDialPage.setColor(Color.parseColor(preferences.getString("color_theme", "#FF000000")));
			params.topMargin = this.getToolBarHeight();
			this.speedDialPage.setLayoutParams(params);
			this.speedDialPage.setVisibility(View.VISIBLE);
			this.speedDialPage.bringToFront();
			this.speedDialPage.refreshTab();
			this.speedDialPage.resumeAds(this);
			this.setGlobalButtonsVisible(false);
		}
		
	}
	
	private void hideSpeedDialPage() {
		// Hiding also pauses the page's ads and shows the global buttons again, subject to their
		// preference.
		if(this.speedDialPage != null) {
			this.speedDialPage.setVisibility(View.GONE);
			this.speedDialPage.pauseAds();
			this.setGlobalButtonsVisible(true);
		}
		
	}
	
	private void resetToolBarPosition() {
		// Puts the tool bar fully back in view and refreshes the active PuffinView's frame to
		// match; tabManager must already exist.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.toolBarLayout.getLayoutParams();
		params.topMargin = 0;
		this.toolBarLayout.setLayoutParams(params);
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			((PuffinView)currentView.getView()).updateFrameLayout();
		}
		
	}
	
	private void hideToolBarForPuffin() {
		// Moves the bar up by its full height so it is completely off screen, using top-left
		// gravity, then refreshes the active PuffinView's frame.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.toolBarLayout.getLayoutParams();
		params.gravity = 51;
		params.topMargin = -this.getToolBarHeight();
		this.toolBarLayout.setLayoutParams(params);
		ComboPuffinView currentView = this.tabManager.getActiveView();
		if(currentView != null && currentView.getView() instanceof PuffinView) {
			PuffinView puffinView = (PuffinView)currentView.getView();
			puffinView.updateFrameLayout();
		}
		
	}
	
	private void applyColorTheme() {
		// Reads the theme colour with "#FF000000" as the default; speedDialPage is checked for
		// null because initViews calls this before creating it.
		int color = Color.parseColor(PreferenceManager.getDefaultSharedPreferences(this).getString("color_theme", "#FF000000"));
		this.urlBarView.setColor(color);
		this.gestureLayout.setColor(color);
		if(this.speedDialPage != null) {
			this.speedDialPage.setColor(color);
		}
		
		this.findInPageView.setColor(color);
	}

    /**
     * Created in initBilling, and disposed and nulled in onDestroy.
     */
    private BillingHelper billingHelper = null;
    private boolean finishRequested = false;
    /**
     * Cache for getToolBarHeight; 0 means not yet measured.
     */
    private int toolBarHeight = 0;

    static {
        // Both native libraries load in this order once, when the class is first initialized,
        // before any instance exists.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("puffin");
    }
}
