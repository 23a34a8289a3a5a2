/*
 * One tab in the tab bar, built from an inflated layout with an icon, a label, a close button and
 * an indicator view. A close click goes through TabBarCloseClickListener, which reaches the owning
 * TabBarView through getTabBar. Selecting swaps the background between a drawable and transparent
 * and toggles the indicator. TabBarView also hides the indicator on the tab to the left of the
 * selected one.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.puffin.R;

import unnamed.TabBarCloseClickListener;

public class TabBarItemView extends FrameLayout {
    /**
     * Set by each TabBarView constructor from a dimension resource; icons are scaled to this
     * square size.
     */
    protected static int iconSize;
    private final View closeButton;
    private final ImageView icon;
    private final View indicator;
    private final TextView label;
    private final TabBarView parent;

    // Accessor used by the helper classes in the unnamed package.
    public static TabBarView getTabBar(TabBarItemView view) {
        return view.parent;
    }

    public TabBarItemView(Context context, TabBarView parent) {
        super(context);
        this.parent = parent;
        LayoutInflater.from(context).inflate(R.layout.tab_bar_item, this);
        this.icon = (ImageView) findViewById(R.id.Icon);
        this.label = (TextView) findViewById(R.id.Label);
        this.closeButton = findViewById(R.id.CloseButton);
        this.indicator = findViewById(R.id.Indicator);
        this.closeButton.setOnClickListener(new TabBarCloseClickListener(this));
    }

    public void setLabel(String text) {
        this.label.setText(text);
    }

    public void setIconBitmap(Bitmap bitmap) {
        // Null or empty bitmaps show a default drawable instead. Scaling ignores aspect ratio and
        // uses no filtering.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            this.icon.setImageResource(R.drawable.page_decorator);
            return;
        }
        this.icon.setImageBitmap(Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false));
    }

    public void setColor(int color) {
        // Expects a GradientDrawable background. The mask keeps RGB and caps alpha at 0x99, so
        // 0xff336699 becomes 0x99336699, and DST_OVER with white fills in beneath the translucent
        // color.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        if (drawable != null) {
            drawable.setColor(0x99ffffff & color);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.DST_OVER);
        }
    }

    public void select() {
        setBackgroundResource(R.drawable.tabybtn_on);
        // INVISIBLE keeps the indicator's space in the layout.
        this.indicator.setVisibility(View.INVISIBLE);
    }

    public void deselect() {
        setBackgroundColor(Color.TRANSPARENT);
        this.indicator.setVisibility(View.VISIBLE);
    }

    public void hideIndicator() {
        this.indicator.setVisibility(View.INVISIBLE);
    }

    public void showIndicator() {
        this.indicator.setVisibility(View.VISIBLE);
    }
}
