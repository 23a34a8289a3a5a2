/*
 * Counterpart of the left gesture menu, with bookmarks, forward navigation and tab switching.
 * Moving the finger reveals only the label of the hovered item. Lifting it calls that item's
 * OnBrowserControlListener method, plays haptic feedback and detaches the menu from its parent.
 * setOnBrowserControlListener must be called before a release lands on an item.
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

public class RightMenu extends GlobalGestureTargetView
{
    protected static final String LOGTAG = "lemon_java";

    private LinearLayout mBookmarkItem;
    private LinearLayout mNavNextItem;
    private LinearLayout mSwitchTabsItem;

    private TextView mBookmarkTextView;
    private TextView mNavNextTextView;
    private TextView mSwitchTabsView;

    private OnBrowserControlListener mListener;

    public RightMenu(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.right_menu, this);

        mBookmarkItem = (LinearLayout)findViewById(R.id.item_bookmark);
        mNavNextItem = (LinearLayout)findViewById(R.id.item_nav_next);
        mSwitchTabsItem = (LinearLayout)findViewById(R.id.item_switch_tabs);

        mBookmarkTextView = (TextView)findViewById(R.id.textview_bookmark);
        mNavNextTextView = (TextView)findViewById(R.id.textview_nav_next);
        mSwitchTabsView = (TextView)findViewById(R.id.textview_switch_tabs);
    }

    public void setOnBrowserControlListener(OnBrowserControlListener listener)
    {
        mListener = listener;
    }

    /**
     * Left and top edges count as inside, right and bottom edges do not, so adjacent items never
     * both match. For an item with top 0 and bottom 80, y 80 belongs to the item below.
     */
    private boolean hitTest(float x, float y, LinearLayout view)
    {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    private boolean onGestureFinished(float x, float y)
    {
        // A null parent means the menu was already removed, which stops the second of the two
        // release paths from firing the action again.
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            // Only the first item hit fires, in the order bookmarks, forward, tab switching; a
            // miss just dismisses the menu.
            if (hitTest(x, y, mBookmarkItem)) {
                mListener.onOpenBookmarksActivity();
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (hitTest(x, y, mNavNextItem)) {
                mListener.onNavigationForward();
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (hitTest(x, y, mSwitchTabsItem)) {
                mListener.onOpenTabSwitchView();
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            parent.removeView(this);
        }
        return true;
    }

    @Override
    public boolean onGlobalGesture(int code, float x, float y, MotionEvent event)
    {
        float px = event.getX();
        float py = event.getY();

        switch (event.getAction()) {
        // A release is handled here as well as in onGlobalGestureFinished.
        case MotionEvent.ACTION_UP:
            onGestureFinished(px, py);
            break;
        case MotionEvent.ACTION_MOVE:
            // All three labels are hidden before one is shown again, so the visible label follows
            // the finger.
            mBookmarkTextView.setVisibility(View.INVISIBLE);
            mNavNextTextView.setVisibility(View.INVISIBLE);
            mSwitchTabsView.setVisibility(View.INVISIBLE);
            if (hitTest(px, py, mBookmarkItem)) {
                mBookmarkTextView.setVisibility(View.VISIBLE);
            } else if (hitTest(px, py, mNavNextItem)) {
                mNavNextTextView.setVisibility(View.VISIBLE);
            } else if (hitTest(px, py, mSwitchTabsItem)) {
                mSwitchTabsView.setVisibility(View.VISIBLE);
            }
            break;
        }
        // The event is always reported as consumed.
        return true;
    }

    @Override
    public boolean onGlobalGestureFinished(MotionEvent event)
    {
        onGestureFinished(event.getX(), event.getY());
        return true;
    }
}
