/*
 * A list for tab items that replaces divider lines with empty gaps and draws each tab item through
 * a SwipeFrame that supplies its current alpha and horizontal offset.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.SwipeFrame;

public class SwitchTabListView extends ListView {
    public SwitchTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setCacheColorHint(0);
        // With no divider drawable, the height only adds space: 30 dp scaled by density, so a
        // density of 2.0 gives 60 px.
        setDividerHeight((int) (30.0f * LemonUtilities.getDeviceDensity()));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // updateSwipe fills the frame with the item's alpha and offset for the current time; the
        // two saves need the two restores below in matching order, or later children inherit the
        // layer and translation.
        if (child instanceof TabSwitchView.TabSwitchItemView) {
            TabSwitchView.TabSwitchItemView tabSwitchItem = (TabSwitchView.TabSwitchItemView) child;
            canvas.save();
            SwipeFrame frame = new SwipeFrame(this);
            tabSwitchItem.updateSwipe(System.currentTimeMillis(), frame);
            canvas.saveLayerAlpha(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), frame.alpha, 31);
            canvas.translate(frame.offset, 0.0f);
            boolean r = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            canvas.restore();
            return r;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
