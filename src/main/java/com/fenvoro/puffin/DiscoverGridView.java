/*
 * Shows a grid of items fetched from a remote JSON feed through RepProxy, followed by a reload
 * tile and a loading view, and opens an item's URL on tap. The view's own Runnable drives
 * refreshes: requestFeed sends a request under a new requestId, the RepProxy callbacks collect
 * only the matching response, and a posted DiscoverPostTask receives the text. After a request the
 * next refresh is due in 59 s, after a populated feed in 899 s. Requests wait until a layout
 * supplies the item image height, and each feed's viewability link is sent once while the view is
 * both active and visible.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.RepProxy;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BrowserControlListener;
import unnamed.DiscoverPostTask;
import unnamed.OutbrainDocument;
import unnamed.OutbrainItemView;
import unnamed.OutbrainViewManager;
import unnamed.RepProxyListener;

public class DiscoverGridView extends DraggableCustomGridView
    implements AdapterView.OnItemClickListener, Runnable, RepProxyListener {
    /**
     * Item count sent as numOfDocs in the feed query.
     */
    private static final int NUM_DISCOVER_ITEMS = 12;
    /**
     * INITIAL_REFRESH_DELAY is in seconds for scheduleRefresh; the client and server delays are
     * milliseconds added to the clock for nextRefreshTime.
     */
    private static final int INITIAL_REFRESH_DELAY = 60;
    private static final int CLIENT_REFRESH_DELAY = 59000;
    private static final int SERVER_REFRESH_DELAY = 899000;
    
    private BrowserControlListener browserControlListener;
    private OutbrainItemView placeholderView;
    private OutbrainViewManager viewManager;
    private ByteArrayOutputStream responseBuffer;
    /**
     * Incremented per feed request; responses tagged with another id are ignored, which drops a
     * late reply to an earlier request.
     */
    private int requestId;
    private int imageHeight;
    private int imageWidth;
    private String viewabilityLink;
    private ImageView reloadButton;
    private View loadingView;
    private boolean active;
    private long nextRefreshTime;
    private RepProxy repProxy;
    
    private void scheduleRefresh(int delay) {
        // Seconds become milliseconds; posting the view itself makes run execute on the view's
        // thread.
        postDelayed(this, delay * 1000);
    }
    
    private void reportViewability() {
        // The link is sent at most once per feed, since it is cleared after sending; setActive and
        // setVisibility call this so that a later change can still trigger it.
        if (viewabilityLink == null || !active || getVisibility() != View.VISIBLE)  {
            return;
        }
        
        // Uses id 0, which requestFeed never uses because it increments first, so the response
        // callbacks ignore the reply.
        repProxy.startRequest(0, "http", "", 0);
        repProxy.writeRequestData(0, viewabilityLink.getBytes());
        repProxy.finishRequest(0, 0);
        viewabilityLink = null;
    }

    public DiscoverGridView(Context context) {
        super(context);
        
        setDragEnabled(false);
        
        int width, height;
        // Layout sizes above 2 use the tablet tile dimensions.
        if (LemonUtilities.getDeviceLayoutSize() > 2) {
            width = (int) getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_width);
            height = (int) getContext().getResources().getDimension(R.dimen.speed_dial_tile_tablet_height);
        } else {
            width = (int) getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_width);
            height = (int) getContext().getResources().getDimension(R.dimen.speed_dial_tile_phone_height);
        }
        setItemWidth(width);
        setItemHeight(height);
        
        int padding = (int)getContext().getResources().getDimension(R.dimen.speed_dial_tile_default_padding); 
        setItemPadding(padding);

        // A hidden item view lets the first layout run before any feed exists; onLayout drops it
        // once the image height is known.
        placeholderView = new OutbrainItemView(context, null);
        placeholderView.setVisibility(View.INVISIBLE);
        addView(placeholderView);
        
        setOnItemClickListener(this);
        
        // The requested image width is the tile width; the height comes later from onLayout.
        imageWidth = width;
        
        reloadButton = new ImageView(context);
        reloadButton.setBackgroundResource(R.drawable.fav_add_bg);
        reloadButton.setImageResource(R.drawable.discover_reload);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.discover_sphere, null);
    }
    
    public void setOnBrowserControlListener(BrowserControlListener l) {
        browserControlListener = l;
    }
    
    public void populateFeed(String data) {
        // Replaces any previous manager. On success false it returns with nothing added and this
        // manager unstarted; an exception while parsing keeps the items added so far and still
        // appends the reload and loading views.
        viewManager = new OutbrainViewManager();
        
        try {
            JSONObject jo = new JSONObject(data);
            if (jo.getBoolean("success") == false) {
                return;
            }

            jo = jo.getJSONObject("data");
            viewabilityLink = jo.getString("viewabilityLink");
            JSONArray docs = jo.getJSONObject("documents").getJSONArray("doc");
            for (int i = 0; i < docs.length(); i++) {
                OutbrainDocument document = new OutbrainDocument();
                // Documents that fail to parse are skipped, so the grid can hold fewer than
                // NUM_DISCOVER_ITEMS items.
                if (!document.parse(docs.getJSONObject(i))) {
                    continue;
                }
                OutbrainItemView viewItem = new OutbrainItemView(getContext(), document);
                addView(viewItem);
                viewManager.addItem(viewItem);
            }
        } catch (Exception e) {
            Log.e("lemon_java", e.toString());           
        }
        
        addView(reloadButton);
        addView(loadingView);

        viewManager.start();

        // A populated feed pushes the next refresh 899 s out.
        nextRefreshTime = System.currentTimeMillis() + SERVER_REFRESH_DELAY;
        
        reportViewability();
    }
    
    public void requestFeed() {
        // Item size is not known until the first layout; retry shortly.
        if (imageHeight == 0) {
            scheduleRefresh(3);
            return;
        }

        // The old manager is stopped and released before its item views are removed.
        if (viewManager != null) {
            viewManager.stop();
            viewManager = null;
        }
        
        removeAllViews();
        
        // The size goes in as WIDTHxHEIGHT; a 200 by 150 tile gives imageSize=200x150.
        String postData = String.format("http://smm.outbrain.com/smm/api/feed?appId=YOUR_OUTBRAIN_APP_ID"
                + "&numOfDocs=%d&imageSize=%dx%d",
                NUM_DISCOVER_ITEMS,
                imageWidth,
                imageHeight);

        ++requestId;

        if (repProxy == null) {
            repProxy = new RepProxy(this);
        }
        
        repProxy.startRequest(requestId, "http", "", 0);
        repProxy.writeRequestData(requestId, postData.getBytes());
        repProxy.finishRequest(requestId, 0);
        
        // Until a feed arrives, the next tick about 60 s later finds this 59 s deadline passed and
        // requests again.
        nextRefreshTime = System.currentTimeMillis() + CLIENT_REFRESH_DELAY;
        
        // Only the first request starts the periodic loop; run keeps reposting itself after that.
        if (requestId == 1) {
            scheduleRefresh(INITIAL_REFRESH_DELAY);
        }
    }
    
    public void setActive(boolean active) {
        this.active = active;
        reportViewability();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        reportViewability();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reads the static item image height after each changed layout until it is nonzero;
        // removing the placeholder then leaves the grid empty until the first feed.
        if (changed && imageHeight == 0) {
            imageHeight = OutbrainItemView.imageHeight;
            if (imageHeight != 0) {
                placeholderView = null;
                removeAllViews();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Feed items open their document URL; any other ImageView, the reload tile, fetches the
        // feed again.
        if (view instanceof OutbrainItemView) {
            OutbrainItemView ov = (OutbrainItemView) view;
            browserControlListener.openUrl(ov.getDocument().url);
        } else if (view instanceof ImageView) {
            requestFeed();
            LemonUtilities.logButtonPress("Reload Discover", "SpeedDailPage");
        }
    }

    @Override
    public void run() {
        // Requests only when due and visible. Until imageHeight is known, the loop retries every
        // 3 s instead.
        if (System.currentTimeMillis() >= nextRefreshTime && getVisibility() == View.VISIBLE) {
            requestFeed();
        } else if (imageHeight == 0) {
            scheduleRefresh(3);
        }

        // Once the height is known, each tick reposts itself 60 s later, whether or not it made a
        // request.
        if (imageHeight > 0) {
            scheduleRefresh(INITIAL_REFRESH_DELAY);
        }
    }

    @Override
    public void onResponseStarted(RepProxy proxy, int id) {
        if (id == requestId) {
            // A fresh buffer per matching response keeps the chunks of different responses apart.
            responseBuffer = new ByteArrayOutputStream();
        }
    }

    @Override
    public void onResponseData(RepProxy proxy, int id, byte[] chunk) {
        if (id == requestId) {
            try {
                responseBuffer.write(chunk);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResponseFinished(RepProxy proxy, int id, int status) {
        if (id == requestId) {
            try {
                final String data = responseBuffer.toString("UTF-8");
                // The text is posted to run on this view's thread rather than handled on the proxy
                // callback. A response that ends with an error status is not parsed, so the next
                // tick requests again.
                if (status == 0) {
                    post(new DiscoverPostTask(this, data));
                }
            } catch (Exception ex) {
            }
            // The buffer is released after each finished response, whatever its status.
            responseBuffer = null;
        }
    }
}
