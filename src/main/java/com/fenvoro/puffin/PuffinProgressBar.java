/*
 * A progress bar that listens to BrowserClient and switches between two drawables. While
 * connection progress is below 100, it shows that value with the connection drawable. Once
 * connection progress reaches 100, it shows the current view's page-load progress with the loading
 * drawable and hides itself when loading is done. Only onProgressChanged does any work, and
 * unregisterListener removes the registration made by the constructors.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.ComboPuffinView;

import unnamed.BrowserState;
import unnamed.ProgressListener;

public class PuffinProgressBar extends ProgressBar implements ProgressListener {
    /**
     * Connection progress scaled from a 0-1 fraction to 0-100.
     */
    private int progress = 0;
    /**
     * The overridden setEnabled only stores this flag, so false freezes updates without changing
     * the base view's enabled state.
     */
    private boolean enabled = true;
    private boolean goneForDisappear = false;

    public PuffinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        BrowserClient.getInstance().addProgressListener(this);
        // Only this constructor seeds progress from the current connection state; the
        // three-argument one starts at 0.
        progress = (int) (BrowserClient.getInstance().getConnectionProgress() * 100);
    }

    public PuffinProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BrowserClient.getInstance().addProgressListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGoneforDisappear(boolean disappear) {
        goneForDisappear = disappear;
    }

    public void updateProgressDrawable() {
        if (enabled) {
            if (progress == 100) {
                // Copying the bounds across the drawable swap keeps the new drawable drawn in the
                // same area.
                Rect rect = getProgressDrawable().getBounds();
                setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_loading));
                getProgressDrawable().setBounds(rect);

                ComboPuffinView comboPuffinView = BrowserState.getInstance().getCurrentView();
                if (comboPuffinView != null) {
                    // Page state 100 hides the bar, 0 to 99 shows it, and negative values hide it;
                    // setProgress still receives the raw state in every case.
                    int state = comboPuffinView.getProgress();
                    if (state == 100) {
                        // Leave the PuffinProgressBar hidden after the page load completed.
                        setVisibility(goneForDisappear?View.GONE:View.INVISIBLE);
                    }

                    else if (state >= 0) {
                        setVisibility(View.VISIBLE);
                    }
                    else {
                        // A negative progress is treated like a completed page load
                        setVisibility(goneForDisappear?View.GONE:View.INVISIBLE);
                    }
                    setProgress(state);
                }

            } else {
                Rect rect = getProgressDrawable().getBounds();
                setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_connection));
                getProgressDrawable().setBounds(rect);
                setVisibility(View.VISIBLE);
                setProgress(progress);
            }

        }
    }

    @Override
    public void onStatusChanged(int i) {

    }

    @Override
    public void onProgressChanged(float v) {
        // The cast truncates, so 0.456 becomes 45 and only exactly 1.0 reaches 100, the value that
        // switches to page-load display.
        progress = (int) (v * 100);
        updateProgressDrawable();
    }

    @Override
    public void onSecondaryProgress(int i) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoadStopped() {

    }

    @Override
    public void onLoadReset() {

    }

    public void unregisterListener() {
        BrowserClient.getInstance().removeProgressListener(this);
    }
}
