package com.fenvoro.app.welcomePage;

import com.fenvoro.puffin.R;

import unnamed.GetStartedClickListener;
import unnamed.SkipClickListener;

public class WelcomePageView3 extends WelcomePageView {
    public WelcomePageView3(WelcomePageActivity activity) {
        super(activity);
        // Both actions on the last page receive this page and the activity.
        findViewById(R.id.welcome_page_3_button_getstarted).setOnClickListener(new GetStartedClickListener(this, activity));
        findViewById(R.id.welcome_page_3_link_skip).setOnClickListener(new SkipClickListener(this, activity));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.welcome_page_view_3;
    }
}
