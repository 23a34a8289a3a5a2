/*
 * Overlay menu of three items that follows a single drag gesture. While the finger moves, it shows
 * the label of the item under it. On release it fires the matching OnBrowserControlListener
 * callback, gives haptic feedback and removes itself from its parent. The listener must be set
 * before a release lands on an item, or that call throws a NullPointerException.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeftMenu extends GlobalGestureTargetView
{
    protected static final String LOGTAG = "lemon_java";

    private LinearLayout mCloseTabItem;
    private LinearLayout mNavPrevItem;
    private LinearLayout mNewTabItem;

    private TextView mCloseTabTextView;
    private TextView mNavPrevTextView;
    private TextView mNewTabTextView;

    private OnBrowserControlListener mListener;

    public LeftMenu(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.left_menu, this);

        mCloseTabItem = (LinearLayout)findViewById(R.id.item_close_tab);
        mNavPrevItem = (LinearLayout)findViewById(R.id.item_nav_prev);
        mNewTabItem = (LinearLayout)findViewById(R.id.item_new_tab);

        mCloseTabTextView = (TextView)findViewById(R.id.textview_close_tab);
        mNavPrevTextView = (TextView)findViewById(R.id.textview_nav_prev);
        mNewTabTextView = (TextView)findViewById(R.id.textview_new_tab);
    }

    public void setOnBrowserControlListener(OnBrowserControlListener listener)
    {
        mListener = listener;
    }

    /**
     * Bounds are half-open: an item spanning left 0 to right 100 contains x 99 but not x 100. Item
     * bounds are in this view's coordinates, so the event position must be too.
     */
    private boolean hitTest(float x, float y, LinearLayout view)
    {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    private boolean onGestureFinished(float x, float y)
    {
        // A release can arrive through both onGlobalGesture and onGlobalGestureFinished. After the
        // first call removes the menu the parent is null, so a second call does nothing.
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            // Checks run in order and only the first hit acts; a release outside all items just
            // closes the menu.
            if (hitTest(x, y, mCloseTabItem)) {
                // -1 is passed as the tab id. The new-tab call below likewise passes -1 as the
                // window id and opens the speed dial page.
                mListener.onCloseTab(-1);
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (hitTest(x, y, mNavPrevItem)) {
                mListener.onNavigationBack();
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (hitTest(x, y, mNewTabItem)) {
                mListener.onOpenNewTab(-1, "about:speeddial");
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            parent.removeView(this);
        }
        return true;
    }

    @Override
    public boolean onGlobalGesture(int code, float x, float y, MotionEvent event)
    {
        // Positions are taken from the event itself.
        float px = event.getX();
        float py = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            onGestureFinished(px, py);
            break;
        case MotionEvent.ACTION_MOVE:
            // All labels are hidden first, so at most one is visible after each move.
            mCloseTabTextView.setVisibility(View.INVISIBLE);
            mNavPrevTextView.setVisibility(View.INVISIBLE);
            mNewTabTextView.setVisibility(View.INVISIBLE);
            if (hitTest(px, py, mCloseTabItem)) {
                mCloseTabTextView.setVisibility(View.VISIBLE);
            } else if (hitTest(px, py, mNavPrevItem)) {
                mNavPrevTextView.setVisibility(View.VISIBLE);
            } else if (hitTest(px, py, mNewTabItem)) {
                mNewTabTextView.setVisibility(View.VISIBLE);
            }
            break;
        }
        return true;
    }

    @Override
    public boolean onGlobalGestureFinished(MotionEvent event)
    {
        onGestureFinished(event.getX(), event.getY());
        return true;
    }
}
