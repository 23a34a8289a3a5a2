/*
 * First welcome page. Its button gets a click helper built with this page, and the down arrow runs
 * the bounce animation from creation. The interpolator set in code replaces any interpolator given
 * in the animation resource.
 */
package com.fenvoro.app.welcomePage;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fenvoro.puffin.R;

import unnamed.PageOneButtonClickListener;

public class WelcomePageView1 extends WelcomePageView {
    public WelcomePageView1(WelcomePageActivity activity) {
        super(activity);
        findViewById(R.id.welcome_page_1_button).setOnClickListener(new PageOneButtonClickListener(this));
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bounce_animation);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        findViewById(R.id.welcome_page_1_down_arrow).startAnimation(animation);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.welcome_page_view_1;
    }
}
