/*
 * A single choice in a list-preference picker that shows either a text label or, for the color
 * theme key, a color swatch, plus a check icon for the current choice. setKey must run before
 * setValue, because setValue reads the key to decide which of the two to fill.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsListSelectionView extends RelativeLayout {
    private ImageView checkedIcon;
    private ImageView colorView;
    private TextView nameView;
    private CharSequence value;
    private LayoutInflater inflater;
    private String key;

    public SettingsListSelectionView(Context context) {
        super(context);
        setClickable(true);
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.settings_listpref_selection_view, this);
        this.nameView = (TextView) findViewById(R.id.list_selection_name);
        this.checkedIcon = (ImageView) findViewById(R.id.list_selection_checked);
        this.colorView = (ImageView) findViewById(R.id.list_color_selection);
    }

    /**
     * For the color theme, value must be a string that Color.parseColor accepts, such as
     * "#FF0000", or it throws IllegalArgumentException; the label str is then ignored. The raw
     * value is kept either way for getValue.
     */
    public void setValue(CharSequence str, CharSequence value) {
        if (this.key.equals("color_theme")) {
            this.colorView.setBackgroundColor(Color.parseColor(value.toString()));
        } else {
            this.nameView.setText(str);
        }
        this.value = value;
    }

    public void setChecked(boolean checked) {
        this.checkedIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches between swatch and label visibility; a null key throws here.
     */
    public void setKey(String key) {
        this.key = key;
        if (key.equals("color_theme")) {
            this.colorView.setVisibility(View.VISIBLE);
            this.nameView.setVisibility(View.GONE);
        } else {
            this.colorView.setVisibility(View.GONE);
            this.nameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws a NullPointerException if setValue has not been called yet.
     */
    public String getValue() {
        return this.value.toString();
    }
}
