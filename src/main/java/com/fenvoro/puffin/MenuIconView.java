/*
 * Wraps the menu icon grid with an edit button whose click and long-click listeners receive this
 * view; applyEditMode flips between drag-enabled editing and normal use, and setBrowserController
 * forwards to the grid.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.BrowserControlListener;
import unnamed.MenuEditClickListener;
import unnamed.MenuEditLongClickListener;

public class MenuIconView extends LinearLayout {
    private MenuIconGridView gridView;
    private ImageView editButton;
    private LayoutInflater inflater;
    /**
     * False after construction, so the first toggle turns dragging on.
     */
    private boolean editing;

    public MenuIconView(Context context) {
        super(context);

        setClickable(true);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.menu_icon_view, this);
        editButton = (ImageView) findViewById(R.id.edit_menu);
        editButton.setOnClickListener(new MenuEditClickListener(this));
        editButton.setOnLongClickListener(new MenuEditLongClickListener(this));
        gridView = (MenuIconGridView) findViewById(R.id.menu_grid_view);
    }

    public void setBrowserController(BrowserControlListener controlListener) {
        gridView.setBrowserController(controlListener);
    }

    public static void toggleEditMode(MenuIconView view) {
        view.applyEditMode();
    }

    private void applyEditMode() {
        if (editing) {
            gridView.disableDrag();
            // Clearing the background removes the highlight set when editing began.
            editButton.setBackgroundDrawable(null);
        } else {
            gridView.enableDrag();
            editButton.setBackgroundResource(R.drawable.sidebar_drag_icon_bg);
        }
        editing = !editing;
    }
}
