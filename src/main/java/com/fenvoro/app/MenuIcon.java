/*
 * Builds a menu entry from an inflated icon and label. It keeps its own enabled flag and can
 * switch to a placeholder look while dragging.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuIcon extends LinearLayout {
    /**
     * setEnabled below never calls super, so the layout's own View enabled state is left untouched
     * and only isEnabled reports this flag.
     */
    private boolean enabled = true;
    private TextView label;
    private ImageView icon;

    public MenuIcon(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.menu_icon, this);

        label = (TextView) findViewById(R.id.menuLabel);
        icon = (ImageView) findViewById(R.id.menuIcon);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setImage(int resourceId) {
        icon.setImageResource(resourceId);
    }

    public void setImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setDraggable(boolean draggable) {
        if (draggable) {
            setBackgroundResource(R.drawable.add_favorite_placeholder);
            // INVISIBLE hides the label but keeps its space, so the icon does not shift in the
            // placeholder look.
            label.setVisibility(View.INVISIBLE);
        } else {
            setBackgroundResource(R.drawable.ripple_gray_btn);
            label.setVisibility(View.VISIBLE);
        }
    }

    public String getText() {
        return label.getText().toString();
    }

    public Drawable getImage() {
        return icon.getDrawable();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        icon.setEnabled(enabled);
        // The enabled state is shown through the icon's own enabled state and a label color taken
        // from the menu color resources.
        label.setTextColor(enabled ? getContext().getResources().getColor(R.color.menu_text_enabled) : getContext().getResources().getColor(R.color.menu_button_disabled));
    }
}
