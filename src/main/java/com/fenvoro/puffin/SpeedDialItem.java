/*
 * A speed-dial tile that wraps the inflated tile layout in a FrameLayout and shows a title, the
 * URL's host, a favicon and a colored background. Add mode turns it into an empty add tile with
 * another border and clears the URL. Clicks and long presses go to the inner tile view:
 * setOnClickListener is overridden to wrap the caller's listener, and the long-press listener is
 * attached in the constructor and switched by setLongPressEnabled.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.LemonUtilities;

import java.net.URI;
import java.net.URISyntaxException;

import unnamed.SpeedDialClickWrapper;
import unnamed.SpeedDialLongClickListener;

public class SpeedDialItem extends FrameLayout {
    private String url = null;
    private RelativeLayout tileView;
    private TextView titleView;
    private TextView hostView;
    private ImageView faviconView;
    private View tileBackground;
    private int position;
    private boolean addMode;

    public SpeedDialItem(Context context) {
        super(context);
        setClickable(true);
        // Inflated with no parent, so the layout gets no params from inflation; it is added with
        // explicit wrap-content params, and the item itself gets AbsListView params so an
        // adapter-backed list or grid can hold it.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.speed_dial_item, null);
        addView(rl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.tileView = (RelativeLayout) findViewById(R.id.speed_tile);
        this.titleView = (TextView) findViewById(R.id.speed_title);
        this.hostView = (TextView) findViewById(R.id.speed_host);
        this.faviconView = (ImageView) findViewById(R.id.speed_favicon);
        this.tileBackground = findViewById(R.id.speed_tile_background);
        // View.setAlpha exists only from API 11, so older devices draw the tile fully opaque.
        if (LemonUtilities.apiLevelBeyond11()) {
            setAlpha(0.8f);
        }
        this.tileView.setOnLongClickListener(new SpeedDialLongClickListener(this));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setUrl(String url) {
        this.url = url;
        if (this.url != null) {
            try {
                URI uri = new URI(this.url);
                this.hostView.setText(uri.getHost());
            } catch (URISyntaxException e) {
                // an unparsable URL leaves the host text unchanged
            }
        } else {
            this.hostView.setText("");
        }
    }

    public void setColor(int color) {
        this.tileBackground.setBackgroundColor(color);
    }

    /**
     * A null bitmap hides the favicon instead of showing an empty image.
     */
    public void setFavBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.faviconView.setVisibility(View.GONE);
            return;
        }
        this.faviconView.setVisibility(View.VISIBLE);
        this.faviconView.setImageBitmap(bitmap);
    }

    /**
     * The listener goes to the inner tile wrapped together with this item, and never to this frame
     * itself.
     */
    @Override // android.view.View
    public void setOnClickListener(View.OnClickListener l) {
        this.tileView.setOnClickListener(new SpeedDialClickWrapper(this, l));
    }

    public void setLongPressEnabled(boolean enabled) {
        this.tileView.setLongClickable(enabled);
    }

    /**
     * Add mode hides the content and nulls the url but keeps the title text, so getTitle still
     * returns it. Leaving add mode shows the favicon even if it was hidden for a null bitmap, and
     * does not restore the url, so setUrl must be called again.
     */
    public void setAddEnable(boolean add) {
        this.addMode = add;
        if (add) {
            this.titleView.setVisibility(View.GONE);
            this.hostView.setVisibility(View.GONE);
            this.faviconView.setVisibility(View.GONE);
            this.tileBackground.setVisibility(View.GONE);
            this.tileView.setBackgroundResource(R.drawable.speed_tile_border_add);
            this.url = null;
            return;
        }
        this.titleView.setVisibility(View.VISIBLE);
        this.hostView.setVisibility(View.VISIBLE);
        this.faviconView.setVisibility(View.VISIBLE);
        this.tileBackground.setVisibility(View.VISIBLE);
        this.tileView.setBackgroundResource(R.drawable.speed_tile_border);
    }

    public boolean isAddEnabled() {
        return this.addMode;
    }

    public int getPosition() {
        return this.position;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }
}
