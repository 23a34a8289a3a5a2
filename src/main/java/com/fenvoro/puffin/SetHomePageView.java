/*
 * Panel for choosing the home page: it shows the default home page, the current page's URL and an
 * edit field, with title, done and two shortcut buttons whose listeners receive this view. The
 * edit field starts with the saved set_home_page preference, falling back to the default_homepage
 * string, and the static getters expose the controller and text views.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.BrowserControlListener;
import unnamed.HomePageCurrentUrlClickListener;
import unnamed.HomePageDefaultUrlClickListener;
import unnamed.HomePageDoneClickListener;
import unnamed.HomePageTitleClickListener;

public class SetHomePageView extends LinearLayout {
    private BrowserControlListener browserController;
    private TextView titleView;
    private ImageView doneButton;
    private TextView defaultUrlView;
    private TextView currentUrlView;
    private LinearLayout useCurrentUrlButton;
    private LinearLayout useDefaultButton;
    private EditText homepageEdit;

    public static BrowserControlListener getBrowserController(SetHomePageView view) {
        return view.browserController;
    }

    public static TextView getCurrentUrlView(SetHomePageView view) {
        return view.currentUrlView;
    }

    public static TextView getDefaultUrlView(SetHomePageView view) {
        return view.defaultUrlView;
    }

    public static EditText getHomepageEdit(SetHomePageView view) {
        return view.homepageEdit;
    }

    public SetHomePageView(Context context, BrowserControlListener browserController) {
        super(context);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.homepage_edit_view, this);
        this.browserController = browserController;

        titleView = (TextView) this.findViewById(R.id.title);
        doneButton = (ImageView) this.findViewById(R.id.edit_done);
        defaultUrlView = (TextView) this.findViewById(R.id.default_url);
        currentUrlView = (TextView) this.findViewById(R.id.current_url);
        homepageEdit = (EditText) this.findViewById(R.id.set_homepage);
        useCurrentUrlButton = (LinearLayout) this.findViewById(R.id.use_current_url);
        useDefaultButton = (LinearLayout) this.findViewById(R.id.use_default_homepage);

        titleView.setOnClickListener(new HomePageTitleClickListener(this));
        doneButton.setOnClickListener(new HomePageDoneClickListener(this));
        useCurrentUrlButton.setOnClickListener(new HomePageCurrentUrlClickListener(this));
        useDefaultButton.setOnClickListener(new HomePageDefaultUrlClickListener(this));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        defaultUrlView.setText(getContext().getString(R.string.default_homepage));
        // One resource string serves both as the displayed default and as the fallback when no
        // home page has been saved.
        homepageEdit.setText(sp.getString("set_home_page", getContext().getString(R.string.default_homepage)));
    }

    /**
     * Called each time the panel is requested; the title replaces whatever the edit field held,
     * including the preference value loaded in the constructor, and a null title empties it.
     */
    public void setExtra(String url, String title) {
        currentUrlView.setText(url);
        homepageEdit.setText(title == null ? "" : title);
    }
}
