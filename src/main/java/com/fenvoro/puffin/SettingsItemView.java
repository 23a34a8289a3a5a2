/*
 * A settings row that inflates one of five layouts chosen by the SettingsInfo type and then looks
 * up its child views by id, so the name, value, swatch, arrow and checkbox fields are set only
 * when the chosen layout contains them. setSettingsInfo fills the row: it always sets the title,
 * then does type-specific work that touches only the views that type's layout is expected to hold.
 * Click and check handlers are objects built around this view, and getListener exposes the
 * listener given at construction. showConfirmDialog maps a clear-data key to a title, a message
 * and the action run on confirmation.
 */
package com.fenvoro.puffin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.CheckChangeListener;
import unnamed.ClearAuthTokenListener;
import unnamed.ClearCacheListener;
import unnamed.ClearCookiesListener;
import unnamed.ClearDownloadTokenListener;
import unnamed.ClearFormDataListener;
import unnamed.ClearHistoryListener;
import unnamed.ClearPasswordListener;
import unnamed.FlashRemainsClickListener;
import unnamed.HomePageClickListener;
import unnamed.PrefScreenClickListener;
import unnamed.SettingsInfo;
import unnamed.SettingsItemListener;

public class SettingsItemView extends LinearLayout {
    private SettingsItemListener listener;
    private TextView nameView;
    /**
     * Public and replaced by setSettingsInfo; every getter and setter below reads through it, so
     * it must be non-null before any of them run.
     */
    public SettingsInfo settingsInfo = null;
    private ImageView nextIcon;
    private TextView valueView;
    private ImageView colorFrame;
    private CheckBox checkBox;

    public SettingsItemView(Context context, SettingsInfo settingsInfo, SettingsItemListener listener) {
        super(context);
        this.listener = listener;
        this.settingsInfo = settingsInfo;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Only a PREF_SCREEN row gets a click listener here; PREF rows get theirs in setAction and
        // CHECK_PREF rows react through the checkbox listener below. A type missing from this
        // switch inflates nothing, so every lookup below returns null.
        switch (this.settingsInfo.type) {
            case PREF_SCREEN:
                inflater.inflate(R.layout.settings_prefscreen_view, this);
                setOnClickListener(new PrefScreenClickListener(this));
                break;
            case PREF_CAT:
                inflater.inflate(R.layout.settings_catpref_view, this);
                break;
            case LIST_PREF:
                inflater.inflate(R.layout.settings_listpref_view, this);
                break;
            case CHECK_PREF:
                inflater.inflate(R.layout.settings_checkpref_view, this);
                break;
            case PREF:
                inflater.inflate(R.layout.settings_pref_view, this);
                break;
        }
        // findViewById returns null for an id absent from the inflated layout, so each later
        // setter is only safe for types whose layout has its view; the switch in setSettingsInfo
        // keeps that pairing.
        this.nameView = (TextView) findViewById(R.id.settings_name);
        this.valueView = (TextView) findViewById(R.id.settings_value);
        this.colorFrame = (ImageView) findViewById(R.id.settings_color_frame);
        this.nextIcon = (ImageView) findViewById(R.id.settings_next_icon);
        this.checkBox = (CheckBox) findViewById(R.id.settings_checkbox);
        // Only layouts that contain a checkbox get the change listener; the guard avoids a
        // NullPointerException for the others.
        if (this.checkBox != null) {
            this.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this));
        }
    }

    public static SettingsItemListener getListener(SettingsItemView instance) {
        return instance.listener;
    }

    /**
     * Rebinds an existing row to new data. PREF_SCREEN and PREF_CAT rows only get the title. For
     * LIST_PREF, setList runs before setValue so visibility is decided first; for the color theme
     * the value text is filled but stays hidden.
     */
    public void setSettingsInfo(SettingsInfo settingsInfo) {
        this.settingsInfo = settingsInfo;
        setName();
        switch (this.settingsInfo.type) {
            case LIST_PREF:
                setList();
                setValue();
                return;
            case PREF:
                setAction();
                return;
            case CHECK_PREF:
                updateCheckState();
                return;
            default:
                return;
        }
    }

    public void setName() {
        this.nameView.setText(this.settingsInfo.title);
    }

    /**
     * Shows the label that matches the stored value, not the raw value. For example, with
     * entryValues {"0","1"}, entries {"Off","On"} and value "1", the row shows "On"; an unmatched
     * value shows an empty string.
     */
    public void setValue() {
        this.valueView.setText(lookupEntry(this.settingsInfo.value, this.settingsInfo.entries, this.settingsInfo.entryValues).toString());
    }

    /**
     * For the color theme key the row shows the swatch and hides both the arrow and the value
     * text; every other list key shows the arrow and the value and hides the swatch.
     */
    public void setList() {
        // the color theme shows a color swatch instead of the value text
        if (this.settingsInfo.key.equals("color_theme")) {
            this.colorFrame.setVisibility(View.VISIBLE);
            this.nextIcon.setVisibility(View.GONE);
            this.valueView.setVisibility(View.GONE);
            return;
        }
        this.colorFrame.setVisibility(View.GONE);
        this.nextIcon.setVisibility(View.VISIBLE);
        this.valueView.setVisibility(View.VISIBLE);
    }

    /**
     * setChecked fires the CheckChangeListener attached in the constructor whenever the state
     * actually changes, so rebinding can trigger the same path as a user toggle.
     */
    public void updateCheckState() {
        this.checkBox.setChecked(this.settingsInfo.checked);
    }

    public String getKey() {
        return this.settingsInfo.key;
    }

    public String getValue() {
        return this.settingsInfo.value;
    }

    public CharSequence[] getEntries() {
        return this.settingsInfo.entries;
    }

    public CharSequence[] getEntryValues() {
        return this.settingsInfo.entryValues;
    }

    /**
     * Keys are matched case-insensitively. A key outside the seven handled ones leaves message
     * null, so no dialog appears. Cancel has no listener and only dismisses; OK runs the
     * key-specific listener.
     */
    public void showConfirmDialog() {
        String title = null;
        String message = null;
        DialogInterface.OnClickListener positiveListener = null;
        if (this.settingsInfo.key.equalsIgnoreCase("clear_cookies")) {
            message = getContext().getString(R.string.pref_clear_cookies_confirm);
            title = getContext().getString(R.string.pref_clear_cookies);
            positiveListener = new ClearCookiesListener(this);
        } else if (this.settingsInfo.key.equalsIgnoreCase("clear_cache")) {
            message = getContext().getString(R.string.pref_clear_cache_confirm);
            title = getContext().getString(R.string.pref_clear_cache);
            positiveListener = new ClearCacheListener(this);
        } else if (this.settingsInfo.key.equalsIgnoreCase("clear_history")) {
            message = getContext().getString(R.string.pref_clear_history_confirm);
            title = getContext().getString(R.string.pref_clear_history);
            positiveListener = new ClearHistoryListener(this);
        } else if (this.settingsInfo.key.equalsIgnoreCase("clear_form_data")) {
            message = getContext().getString(R.string.pref_clear_form_data_confirm);
            title = getContext().getString(R.string.pref_clear_form_data);
            positiveListener = new ClearFormDataListener(this);
        } else if (this.settingsInfo.key.equalsIgnoreCase("clear_download_to_cloud_token")) {
            message = getContext().getString(R.string.pref_clear_download_to_cloud_token_confirm);
            title = getContext().getString(R.string.pref_clear_download_to_cloud_token);
            positiveListener = new ClearDownloadTokenListener(this);
        } else if (this.settingsInfo.key.equalsIgnoreCase("clear_password")) {
            message = getContext().getString(R.string.pref_clear_password_confirm);
            title = getContext().getString(R.string.pref_clear_password);
            positiveListener = new ClearPasswordListener(this);
        } else if (this.settingsInfo.key.equalsIgnoreCase("clear_auth_token")) {
            message = getContext().getString(R.string.pref_clear_auth_token_confirm);
            title = getContext().getString(R.string.pref_clear_auth_token);
            positiveListener = new ClearAuthTokenListener(this);
        }
        if (message != null) {
            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, positiveListener).setNegativeButton(R.string.alert_dialog_cancel, (DialogInterface.OnClickListener) null).show();
        }
    }

    /**
     * Linear scan of the parallel arrays: the first entryValues element equal to value picks the
     * entry at the same index, so entries must be at least as long as that index. A null value
     * matches nothing and yields "".
     */
    private CharSequence lookupEntry(String value, CharSequence[] entries, CharSequence[] entryValues) {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(value)) {
                return entries[i];
            }
        }
        return "";
    }

    /**
     * Handles three action keys; any other PREF key keeps its value text and gets no click
     * listener.
     */
    public void setAction() {
        if (this.settingsInfo.key.equalsIgnoreCase("flash_remains")) {
            // When the LemonUtilities check fails the whole row is hidden, because 8 is View.GONE;
            // otherwise the value is blanked and the row becomes clickable.
            if (!LemonUtilities.isPuffinFree()) {
                setVisibility(8);
                return;
            } else {
                this.valueView.setText("");
                setOnClickListener(new FlashRemainsClickListener(this));
                return;
            }
        }
        if (this.settingsInfo.key.equalsIgnoreCase("version")) {
            try {
                // Shows this package's versionName. If the lookup throws, the value text is left
                // as it was; either way any click listener is removed.
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                this.valueView.setText(packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            setOnClickListener(null);
            return;
        }
        if (this.settingsInfo.key.equalsIgnoreCase("set_home_page")) {
            // The stored home page is read under the same key as the row, falling back to the
            // default_homepage string when nothing is stored.
            SharedPreferences app_pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String homepage = app_pref.getString(this.settingsInfo.key, getContext().getString(R.string.default_homepage));
            this.valueView.setText(homepage);
            setOnClickListener(new HomePageClickListener(this));
        }
    }
}
