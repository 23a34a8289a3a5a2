/*
 * Builds the home page chooser panel from its layout and wires four click listeners, for the
 * title, the icon, the custom page row and the default page row. Each listener gets this view and
 * reads the URL field, the extra and default labels and the browser control listener through the
 * static getters. The URL field starts with the stored "set_home_page" preference, or the default
 * home page string if none is stored.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.BrowserControlListener;
import unnamed.HomePageContainerClickListener;
import unnamed.HomePageDefaultClickListener;
import unnamed.HomePageIconClickListener;
import unnamed.HomePageTitleClickListener;

public class SetHomePageView extends LinearLayout {
    //tv_titile, iv_icon, tv_default, tv_extra, et_angor
    private TextView titleView;
    private ImageView iconView;
    private TextView defaultTextView;
    private TextView extraTextView;
    private EditText urlEditText;
    private LinearLayout homePageContainer;
    private LinearLayout defaultContainer;

    private BrowserControlListener browserControlListener;

    public static EditText getUrlEditText(SetHomePageView view) {
        return view.urlEditText;
    }

    public static BrowserControlListener getBrowserControlListener(SetHomePageView view) {
        return view.browserControlListener;
    }

    public static TextView getExtraTextView(SetHomePageView view) {
        return view.extraTextView;
    }

    public static TextView getDefaultTextView(SetHomePageView view) {
        return view.defaultTextView;
    }

    public SetHomePageView(Context context, BrowserControlListener listener) {
        super(context);
        // A clickable view consumes taps on its empty areas, so they do not reach views behind the
        // panel.
        setClickable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.set_home_page, this);
        // Stored before the listeners are attached, so they can read it through
        // getBrowserControlListener as soon as they run.
        browserControlListener = listener;
        titleView = (TextView) findViewById(R.id.tv_titile);
        iconView = (ImageView) findViewById(R.id.iv_icon);

        defaultTextView = (TextView) findViewById(R.id.tv_default);
        extraTextView = (TextView) findViewById(R.id.tv_extra);

        urlEditText = (EditText) findViewById(R.id.et_angor);

        homePageContainer = (LinearLayout) findViewById(R.id.tv_extra_container);
        defaultContainer = (LinearLayout) findViewById(R.id.tv_default_container);

        titleView.setOnClickListener(new HomePageTitleClickListener(this));
        iconView.setOnClickListener(new HomePageIconClickListener(this));
        homePageContainer.setOnClickListener(new HomePageContainerClickListener(this));
        defaultContainer.setOnClickListener(new HomePageDefaultClickListener(this));

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // The default home page string is used both as this label and as the preference fallback
        // below.
        defaultTextView.setText(getContext().getString(R.string.default_home_page));
        urlEditText.setText(sp.getString("set_home_page", getContext().getString(R.string.default_home_page)));
    }

    /**
     * The extra label is always replaced; a null url leaves the current field text unchanged.
     */
    public void setExtra(String extra, String url) {
        extraTextView.setText(extra);
        if (url != null) {
            urlEditText.setText(url);
        }
    }

}
