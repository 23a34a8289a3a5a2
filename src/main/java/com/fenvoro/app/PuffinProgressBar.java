/*
 * Follows the browser client's connection progress as a registered listener. Each fraction it
 * receives is scaled to 0–100 and redrawn with a loading drawable. At exactly 100 it switches to a
 * fade drawable and shows the active tab's own progress instead, hiding itself when that tab is
 * finished or reports a negative value. Only onProgressChanged causes a redraw; the other
 * callbacks do nothing. The constructors register the bar and unregister removes it.
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.ComboPuffinView;
import com.fenvoro.puffin.R;
import com.fenvoro.puffin.TabManager;

import unnamed.ProgressListener;

public class PuffinProgressBar extends ProgressBar implements ProgressListener {
    private int progress = 0;
    private boolean enabled = true;
    private boolean goneForDisappear = false;

    public PuffinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        BrowserClient.getInstance().addConnectionListener(this);
        // The fraction is scaled and truncated, e.g. 0.567 becomes 56; the three-argument
        // constructor does not seed this and starts at 0.
        progress = (int) (BrowserClient.getInstance().getConnectionProgress()*100);
    }

    public PuffinProgressBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        BrowserClient.getInstance().addConnectionListener(this);
    }

    public void unregister() {
        BrowserClient.getInstance().removeConnectionListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True hides the bar with GONE, which frees its layout space, instead of INVISIBLE.
     */
    public void setGoneforDisappear(boolean b) {
        goneForDisappear = b;
    }

    @Override
    public void onConnectionStateChanged(int state) {
    }

    @Override
    public void onProgressChanged(float progress) {
        this.progress = (int)(progress * 100);
        updateProgress();
    }
    @Override
    public void onConnectionError(int state) {
    }

    @Override
    public void onProgressStarted() {
    }

    @Override
    public void onProgressFinished() {
    }

    @Override
    public void onProgressReset() {
    }

    public void updateProgress() {
        if (enabled == false) return;
        // Only a fraction of exactly 1.0 reaches this branch.
        if (progress == 100) {
            // The old bounds are copied onto the new drawable so it keeps the same drawing area.
            Rect progressBounds = getProgressDrawable().getBounds();
            setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_fade));
            getProgressDrawable().setBounds(progressBounds);
            ComboPuffinView view = TabManager.get().getActiveView();
            // With no active view, the drawable is swapped but visibility and progress stay as
            // they were.
            if (view != null) {
                int p = view.getProgress();
                // For example, connection progress 100 with the tab at 40 keeps the bar visible at
                // 40, while a tab at 100 or below 0 hides it.
                if(p == 100) {
                    setVisibility(goneForDisappear ? View.GONE : View.INVISIBLE);
                } else if (p < 0){
                    setVisibility(goneForDisappear ? View.GONE : View.INVISIBLE);
                } else {
                    setVisibility(View.VISIBLE);
                }
                setProgress(p);
            }
        } else {
            // Below 100 the loading drawable is always shown and the bar made visible.
            Rect progressBounds = getProgressDrawable().getBounds();
            setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_loading));
            getProgressDrawable().setBounds(progressBounds);
            setVisibility(View.VISIBLE);
            setProgress(progress);
        }
    }

    @Override
    public void onRefresh() {
    }
}
