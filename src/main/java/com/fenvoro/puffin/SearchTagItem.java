/*
 * Shows one search provider tag: white 15sp centred text on a GradientDrawable background, with an
 * icon and a color chosen from the tag's id. setActive fills the background with that color or
 * makes it transparent. tagColor stays 0 until setSearchTag runs, so setActive(true) before then
 * fills with a transparent color.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import unnamed.SearchTag;

public class SearchTagItem extends TextView {

    private SearchTag searchTag;
    private boolean active = true; // default as active to let it shifts to non-active in setActive(false)
                                   // when calling setActive(false) in the constructor

    private int tagColor;

    public SearchTagItem(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setBackgroundResource(R.drawable.search_tag_background);
        setGravity(Gravity.CENTER_VERTICAL);

        // Because active starts true, this call really runs and clears the background fill.
        setActive(false);
    }

    public void setPaddings(int padding) {
        // Horizontal padding is twice the vertical padding: a padding of 8 gives 16 left and
        // right, 8 top and bottom, and 16 between icon and text.
        setPadding(padding*2, padding, padding*2, padding);
        setCompoundDrawablePadding(padding*2);
    }

    public void setSearchTag(SearchTag searchTag) {
        this.searchTag = searchTag;
        setText(searchTag.label);

        // Ids match ignoring case; an unknown id keeps black and leaves the compound drawables as
        // they were.
        int color = R.color.black;
        if (searchTag.id.equalsIgnoreCase("amazon")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_amazon, 0, 0, 0);
            color = R.color.topbar_tag_amazon;
        }
        else if (searchTag.id.equalsIgnoreCase("ask")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_ask, 0, 0, 0);
            color = R.color.topbar_tag_ask;
        }
        else if (searchTag.id.equalsIgnoreCase("bing")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_bing, 0, 0, 0);
            color = R.color.topbar_tag_bing;
        }
        else if (searchTag.id.equalsIgnoreCase("duam")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_duam, 0, 0, 0);
            color = R.color.topbar_tag_duam;
        }
        else if (searchTag.id.equalsIgnoreCase("ebay")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_ebay, 0, 0, 0);
            color = R.color.topbar_tag_ebay;
        }
        else if (searchTag.id.equalsIgnoreCase("google")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_google, 0, 0, 0);
            color = R.color.topbar_tag_google;
        }
        else if (searchTag.id.equalsIgnoreCase("naver")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_naver, 0, 0, 0);
            color = R.color.topbar_tag_naver;
        }
        else if (searchTag.id.equalsIgnoreCase("wikipedia")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_wikipedia, 0, 0, 0);
            color = R.color.topbar_tag_wikipedia;
        }
        else if (searchTag.id.equalsIgnoreCase("yahoo")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_yahoo, 0, 0, 0);
            color = R.color.topbar_tag_yahoo;
        }
        else if (searchTag.id.equalsIgnoreCase("yandex")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.topbar_tag_yandex, 0, 0, 0);
            color = R.color.topbar_tag_yandex;
        }

        // The resource id is turned into an ARGB value here, but the fill is not repainted, so a
        // tag that is already active keeps its old color until it is toggled.
        tagColor = getContext().getResources().getColor(color);
    }

    public void setActive(boolean active) {
        // Does nothing when the state is unchanged.
        if (this.active != active) {
            this.active = active;
            // mutate gives this view its own drawable state, so recoloring does not spread to
            // other views that share the same background resource.
            if (active) {
                ((GradientDrawable) getBackground().mutate()).setColor(tagColor);
            } else {
                ((GradientDrawable) getBackground().mutate()).setColor(0x00000000);
            }
        }
    }

    public String getSearchId() {
        return searchTag.id;
    }
}
