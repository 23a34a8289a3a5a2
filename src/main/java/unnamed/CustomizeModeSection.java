package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvoro.app.settings.SetDataSavingsView;
import com.fenvoro.puffin.R;

/**
 * The part of the data savings panel for the custom mode: while that mode is chosen it offers the
 * switch for image compression ("enable_image_compression", off by default), which the browser
 * reads in that mode.
 */
public class CustomizeModeSection {
    private final SharedPreferences prefs;
    private final CheckBox compressionBox;

    public CustomizeModeSection(SetDataSavingsView view, SharedPreferences prefs) {
        this.prefs = prefs;
        compressionBox = new CheckBox(view.getContext());
        compressionBox.setText("Compress images");
        compressionBox.setTextColor(0xFFFFFFFF);
        compressionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CustomizeModeSection.this.prefs.edit().putBoolean("enable_image_compression", checked).apply();
            }
        });
        ViewGroup panel = (ViewGroup) view.findViewById(R.id.data_savings_view_current_mode_desc).getParent();
        panel.addView(compressionBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void update(DataSavingsMode mode) {
        compressionBox.setChecked(prefs.getBoolean("enable_image_compression", false));
        compressionBox.setVisibility(mode == DataSavingsMode.CUSTOMIZE ? View.VISIBLE : View.GONE);
    }
}
