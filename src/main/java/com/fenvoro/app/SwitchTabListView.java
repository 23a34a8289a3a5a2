/*
 * A list view with no drawn divider but a 30-density-pixel gap between rows; TabSwitchItemView
 * rows are drawn faded and shifted sideways by their swipe animation state.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.ItemDrawState;

public class SwitchTabListView extends ListView {
    public SwitchTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setCacheColorHint(0);
        setDividerHeight((int) (30.0f * LemonUtilities.getDeviceDensity()));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (!(child instanceof TabSwitchView.TabSwitchItemView)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        boolean retval;
        TabSwitchView.TabSwitchItemView asiView = (TabSwitchView.TabSwitchItemView) child;
        canvas.save();
        ItemDrawState state = new ItemDrawState(this);
        // advanceAnimation fills state with the current offset and alpha. The row is then drawn
        // into a layer at that alpha, translated by the offset, and the two restores undo the
        // layer and the first save.
        asiView.advanceAnimation(System.currentTimeMillis(), state);
        canvas.saveLayerAlpha((float) child.getLeft(), (float) child.getTop(), (float) child.getRight(), (float) child.getBottom(), state.alpha, 31);
        canvas.translate((float) state.offset, 0.0f);
        retval = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        canvas.restore();
        return retval;
    }
}
