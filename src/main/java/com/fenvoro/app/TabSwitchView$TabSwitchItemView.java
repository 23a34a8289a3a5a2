package com.fenvoro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.SwipeTouchListener;
import unnamed.ItemDrawState;
import unnamed.Tab;
import unnamed.AppHolder;
import unnamed.TabSwitchCloseClickListener;
import unnamed.TabSwitchClickListener;
import unnamed.TabSwipeCallback;
import unnamed.TabThumbnailTask;

public class TabSwitchView$TabSwitchItemView extends RelativeLayout {
    private ImageView closeButton;
    private float offsetX = 0.0f;
    public final TabSwitchView parentView;
    private View highlight;
    private Tab tab;
    private ImageView thumbnail;
    private TextView title;
    private float velocity = 0.0f;
    private long lastTime = 0;

    // Accessors used by the helper classes in the unnamed package.
    public static float setVelocity(TabSwitchView$TabSwitchItemView view, float velocity) {
        view.velocity = velocity;
        return velocity;
    }

    public static long setLastTime(TabSwitchView$TabSwitchItemView view, long lastTime) {
        view.lastTime = lastTime;
        return lastTime;
    }

    public static Tab getTabOf(TabSwitchView$TabSwitchItemView view) {
        return view.tab;
    }

    public TabSwitchView$TabSwitchItemView(TabSwitchView parentView, Context context) {
        super(context);
        this.parentView = parentView;
        parentView.inflater.inflate(R.layout.tab_switcher_item, this);
        this.highlight = findViewById(R.id.Highlight);
        this.thumbnail = (ImageView) findViewById(R.id.Thumbnail);
        this.title = (TextView) findViewById(R.id.Title);
        this.closeButton = (ImageView) findViewById(R.id.Close);
        this.closeButton.setOnClickListener(new TabSwitchCloseClickListener(this, parentView));
        // Above API 12 rows respond to swipes; otherwise only a click listener is installed, so
        // there is no swipe.
        if (LemonUtilities.apiLevelBeyond12()) {
            setOnTouchListener(new SwipeTouchListener(this, null, new TabSwipeCallback(this, parentView)));
            return;
        }
        setOnClickListener(new TabSwitchClickListener(this, parentView));
    }

    public Tab getTab() {
        return this.tab;
    }

    public void setThumbnail(Bitmap bm) {
        this.thumbnail.setImageBitmap(bm);
    }

    public void setTab(Tab tab) {
        this.tab = tab;
        // Looked up before the null check; a null tab leaves the row's previous content in place.
        int tabId = AppHolder.getInstance().indexOf(this.tab);
        if (this.tab != null) {
            this.title.setText(this.tab.title);
            Bitmap bm = AppHolder.getInstance().getThumbnail(tabId);
            if (bm != null) {
                this.thumbnail.setImageBitmap(bm);
            } else {
                // Shows a placeholder while the thumbnail loads in the background; the task is
                // registered with the parent so cancelPendingTasks can stop it.
                this.thumbnail.setImageResource(R.drawable.transparent_background);
                TabThumbnailTask t = new TabThumbnailTask(this.parentView, tabId, this);
                TabSwitchView.getPendingTasks(this.parentView).add(t);
                t.execute(new Void[]{null});
            }
            if (tabId == AppHolder.getInstance().getActiveIndex()) {
                // -1 is opaque white for the active tab, 0 is transparent otherwise.
                this.highlight.setBackgroundColor(-1);
            } else {
                this.highlight.setBackgroundColor(0);
            }
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setGestureStartPoint(float x, float y) {
        this.thumbnail.setPressed(true);
    }

    public boolean advanceAnimation(long time, ItemDrawState state) {
        if (this.velocity != 0.0f) {
            // Adds velocity in px/s times the ms since lastTime, divided by 1000. E.g. 1000 px/s
            // with 16 ms elapsed adds 16 px.
            this.offsetX += (this.velocity * ((float) (System.currentTimeMillis() - this.lastTime))) / 1000.0f;
            state.offset = (int) this.offsetX;
            TabSwitchView.getTabList(this.parentView).invalidate();
        }
        if (this.velocity == 0.0f) {
            state.offset = (int) this.offsetX;
        }
        // Fully faded at half the limit, where the limit is min(width, swipeThreshold), then
        // clamped to 20..255. With width 600 and threshold 300, offset 75 gives alpha 127; 150 or
        // more gives 20.
        state.alpha = (int) ((1.0f - Math.min((2.0f * ((float) Math.abs(state.offset))) / ((float) Math.min(getWidth(), TabSwitchView.swipeThreshold)), 1.0f)) * 255.0f);
        state.alpha = Math.min(state.alpha, 255);
        state.alpha = Math.max(state.alpha, 20);
        // Closes only while the thumbnail is not pressed and the item is past the full limit;
        // state is reset first so the item draws at rest afterwards.
        if (!this.thumbnail.isPressed() && ((float) Math.abs(this.offsetX)) > ((float) Math.min(getWidth(), TabSwitchView.swipeThreshold))) {
            this.velocity = 0.0f;
            this.offsetX = 0.0f;
            this.lastTime = 0;
            this.parentView.closeTab(AppHolder.getInstance().indexOf(this.tab));
        }
        return true;
    }
}
