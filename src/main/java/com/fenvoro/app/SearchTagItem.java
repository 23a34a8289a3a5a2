/*
 * Shows one search tag as a chip with white 15sp text on a shaped background. setSearchTag sets
 * the label and, matched on the tag id ignoring case, a known engine's icon and accent colour; any
 * other id gets a generic colour. setActive fills the background with that colour or makes it
 * transparent. color is 0 until setSearchTag runs, so it should be called before setActive(true).
 */
package com.fenvoro.app;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fenvoro.puffin.R;

import unnamed.SearchTag;

public class SearchTagItem extends TextView {
    private SearchTag searchTag;
    private int color;
    /**
     * Starts as true so the setActive(false) call in the constructor passes the change check and
     * really clears the background.
     */
    private boolean active = true;

    public SearchTagItem(Context context) {
        super(context);

        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setBackgroundResource(R.drawable.search_tag_background);
        setGravity(Gravity.CENTER_VERTICAL);
        // Every chip starts inactive, with a transparent fill.
        setActive(false);
    }

    /**
     * Horizontal padding is twice the vertical, e.g. 8 gives left and right 16, top and bottom 8,
     * and a 16 gap to the icon.
     */
    public void setPaddings(int padding)
    {
        setPadding(padding * 2, padding, padding * 2, padding);
        setCompoundDrawablePadding(padding * 2);
    }

    public void setSearchTag(SearchTag st) {
        searchTag = st;
        // st and its id must be non-null, because the id is dereferenced in the comparisons below.
        setText(st.label);

        // An unknown id sets no icon here, so reusing a chip keeps any icon set by an earlier
        // known tag.
        if (st.id.equalsIgnoreCase("amazon")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_amazon,
                    0, 0, 0);
            color = getContext().getResources().getColor(
                    R.color.search_tag_bg_amazon);
        } else if (st.id.equalsIgnoreCase("ask")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_ask,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_ask);
        } else if (st.id.equalsIgnoreCase("bing")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_bing,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_bing);
        } else if (st.id.equalsIgnoreCase("duam")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_duam,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_duam);
        } else if (st.id.equalsIgnoreCase("ebay")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_ebay,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_ebay);
        } else if (st.id.equalsIgnoreCase("google")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_google,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_google);
        } else if (st.id.equalsIgnoreCase("naver")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_naver,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_naver);
        } else if (st.id.equalsIgnoreCase("wikipedia")) {
            setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_search_wikipedia, 0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_wikipedia);
        } else if (st.id.equalsIgnoreCase("yahoo")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_yahoo,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_yahoo);
        } else if (st.id.equalsIgnoreCase("yandex")) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_yandex,
                    0, 0, 0);
            color = getContext()
                    .getResources()
                    .getColor(R.color.search_tag_bg_yandex);
        } else {
            // This generic colour covers every id not listed above.
            color = getContext().getResources().getColor(
                    R.color.search_tag_bg_other);
        }
    }

    /**
     * Acts only when the state changes. The colour is read at activation, so a new tag set while
     * the chip is active is not shown until it is toggled off and on again.
     */
    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (active) {
                // mutate() gives this view its own drawable state, so changing the colour does not
                // change other chips that share the same background resource. The cast needs
                // search_tag_background to be a GradientDrawable.
                GradientDrawable myGrad = (GradientDrawable)getBackground().mutate();
                myGrad.setColor(color);
            } else {
                GradientDrawable myGrad = (GradientDrawable)getBackground().mutate();
                // Fully transparent, so an inactive chip shows only its text and icon.
                myGrad.setColor(0x00000000);
            }
        }
    }

    /**
     * searchTag is null until setSearchTag has been called.
     */
    public String getSearchId() {
        return searchTag.id;
    }
}
