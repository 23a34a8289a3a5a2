/*
 * Shows one row of a settings list. The constructor inflates a layout chosen by the item's type
 * and looks up its sub-views. setSettingsInfo then binds the item's data through type-specific
 * setters, and setAction and showConfirmDialog attach key-based click listeners and confirmation
 * dialogs. Sub-views missing from the inflated layout stay null, so each setter only works for the
 * types whose switch case calls it. Listener objects get this view and reach the settings listener
 * through the static getter.
 */
package com.fenvoro.app;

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

import com.fenvoro.lemon_java.BrowserClient;

import unnamed.CheckClickListener;
import unnamed.CheckedChangeListener;
import unnamed.ClearAuthTokenListener;
import unnamed.ClearCacheListener;
import unnamed.ClearCookiesListener;
import unnamed.ClearDownloadTokenListener;
import unnamed.ClearFormDataListener;
import unnamed.ClearHistoryListener;
import unnamed.ClearPasswordListener;
import unnamed.DataSavingsClickListener;
import unnamed.DataSavingsViewHolder;
import unnamed.DialogBuilder;
import unnamed.HomePageClickListener;
import unnamed.PrefScreenClickListener;
import unnamed.PrivacyClickListener;
import unnamed.SettingsItem;
import unnamed.SettingsItemType;
import unnamed.SettingsListener;
import unnamed.VersionClickListener;
import unnamed.ViewClickListener;

public class SettingsItemView extends LinearLayout {
    /**
     * Public and not set in this class; position is left for the list code to assign.
     */
    public SettingsItem settingsItem = null;
    public int position;

    private SettingsListener settingsListener;

    private DataSavingsViewHolder dataSavingsHolder;

    //Normal Preference
    private TextView nameView;
    private TextView valueView;
    private ImageView listIcon;
    private ImageView arrowView;

    //Check Preference
    private CheckBox checkBox;


    public SettingsItemView(Context context, SettingsItem item, SettingsListener listener) {
        super(context);
        settingsListener = listener;
        settingsItem = item;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The data savings row uses its own holder, and all the other sub-view fields stay null.
        if(settingsItem.type == SettingsItemType.PREF_DATA_SAVINGS) {
            // Preference Data Savings
            View cell = inflater.inflate(R.layout.data_savings_usage, this);
            dataSavingsHolder = new DataSavingsViewHolder(cell);

        } else {
            // A type not listed here inflates nothing, which leaves every lookup below null.
            switch (settingsItem.type) {
                case PREF_CAT:
                    inflater.inflate(R.layout.list_category_header, this);
                    break;

                case PREF_SCREEN:
                    inflater.inflate(R.layout.list_pref, this);
                    // Only screen rows get a click listener at construction; other rows get theirs
                    // from setAction.
                    setOnClickListener(new PrefScreenClickListener(this));
                    break;

                case PREF:
                    inflater.inflate(R.layout.list_pref_text, this);
                    break;

                case CHECK_PREF:
                    inflater.inflate(R.layout.list_pref_check, this);
                    break;

                case LIST_PREF:
                    inflater.inflate(R.layout.list_pref_list, this);
                    break;

                case PREF_SET_DATA_SAVINGS:
                    inflater.inflate(R.layout.list_pref_set_data_savings, this);
                    break;

            }

            nameView = (TextView) findViewById(R.id.title);
            valueView = (TextView) findViewById(R.id.pref_value);
            listIcon = (ImageView) findViewById(R.id.list_icon);
            arrowView = (ImageView) findViewById(R.id.arrow);
            // Each lookup returns null when the inflated layout has no view with that id.
            checkBox = (CheckBox) findViewById(R.id.cb_preference);

            // Only layouts that have a checkbox get the change and click listeners.
            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));
                checkBox.setOnClickListener(new CheckClickListener(this));
            }
        }
    }

    /**
     * Replaces the item but not the layout, so the new item's type should match the one the row
     * was built with, or the views its setters use may be null.
     */
    public void setSettingsInfo(SettingsItem item) {
        settingsItem = item;
        switch (settingsItem.type){
            // Visibility is set first, then setAction may fill the value text, then the title is
            // shown.
            case PREF:
                setPref();
                setAction();
                setName();
                break;
            case LIST_PREF:
                setList();
                setValue();
                setName();
                break;
            case CHECK_PREF:
                setCheckedState();
                setName();
                break;
            case PREF_SET_DATA_SAVINGS:
                setName();
                setValue();
                setAction();
                break;
            // The holder exists only for rows built as this type.
            case PREF_DATA_SAVINGS:
                dataSavingsHolder.update();
                break;
            // Category and screen rows only show their title.
            default:
                setName();
                break;
        }
    }

    public void setName() {
        nameView.setText(settingsItem.title);
    }

    public void setValue() {
        // Shows the label paired with the current value, or an empty string when the value has no
        // match.
        valueView.setText(findEntryLabel(settingsItem.value, settingsItem.entries, settingsItem.entryValues).toString());
    }

    public void setPref() {
        // The view and privacy rows show an arrow in place of a value; every other plain row shows
        // its value.
        if (settingsItem.key.equals("set_view") || settingsItem.key.equals("set_privacy")) {
            arrowView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.GONE);
            valueView.setVisibility(View.VISIBLE);
        }
    }

    public void setList() {
        // The colour theme row shows its list icon alone; other list rows show an arrow and the
        // chosen label.
        if(settingsItem.key.equals("color_theme")) {
            listIcon.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
        } else {
            listIcon.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
        }
    }

    public void setCheckedState() {
        checkBox.setChecked(settingsItem.checked);
    }

    public String getKey() {
        return settingsItem.key;
    }

    public String getValue() {
        return settingsItem.value;
    }

    public CharSequence[] getEntries() {
        return settingsItem.entries;
    }

    public CharSequence[] getEntryValues() {
        return settingsItem.entryValues;
    }

    /**
     * Matches clear_* keys ignoring case to a message, a title and a listener that does the
     * clearing. For any other key, message stays null and no dialog is shown.
     */
    public void showConfirmDialog() {
        String message = null;
        String title = null;
        DialogInterface.OnClickListener onClickListener = null;

        if (settingsItem.key.equalsIgnoreCase("clear_cookies")) {
            message = getContext().getString(R.string.confirm_to_clear_cookies);
            title = getContext().getString(R.string.clear_cached_cookies);
            onClickListener = new ClearCookiesListener(this);
        } else if (settingsItem.key.equalsIgnoreCase("clear_cache")) {
            message = getContext().getString(R.string.confirm_to_clear_cache);
            title = getContext().getString(R.string.clear_cached_cache);
            onClickListener = new ClearCacheListener(this);
        } else if (settingsItem.key.equalsIgnoreCase("clear_history")) {
            message = getContext().getString(R.string.confirm_to_clear_history);
            title = getContext().getString(R.string.clear_cached_history);
            onClickListener = new ClearHistoryListener(this);
        } else if (settingsItem.key.equalsIgnoreCase("clear_form_data")) {
            message = getContext().getString(R.string.confirm_to_clear_form_data);
            title = getContext().getString(R.string.clear_cached_form_data);
            onClickListener = new ClearFormDataListener(this);
        } else if (settingsItem.key.equalsIgnoreCase("clear_download_to_cloud_token")) {
            message = getContext().getString(R.string.confirm_to_clear_download_token);
            title = getContext().getString(R.string.clear_cached_download_token);
            onClickListener = new ClearDownloadTokenListener(this);
        } else if (settingsItem.key.equalsIgnoreCase("clear_password")) {
            message = getContext().getString(R.string.confirm_to_clear_password);
            title = getContext().getString(R.string.clear_cached_password);
            onClickListener = new ClearPasswordListener(this);
        } else if (settingsItem.key.equalsIgnoreCase("clear_auth_token")) {
            message = getContext().getString(R.string.confirm_to_clear_auth_token);
            title = getContext().getString(R.string.clear_cached_auth_token);
            onClickListener = new ClearAuthTokenListener(this);
        }

        if (message != null) {
            new DialogBuilder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, onClickListener)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    public void setAction() {
        // Shows the app's version name, with "(P)" added when the browser client reports the
        // licence as not valid. If the package lookup fails, the value text is unchanged but the
        // click listener is still attached.
        if (settingsItem.key.equalsIgnoreCase("version")) {
            PackageInfo pInfo;
            try {
                pInfo = getContext().getPackageManager().getPackageInfo(
                        getContext().getPackageName(), 0);
                if (BrowserClient.getInstance().isLicenseValid()) {
                    valueView.setText(pInfo.versionName);
                } else {
                    valueView.setText(pInfo.versionName + "(P)");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            setOnClickListener(new VersionClickListener(this));
        } else if (settingsItem.key.equalsIgnoreCase("set_home_page")) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getContext());
            // Reads the preference stored under the row's own key, falling back to the default
            // home page string.
            String url = sp.getString(settingsItem.key, getContext().getString(R.string.default_home_page));
            valueView.setText(url);
            setOnClickListener(new HomePageClickListener(this));
        } else if (settingsItem.key.equalsIgnoreCase("set_view")) {
            // Replaces any value text with a right-arrow drawable.
            valueView.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.arrow_right), null);
            valueView.setText("");
            setOnClickListener(new ViewClickListener(this));
        } else if (settingsItem.key.equalsIgnoreCase("set_privacy")) {
            // Privacy and data savings rows only get a click listener here; their text is left as
            // it is.
            setOnClickListener(new PrivacyClickListener(this));
        } else if (settingsItem.key.equalsIgnoreCase("set_data_savings")) {
            setOnClickListener(new DataSavingsClickListener(this));
        }
    }

    /**
     * Searches the parallel arrays for the first entry value equal to value and returns the entry
     * at the same index. For example, value "2" with entryValues {"1","2"} and entries
     * {"Low","High"} gives "High". A null or unknown value gives "", and entries must be at least
     * as long as entryValues.
     */
    private CharSequence findEntryLabel(String value, CharSequence[] entries, CharSequence[] entryValues) {
        CharSequence match = "";
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].equals(value)) {
                match = entries[i];
                break;
            }
        }
        return match;
    }

	/**
	 * Lets the listener objects built with this row reach its settings listener.
	 */
	public static SettingsListener getSettingsListener(SettingsItemView instance) {
		return instance.settingsListener;
	}


}
