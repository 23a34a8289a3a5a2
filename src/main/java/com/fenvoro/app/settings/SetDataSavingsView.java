/*
 * Settings panel for choosing a data-savings mode. A radio group selects the mode, a text line
 * describes it, and two section controllers update their own parts of the view, all reading the
 * same default SharedPreferences. setup must run before anything else, since it assigns every
 * field. It inflates the layout into this view, wires the radio group, the close button and the
 * section helpers, then calls refresh with the stored mode. Helpers outside this class reach the
 * private refresh and writePreference through the two static call methods.
 */
package com.fenvoro.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvoro.puffin.R;

import unnamed.BrowserControlListener;
import unnamed.CloseButtonClickListener;
import unnamed.CustomizeModeSection;
import unnamed.DataSavingsMode;
import unnamed.ModeCheckedChangeListener;
import unnamed.OptimizeModeSection;

public class SetDataSavingsView extends LinearLayout {
    private SharedPreferences prefs;
    private TextView modeDescriptionView;
    private RadioGroup modeGroup;
    private View infoView;
    private CustomizeModeSection customizeController;
    private OptimizeModeSection optimizeController;

    // Accessors used by the helper classes in the unnamed package.
    public static void callRefresh(SetDataSavingsView view, DataSavingsMode mode) {
        // Works only after setup, because refresh dereferences the views and controllers assigned
        // there.
        view.refresh(mode);
    }

    public static void callWritePreference(SetDataSavingsView view, String key, String value) {
        view.writePreference(key, value);
    }

    public SetDataSavingsView(Context context) {
        super(context);
    }

    public SetDataSavingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetDataSavingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(final BrowserControlListener browserControlListener) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating with this view as the root adds the layout's views as children, which is
            // why the findViewById calls below find them.
            inflater.inflate(R.layout.data_savings_view, this);
        }
        infoView = findViewById(R.id.data_savings_view_info);

        ModeCheckedChangeListener onCheckedChangeListener = new ModeCheckedChangeListener(this);

        modeGroup = (RadioGroup) findViewById(R.id.data_savings_view_modes);
        modeGroup.setOnCheckedChangeListener(onCheckedChangeListener);

        modeDescriptionView = (TextView) findViewById(R.id.data_savings_view_current_mode_desc);

        // Both controllers must exist before the refresh call at the end of setup, which updates
        // each of them.
        optimizeController = new OptimizeModeSection(this, prefs);
        customizeController = new CustomizeModeSection(this, prefs);

        findViewById(R.id.data_savings_view_close).setOnClickListener(new CloseButtonClickListener(this, browserControlListener));

        // When the key is absent, the name of DEFAULT is used; a stored string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        refresh(DataSavingsMode.valueOf(prefs.getString("settings_data_savings_mode", DataSavingsMode.DEFAULT.name())));
    }

    private void refresh(DataSavingsMode mode) {
        modeDescriptionView.setText(getModeDescription(mode));
        // RadioGroup.check fires the group's change listener when the checked button changes, so
        // the listener set in setup also runs from here.
        modeGroup.check(mode.getRadioButtonId());
        optimizeController.update(mode);
        customizeController.update(mode);
    }

    private void writePreference(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        editor.apply();
    }

    /**
     * OPTIMIZE and every mode other than CUSTOMIZE share one format string, filled with 60 and 40
     * respectively; CUSTOMIZE uses its own string with no argument.
     */
    public String getModeDescription(DataSavingsMode mode) {
        String modeDescription;
        switch (mode) {
            case OPTIMIZE:
                modeDescription = getContext().getString(R.string.data_savings_view_current_mode_desc, 60);
                break;
            case CUSTOMIZE:
                modeDescription = getContext().getString(R.string.data_savings_view_mode_customize_desc);
                break;
            default:
                modeDescription = getContext().getString(R.string.data_savings_view_current_mode_desc, 40);
                break;
        }
        return modeDescription;
    }
}
