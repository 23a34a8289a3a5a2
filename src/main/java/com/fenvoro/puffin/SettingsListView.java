/*
 * The settings panel: a title plus a ListView whose adapter is built from one of three preference
 * XML resources picked by edition checks. It serves as the SettingsItemListener for rows,
 * forwarding toggles and clicks to the BrowserControlListener, and as a SyncListener that reacts
 * to sign-in results. Turning the sync switch on shows a credentials dialog; onSignInResult later
 * starts syncing, or turns the switch back off and explains why. Static accessors expose the
 * browser control, list, adapter and current screen; the screen starts at SETTINGS.
 */
package com.fenvoro.puffin;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.SyncChromeDeviceInfo;

import java.util.ArrayList;

import unnamed.BrowserControlListener;
import unnamed.CredentialsCancelListener;
import unnamed.CredentialsDismissListener;
import unnamed.CredentialsOkListener;
import unnamed.HelpClickListener;
import unnamed.ListItemClickListener;
import unnamed.SettingsInfo;
import unnamed.SettingsItemListener;
import unnamed.SettingsListAdapter;
import unnamed.SettingsScreen;
import unnamed.SyncListener;
import unnamed.TitleClickListener;

public class SettingsListView extends LinearLayout implements SyncListener, SettingsItemListener {
    private BrowserControlListener browserControl;
    private ListView listView;
    private SettingsListAdapter adapter;
    private TextView titleView;
    private SettingsScreen currentScreen;
    public String key;
    public CharSequence entries[];
    public CharSequence entryValues[];
    public CharSequence value;
    /**
     * Raw list searched by findSettingsItem; every element must be a SettingsInfo, or the cast
     * there throws ClassCastException.
     */
    public ArrayList settingsItems = new ArrayList();
    public int checkedIndex;
    public int selectedIndex;

    public static BrowserControlListener getBrowserControl(SettingsListView instance) {
        return instance.browserControl;
    }

    public static ListView getListView(SettingsListView instance) {
        return instance.listView;
    }

    public static SettingsListAdapter getAdapter(SettingsListView instance) {
        return instance.adapter;
    }

    public static SettingsScreen getScreen(SettingsListView instance) {
        return instance.currentScreen;
    }

    public static void setScreen(SettingsListView instance, SettingsScreen screen) {
        instance.currentScreen = screen;
    }

    /**
     * Used after a SettingsInfo is changed in place, so the rows redraw with the new state.
     */
    public void refreshAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    public SettingsListView(Context context, BrowserControlListener browserControl) {
        super(context);
        setClickable(true);
        this.currentScreen = SettingsScreen.SETTINGS;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.settings_list_view, this);
        this.browserControl = browserControl;
        this.titleView = (TextView) findViewById(R.id.settings_title);
        this.titleView.setOnClickListener(new TitleClickListener(this));
        this.listView = (ListView) findViewById(R.id.settings_list);
        // The first edition check that passes picks the preference XML; when neither passes, the
        // default settings_preferences is used.
        if (LemonUtilities.isPuffinAcademy()) {
            this.adapter = new SettingsListAdapter(this, R.xml.settings_preferences_academy);
        } else if (LemonUtilities.isScootle()) {
            this.adapter = new SettingsListAdapter(this, R.xml.settings_preferences_scootle);
        } else {
            this.adapter = new SettingsListAdapter(this, R.xml.settings_preferences);
        }
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ListItemClickListener(this));
    }

    /**
     * Linear scan that returns the first item whose key equals the given key, or null when none
     * does.
     */
    private SettingsInfo findSettingsItem(String key) {
        for (int i = 0; i < this.settingsItems.size(); i++) {
            if (((SettingsInfo) this.settingsItems.get(i)).key.equals(key)) {
                return (SettingsInfo) this.settingsItems.get(i);
            }
        }
        return null;
    }

    @Override
    public void onSignInResult(String username, int result) {
        // Three outcomes. On success, syncing starts and a confirmation is shown. On any failure,
        // the sync item is unchecked so the switch matches reality. The two failures with known
        // causes get an extra Help button, and every other result code shows the generic mismatch
        // message.
        String title = getContext().getString(R.string.sign_in_google_account);
        if (result == BrowserClient.SIGN_IN_SUCCESS) {
            BrowserClient.getInstance().startChromeSync();
            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(getContext().getString(R.string.sign_in_successfully)).setPositiveButton(R.string.alert_dialog_ok, null).show();
            return;
        }
        // sign-in failed: turn the sync switch back off
        final SettingsInfo info = findSettingsItem("enable_sync_with_chrome");
        // The item may be absent from settingsItems, so it is only unchecked and redrawn when it
        // is found.
        if (info != null) {
            info.checked = false;
            refreshAdapter();
        }
        if (result == BrowserClient.SIGN_IN_TOO_MANY_TIMES || result == BrowserClient.SIGN_IN_TWO_STEP_VERIFICATION) {
            String message = result == BrowserClient.SIGN_IN_TOO_MANY_TIMES ? getContext().getString(R.string.ga_sign_in_too_many_times) : getContext().getString(R.string.ga_sign_in_two_step_verification);
            // Each known failure gets its own help anchor, which HelpClickListener receives along
            // with this view.
            final String url = result == BrowserClient.SIGN_IN_TOO_MANY_TIMES ? "http://www.browser.example/help/android/#cannot_sign_in_google_due_to_web_login_required" : "http://www.browser.example/help/android/#cannot_sign_in_google_due_to_two_step_verification";
            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, null).setNegativeButton(R.string.help, new HelpClickListener(this, url)).show();
            return;
        }
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(getContext().getString(R.string.ga_sign_in_not_match)).setPositiveButton(R.string.alert_dialog_ok, null).show();
    }

    /**
     * Sync progress callbacks are not acted on by this view.
     */
    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncDevicesLoaded(SyncChromeDeviceInfo[] deviceInfos) {
    }

    @Override
    public void onSyncError() {
    }

    @Override
    public void onSyncFinished() {
    }

    /**
     * For the sync key, info.checked is read as the new state, so the item must already be updated
     * and present in settingsItems, or this throws a NullPointerException. The dialog does not
     * block, so onPreferenceChanged runs for every toggled key before any sign-in result arrives.
     */
    @Override
    public void onItemToggled(SettingsItemView siv, String key) {
        if (key.equals("enable_sync_with_chrome")) {
            SettingsInfo info = findSettingsItem(key);
            if (info.checked) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated without a parent because the view becomes the dialog's content.
                View authView = inflater.inflate(R.layout.auth_request_prompt, null);
                TextView authMessage = (TextView) authView.findViewById(R.id.auth_message);
                EditText inputUsername = (EditText) authView.findViewById(R.id.auth_username);
                EditText inputPassword = (EditText) authView.findViewById(R.id.auth_password);
                authMessage.setText(getContext().getString(R.string.sign_in_your_google_account));
                // Both the Cancel button and a back-key or outside-touch cancel get a listener
                // holding the sync item, while OK passes the two input fields on for sign-in.
                new AlertDialog.Builder(getContext()).setView(authView).setPositiveButton(R.string.alert_dialog_ok, new CredentialsOkListener(this, inputUsername, inputPassword)).setNegativeButton(R.string.alert_dialog_cancel, new CredentialsCancelListener(this, info)).setOnCancelListener(new CredentialsDismissListener(this, info)).show();
            } else {
                BrowserClient.getInstance().stopSyncing();
            }
        }
        this.browserControl.onPreferenceChanged(key);
    }

    /**
     * Only two keys react to clicks; any other key does nothing here.
     */
    @Override
    public void onItemClicked(SettingsItemView siv, String key) {
        if (key.equals("set_home_page")) {
            this.browserControl.editHomePage();
        } else if (key.equals("flash_remains")) {
            this.browserControl.loadUrl("http://www.browser.example/flash/");
            this.browserControl.closeMenu();
        }
    }
}
