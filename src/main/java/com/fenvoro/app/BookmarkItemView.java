/*
 * A bookmark row that inflates the bookmark_item layout into itself and offers setters for the
 * title, link and icon views found there. It implements Checkable so a list in multiple-choice
 * mode can mark it, but checking only takes effect while the row is editable. setEditable shows or
 * hides the check image, and setChecked swaps that image between the checked and default
 * drawables.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BookmarkItemView extends LinearLayout implements Checkable {
    
    private TextView titleView;
    private TextView urlView;
    private ImageView iconView;
    
    private ImageView checkView;
    
    /**
     * Starts false, so setChecked and toggle do nothing until setEditable(true) is called.
     */
    private boolean editable = false;
    private boolean checked = false;

    public BookmarkItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bookmark_item, this);
        checkView = (ImageView) findViewById(R.id.item_check);
        titleView = (TextView) findViewById(R.id.item_title);
        urlView = (TextView) findViewById(R.id.item_link);
        iconView = (ImageView) findViewById(R.id.item_icon);
    }
    
    public void setUrl(String url) {
        urlView.setText(url);
    }
    
    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
    
    public void setIconBitmap(Bitmap bm) {
        iconView.setImageBitmap(bm);
    }
    
    public void setIconResource(int res) {
        iconView.setImageResource(res);
    }
    
    public void setUrlVisibility(int visibility) {
        urlView.setVisibility(visibility);
    }
    
    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // GONE rather than INVISIBLE, so outside edit mode the check image takes no room in the
        // row.
        if(editable) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // When the row is not editable the call is ignored and checked keeps its old value;
        // setEditable(false) does not reset it, so isChecked can still return true afterwards.
        if(editable) {
            this.checked = checked;
            if(this.checked) {
                checkView.setImageResource(R.drawable.checkbox_check);
            } else {
                checkView.setImageResource(R.drawable.checkbox_default);
            }
        }
    }

    @Override
    public void toggle() {
        if(editable) {
            // Flips the field first, then passes the new value to setChecked, which stores it
            // again and picks the matching drawable.
            checked = !checked;
            setChecked(checked);
        }
    }

}
