/*
 * Second welcome page, with a start button, a next button, an icon and a spinning replay control,
 * each click handled by a helper built with this page. showLoadingAnimation, called by the
 * activity, hides the start button and overlays a centered loading layout. It then schedules a
 * timer task to run 1800 ms later, handing it a handler, the overlay, the timer and a finish
 * callback. It does nothing unless the replay container is visible.
 */
package com.fenvoro.app.welcomePage;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvoro.puffin.R;

import java.util.Timer;

import unnamed.LoadingAnimationTimerTask;
import unnamed.LoadingFinishedCallback;
import unnamed.PageTwoReplayClickListener;
import unnamed.PageTwoStartClickListener;

public class WelcomePageView2 extends WelcomePageView {

    private final View startButton;
    private final View nextButton;
    private final ImageView iconView;
    public int phase = 0;
    private View progressView;

    public WelcomePageView2(WelcomePageActivity activity) {
        super(activity);
        progressView = findViewById(R.id.welcome_page_2_replay_container);
        nextButton = findViewById(R.id.welcome_page_2_button);
        iconView = (ImageView) findViewById(R.id.welcome_page_2_icon);
        ImageView replay = (ImageView) findViewById(R.id.welcome_page_2_repay);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.spin_animation);
        // REVERSE only has an effect when the animation resource sets a repeat count.
        animation.setRepeatMode(Animation.REVERSE);
        replay.startAnimation(animation);
        replay.setOnClickListener(new PageTwoReplayClickListener(this));
        startButton = findViewById(R.id.welcome_page_2_start);
        startButton.setOnClickListener(new PageTwoStartClickListener(this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.welcome_page_view_2;
    }

    public void showLoadingAnimation() {
        if (progressView.getVisibility() == View.VISIBLE) {
            startButton.setVisibility(View.GONE);
            // Inflating with a null parent drops the root's XML layout params, so the centered
            // WRAP_CONTENT params below decide its placement.
            LinearLayout container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.activity_loading, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            this.addView(container, layoutParams);
            // The Handler binds to the calling thread's looper, while Timer tasks run on the
            // timer's own background thread, so the task and callback get the handler to post work
            // back.
            final Handler handler = new Handler();
            Timer timer = new Timer();
            LoadingFinishedCallback loadingFinishedCallback = new LoadingFinishedCallback(this, handler);
            timer.schedule(new LoadingAnimationTimerTask(this, handler, container, timer, loadingFinishedCallback), 1800L);
        }
    }

}
