/*
 * Main browser settings screen, built from an XML preference resource. onCreate attaches listeners
 * to individual entries: the flash mode summary, the zoom-button entry gated on multitouch, and
 * three clear actions that open confirmation dialogs by id. It also sets the version summary from
 * package info and points the home page entry at SetHomePageActivity, forwarding the current page
 * URL. onCreateDialog builds the dialogs, and their OK buttons clear data through BrowserClient,
 * TabManager's web view or BookmarksController. onResume refreshes the home page summary and
 * brings BrowserClient to the foreground. onPause reloads settings into the client, posts a
 * background transition and syncs settings to TabManager when the client is ready.
 */
package com.fenvoro.puffin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private static final String LOGTAG = "lemon_java";

	private static final String PREF_VERSION = "version";

	private static final String PREF_CLEAR_COOKIES = "clear_cookies";
	private static final String PREF_CLEAR_CACHE = "clear_cache";
	private static final String PREF_CLEAR_HISTORY = "clear_history";

	private static final String PREF_FLASH_REMAINS = "flash_remains";

	/**
	 * Intent extra key for the page URL. It is forwarded unchanged to SetHomePageActivity, which
	 * reads the same "current_page" key.
	 */
	public static final String CURRENT_PAGE = "current_page";

	/**
	 * Ids passed to showDialog and matched in onCreateDialog. DIALOG_CLEAR_COOKIES is also
	 * compared as a request code in onActivityResult.
	 */
	private static final int DIALOG_CLEAR_COOKIES = 2;
	private static final int DIALOG_CLEAR_CACHE = 3;
	private static final int DIALOG_CLEAR_HISTORY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preferences);

		setTitle(R.string.settings);

		Preference pref;

		pref = findPreference("mobile_browser_mode");
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference("block_popup_windows");
		pref.setOnPreferenceChangeListener(this);

		pref = findPreference("flash_mode");
		pref.setOnPreferenceChangeListener(this);
		// With flash support off, the summary is fixed to "Never" and the entry is disabled.
		// Otherwise the summary shows the display name of the stored mode, with "AUTO" as the
		// fallback key.
		if (BrowserClient.sFlashEnabled) {
			pref.setSummary(getFlashModeName(getPreferenceScreen().getSharedPreferences().getString("flash_mode", "AUTO")));
		} else {
			pref.setSummary("Never");
		}
		pref.setEnabled(BrowserClient.sFlashEnabled);


		pref = findPreference("show_zoom_button");

		// Without multitouch, the zoom button entry is disabled, its default becomes true, and it
		// gets no change listener.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			pref.setEnabled(false);
			pref.setDefaultValue(true);
		} else {
			pref.setOnPreferenceChangeListener(this);
		}

		pref = findPreference(PREF_CLEAR_COOKIES);
		pref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// showDialog creates the dialog through onCreateDialog the first time an
						// id is used and reuses that dialog afterwards.
						showDialog(DIALOG_CLEAR_COOKIES);
						return true;
					}
				}
		);

		pref = findPreference(PREF_CLEAR_CACHE);
		pref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						showDialog(DIALOG_CLEAR_CACHE);
						return true;
					}
				}
		);

		pref = findPreference(PREF_CLEAR_HISTORY);
		pref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						showDialog(DIALOG_CLEAR_HISTORY);
						return true;
					}
				}
		);

		// Any exception here is swallowed, leaving the version summary as the XML defines it.
		try {
			pref = findPreference(PREF_VERSION);

			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			pref.setSummary(packageInfo.versionName);
		} catch (Exception e) {
		}

		PreferenceScreen setHomePage = (PreferenceScreen) findPreference("set_home_page");
		Intent intent = new Intent(this, SetHomePageActivity.class);
		// Forwards the URL this activity received, so SetHomePageActivity can show it as the
		// summary of its current-page entry.
		intent.putExtra(CURRENT_PAGE, getIntent().getStringExtra(CURRENT_PAGE));

		// With an intent set, clicking this entry starts that activity instead of opening a nested
		// preference screen.
		setHomePage.setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		PreferenceScreen pref = (PreferenceScreen) findPreference("set_home_page");
		// Refreshed in onResume so a home page chosen in SetHomePageActivity appears when the user
		// returns here.
		pref.setSummary(getPreferenceScreen().getSharedPreferences().getString("set_home_page", getString(R.string.default_homepage)));

		BrowserClient browserClient = BrowserClient.getInstance();
		if (browserClient != null) {
			// Cancels a background transition posted by an earlier onPause, then restores the
			// foreground if the client is already in the background.
			browserClient.cancelEnterBackground();
			if (browserClient.isBackground())
				browserClient.enterForeground();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		BrowserClient browserClient = BrowserClient.getInstance();
		if (browserClient != null) {
			// Settings are reloaded on every pause so edits made here reach the client. The
			// TabManager sync runs only when a TabManager exists and the client reports ready.
			browserClient.loadSettings();
			browserClient.postEnterBackground();

			if (TabManager.get()!=null && browserClient.isReady())
				TabManager.get().syncSettings(browserClient.getSessionId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the DIALOG_CLEAR_COOKIES request code is handled. With RESULT_OK and non-null data,
		// the result is passed to this activity's caller and the screen closes. Any other code is
		// ignored.
		switch (requestCode) {
			case DIALOG_CLEAR_COOKIES: 
				if (resultCode == RESULT_OK && data != null) {
					setResult(resultCode, data);
					finish();
				}
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id falls through the switch and returns null.
		AlertDialog dialog = null;

		switch(id) {
			case DIALOG_CLEAR_COOKIES: {
				TextView view = new TextView(this);
				view.setText(R.string.pref_clear_cookies_confirm);
				view.setPadding(20, 10, 20, 20);
				view.setGravity(Gravity.CENTER_VERTICAL);
				dialog = new AlertDialog.Builder(SettingsActivity.this)
						.setTitle(R.string.pref_clear_cookies)
						.setView(view)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clears the client's session pages, then the cookies of the tab
								// manager's web view when both the manager and the view exist.
								BrowserClient.getInstance().clearSessionPages();
								TabManager tab = TabManager.get();
								if (tab != null && tab.getPuffinWebView() != null) {
									tab.getPuffinWebView().clearCookies();
								}
							}
						})
						.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							// Cancel does nothing beyond the dialog's own dismissal.
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create();

				break;

			} case DIALOG_CLEAR_CACHE: {
				TextView view = new TextView(this);
				view.setText(R.string.pref_clear_cache_confirm);
				view.setPadding(20, 10, 20, 20);
				view.setGravity(Gravity.CENTER_VERTICAL);
				dialog = new AlertDialog.Builder(SettingsActivity.this)
						.setTitle(R.string.pref_clear_cache)
						.setView(view)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Clears the client's disk cache, then the cache of the tab
								// manager's web view when one exists.
								BrowserClient.getInstance().clearDiskCache();
								TabManager tab = TabManager.get();
								if (tab != null && tab.getPuffinWebView() != null) {
									tab.getPuffinWebView().clearCache(true);
								}
							}
						})
						.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create();

				break;

			} case DIALOG_CLEAR_HISTORY: {
				TextView view = new TextView(this);
				view.setText(R.string.pref_clear_history_confirm);
				view.setPadding(20, 10, 20, 20);
				view.setGravity(Gravity.CENTER_VERTICAL);
				dialog = new AlertDialog.Builder(SettingsActivity.this)
						.setTitle(R.string.pref_clear_history)
						.setView(view)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The history dialog only calls BookmarksController and does not
								// touch BrowserClient or TabManager.
								BookmarksController.clearHistory();
							}
						})
						.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create();

				break;

			}
		}

		return dialog;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// The mobile mode and popup branches only cast the value. Returning true lets each
		// preference save its new value itself. Only flash mode updates its summary.
		if (pref.getKey().equals("mobile_browser_mode")) {
			Boolean choice = (Boolean) newValue;
		}
		else if (pref.getKey().equals("block_popup_windows")) {
			Boolean choice = (Boolean) newValue;
		}
		else if (pref.getKey().equals("flash_mode")) {
			String choice = (String) newValue;
			pref.setSummary(getFlashModeName(choice));
		}

		return true;
	}

	/**
	 * Maps a stored mode value to its display name using two parallel arrays. For example, if key
	 * equals values[2], it returns choices[2]. It returns "" when the arrays differ in length or
	 * nothing matches.
	 */
	private CharSequence getFlashModeName(String key) {
		CharSequence[] name = getResources().getTextArray(R.array.pref_flash_mode_choices);
		CharSequence[] mode = getResources().getTextArray(R.array.pref_flash_mode_values);

		if (name.length != mode.length)
			return "";

		for (int i=0; i<mode.length; i++) {
			if (mode[i].equals(key))
				return name[i];
		}
		return "";
	}

}
