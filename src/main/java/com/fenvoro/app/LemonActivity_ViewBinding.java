/*
 * Binds LemonActivity.mWebView to the FrameLayout with id webview, found in a given source view or
 * by default the window's decor view, and clears that field on unbind.
 */
package com.fenvoro.app;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.fenvoro.puffin.R;

import unnamed.BindingUtils;

public class LemonActivity_ViewBinding implements Unbinder {
    private LemonActivity target;

    public LemonActivity_ViewBinding(LemonActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LemonActivity_ViewBinding(LemonActivity target, View source) {
        this.target = target;

        target.mWebView = BindingUtils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        LemonActivity target = this.target;
        // Unbind works once; a second call throws because target was already set to null on the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
    }
}
