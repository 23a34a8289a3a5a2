/*
 * Lets the user choose the browser home page and stores it under the "set_home_page" key in this
 * screen's shared preferences. Three entries lead to the same write: the custom text entry stores
 * its new text through onPreferenceChange, and the current-page and default entries store their
 * summary text through onPreferenceClick. Every write is followed by finish(). An intent with the
 * SET_HOMEPAGE action and a non-empty "url" extra stores that URL directly, sets RESULT_OK and
 * finishes. onResume and onPause move the shared BrowserClient between foreground and background.
 */
package com.fenvoro.puffin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenvoro.lemon_java.BrowserClient;

public class SetHomePageActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static final String PREF_CUSTOM_PAGE = "custom_homepage";
	private static final String PREF_USE_CURRENT_PAGE = "current_page";
	private static final String PREF_USE_DEFAULT_PAGE = "default_homepage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.set_home_page_preferences);

		String action = getIntent().getAction();
		if(action != null && action.equals("com.fenvoro.puffin.action.SET_HOMEPAGE"))
		{
			SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();
			String URL = getIntent().getStringExtra("url");
			// An empty URL stores nothing, and the activity stays open as a normal settings
			// screen.
			if (URL.length() > 0) {
				editor.putString("set_home_page", URL);
				editor.commit();

				Intent intent = new Intent();

				setResultToParent(RESULT_OK, intent);
				// finish() does not return, so the rest of onCreate still runs before the activity
				// closes.
				finish();
			}
		}


		setTitle(R.string.pref_set_home_page);

		Preference pref = findPreference(PREF_USE_CURRENT_PAGE);
		// The summary shows the page URL passed in the "current_page" extra, and onPreferenceClick
		// later stores that summary as the home page.
		pref.setSummary(getIntent().getStringExtra(PREF_USE_CURRENT_PAGE));
		pref.setOnPreferenceClickListener(this);

		pref = findPreference(PREF_USE_DEFAULT_PAGE);
		pref.setOnPreferenceClickListener(this);

		pref = findPreference(PREF_CUSTOM_PAGE);
		pref.setOnPreferenceChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		EditTextPreference pref = (EditTextPreference) findPreference(PREF_CUSTOM_PAGE);
		// Reloaded on every resume so the field shows the stored home page, or the
		// default_homepage string if none is stored.
		pref.setText(getPreferenceScreen().getSharedPreferences().getString("set_home_page", getString(R.string.default_homepage)));

		BrowserClient browserClient = BrowserClient.getInstance();
		if (browserClient != null) {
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
			browserClient.postEnterBackground();
		}
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		SharedPreferences.Editor editor  = getPreferenceScreen().getSharedPreferences().edit();

		String URL = (String)newValue;
		// Empty text is ignored. Returning true still lets the preference save its own value under
		// its own key.
		if (URL.length() > 0) {
			editor.putString("set_home_page", URL);
			editor.commit();
			finish();
		}

		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		SharedPreferences.Editor editor  = getPreferenceScreen().getSharedPreferences().edit();

		// The summary text doubles as the URL to store.
		String URL = pref.getSummary().toString();

		// A click with an empty summary stores nothing and leaves the screen open, but returning
		// true still marks the click as handled.
		if ( (pref.getKey().equals(PREF_USE_DEFAULT_PAGE) || pref.getKey().equals(PREF_USE_CURRENT_PAGE))
				&& pref.getSummary().length() > 0) {
			editor.putString("set_home_page", URL);
			editor.commit();
			finish();
		}

		return true;
	}

	private void setResultToParent(int result, Intent intent) {
		setResult(result, intent);
	}
}
