/*
 * A horizontal scrolling strip of search tag chips. The constructor builds one chip per tag from
 * the tag manager and registers with the browser client, which calls onPivotDataChanged to rebuild
 * the strip. Each chip's click listener gets this view and reads the keyword and browser control
 * listener through the static getters. setActivaTag marks the chip whose id matches.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.puffin.R;

import java.util.ArrayList;

import unnamed.BrowserControlListener;
import unnamed.SearchTag;
import unnamed.SearchTagClickListener;
import unnamed.SearchTagListener;
import unnamed.SearchTagManager;

public class SearchTagView extends HorizontalScrollView implements SearchTagListener {
    private BrowserControlListener browserControlListener;
    private final int tagWidth;
    private final int tagMargin;
    /**
     * Stays an empty string until setSearchKeyword is called.
     */
    private String searchKeyword = "";
    private LinearLayout tagContainer;

    public static String getSearchKeyword(SearchTagView view) {
        return view.searchKeyword;
    }

    public static BrowserControlListener getBrowserControlListener(SearchTagView view) {
        return view.browserControlListener;
    }

    public SearchTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        // Takes the theme colour from preferences, defaulting to opaque black, and limits its
        // alpha to 0x99, e.g. "#FF336699" becomes 0x99336699. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        int color = Color.parseColor(settings.getString("color_theme", "#FF000000")) & 0x99FFFFFF;
        setBackgroundColor(color);
        setHorizontalScrollBarEnabled(false);

        tagContainer = new LinearLayout(getContext());
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tagContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Small and normal screens get the small chip width; large and extra-large get the large
        // width.
        if (LemonUtilities.getDeviceLayoutSize() < Configuration.SCREENLAYOUT_SIZE_LARGE)
            tagWidth = (int) getContext().getResources().getDimension(R.dimen.search_tag_item_width_small);
        else
            tagWidth = (int) getContext().getResources().getDimension(R.dimen.search_tag_item_width_large);

        tagMargin = (int) getContext().getResources().getDimension(R.dimen.search_tag_item_margin);
        // Half the chip margin above and below the strip.
        setPadding(0, tagMargin / 2, 0, tagMargin / 2);

        // Fills the strip before registering, so it has chips even before the first callback.
        onPivotDataChanged();
        BrowserClient.getInstance().addPivotDataListener(this);

    }

    @Override
    public void onPivotDataChanged() {
        // Each callback rebuilds every chip from scratch, so the active state is lost until
        // setActivaTag is called again.
        tagContainer.removeAllViews();
        ArrayList<SearchTag> tags = SearchTagManager.getInstance()
                .getSearchTags();

        for (int i = 0; i < tags.size(); i++) {
            TextView item = createTagView(tags.get(i));
            // Each chip has a fixed width and full height, with a margin only on its left, so the
            // first chip is inset and the last one is not.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tagWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = tagMargin;
            tagContainer.addView(item, lp);
        }
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        browserControlListener = listener;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    public void setColor(int color) {
        // Limits the given colour's alpha to 0x77 and keeps its RGB.
        setBackgroundColor(0x77FFFFFF & color);
    }

    /**
     * Matching is case-sensitive here, unlike the case-insensitive id check in SearchTagItem.
     * Every chip that does not match is deactivated, so a null keyword clears them all.
     */
    public void setActivaTag(String keyword) {
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            SearchTagItem item = (SearchTagItem) tagContainer.getChildAt(i);
            item.setActive(item.getSearchId().equals(keyword));
        }
    }

    /**
     * Declared as TextView but always returns a SearchTagItem; setActivaTag depends on that when
     * it casts the container's children.
     */
    public TextView createTagView(SearchTag st) {
        SearchTagItem item = new SearchTagItem(getContext());
        item.setSearchTag(st);
        item.setPaddings(tagMargin);
        item.setOnClickListener(new SearchTagClickListener(this, st));
        return item;
    }

}
