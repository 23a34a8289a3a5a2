/*
 * Shows a horizontally scrolling strip of SearchTagItem views built from SearchTagManager's list.
 * The constructor tints the background from the saved color theme and sizes tags by screen layout.
 * It then builds the tags and registers with BrowserClient as a grid callback, which can call
 * reloadTags to rebuild them. Each tag gets a click listener built with this view and its
 * SearchTag, and static getters expose the keyword and the browser control listener to other
 * classes.
 */
package com.fenvoro.puffin;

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

import java.util.ArrayList;

import unnamed.BrowserControlListener;
import unnamed.GridCallback;
import unnamed.SearchTag;
import unnamed.SearchTagClickListener;
import unnamed.SearchTagManager;

public class SearchTagView extends HorizontalScrollView implements GridCallback {

    private LinearLayout tagContainer;
    private BrowserControlListener browserControlListener;

    private String searchKeyword = "";

    private final int tagWidth;
    private final int tagPadding;

    public static String getSearchKeyword(SearchTagView view) {
        return view.searchKeyword;
    }

    public static BrowserControlListener getBrowserControlListener(SearchTagView view) {
        return view.browserControlListener;
    }

    public SearchTagView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Apply the color theme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Reads the "color_theme" preference as a color string and defaults to opaque black; a
        // stored string that parseColor cannot read throws.
        int color = Color.parseColor(prefs.getString("color_theme", "#FF000000"));

        // The mask ANDs the alpha with 0x99, so 0xFF1E88E5 becomes 0x991E88E5; setColor uses 0x77,
        // which is more transparent.
        setBackgroundColor(0x99ffffff & color);
        setHorizontalScrollBarEnabled(false);

        tagContainer = new LinearLayout(getContext());
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tagContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Large and xlarge layouts fall to the else branch and use the standard tag width.
        if (LemonUtilities.getDeviceLayoutSize() < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Small/Normal phone
            tagWidth = (int) getContext().getResources().getDimension(R.dimen.search_tag_width_small);
        }
        else {
            tagWidth = (int) getContext().getResources().getDimension(R.dimen.search_tag_width);
        }

        tagPadding = (int) getContext().getResources().getDimension(R.dimen.search_tag_padding);
        // Half the tag padding goes above and half below the strip.
        setPadding(0, tagPadding/2, 0, tagPadding/2);

        // This must follow the assignments above, because reloadTags uses tagContainer, tagWidth
        // and tagPadding.
        reloadTags();

        BrowserClient.getInstance().addGridCallback(this);
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        browserControlListener = listener;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }

    public void setColor(int color) {
        setBackgroundColor(0x77ffffff & color);
    }

    /**
     * Marks only the tag whose id equals tagId exactly, case-sensitively, as active; an unknown id
     * leaves every tag inactive.
     */
    public void setActivaTag(String tagId) {
        for (int i = 0;i < tagContainer.getChildCount();i++) {
            SearchTagItem tag = (SearchTagItem) tagContainer.getChildAt(i);
            tag.setActive(tag.getSearchId().equals(tagId));
        }
    }

    public TextView createTagItem(SearchTag tag) {
        SearchTagItem item = new SearchTagItem(getContext());
        item.setSearchTag(tag);
        item.setPaddings(tagPadding);

        item.setOnClickListener(new SearchTagClickListener(this, tag));

        return item;
    }

    @Override
    public void reloadTags() {
        // Clearing first keeps repeated reloads from duplicating tags. Each tag is then laid out
        // at a fixed tagWidth, full height and a left margin of tagPadding.
        tagContainer.removeAllViews();
        ArrayList<SearchTag> searchTags = SearchTagManager.getInstance().getSearchTags();
        for (int i = 0;i < searchTags.size();i++) {
            TextView item = createTagItem(searchTags.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tagWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = tagPadding;
            tagContainer.addView(item, params);
        }
    }
}
