/*
 * Base for welcome pages: the constructor inflates the subclass's layout into this frame and keeps
 * the activity as both host and listener. getLayoutResId runs from this constructor, before
 * subclass fields are set, so overrides must return a constant.
 */
package com.fenvoro.app.welcomePage;

import android.view.View;
import android.widget.FrameLayout;

import unnamed.WelcomePageListener;

public abstract class WelcomePageView extends FrameLayout {
    public final WelcomePageListener listener;
    protected final WelcomePageActivity activity;

    public WelcomePageView(WelcomePageActivity activity) {
        super(activity);
        this.listener = activity;
        this.activity = activity;
        View layout = inflate(getContext(), getLayoutResId(), null);
        addView(layout);
    }

    public abstract int getLayoutResId();
}
