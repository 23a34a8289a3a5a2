/*
 * Shows a grid of feed items: it requests a JSON feed through a RepProxy, buffers the streamed
 * reply and rebuilds its children from the parsed documents. The view is also its own Runnable,
 * posted to its message queue, and each run decides whether to refetch, retry after 3 s, or wait
 * another 60 s. A fetch waits until onLayout has measured a hidden placeholder item, because the
 * measured height goes into the request. The viewabilityLink taken from a parsed feed is sent
 * once, as soon as the grid is both active and visible.
 */
package com.fenvoro.app;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvoro.lemon_java.LemonUtilities;
import com.fenvoro.lemon_java.RepProxy;
import com.fenvoro.puffin.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdSet;
import unnamed.Analytics;
import unnamed.BrowserControlListener;
import unnamed.DiscoverItem;
import unnamed.DiscoverItemView;
import unnamed.ParseFeedRunnable;
import unnamed.RepProxyListener;

public class DiscoverGridView extends DraggableCustomGridView implements RepProxyListener, AdapterView.OnItemClickListener, Runnable {

    private BrowserControlListener browserControlListener;
    private DiscoverItemView placeholderView;
    private ImageView reloadButton;
    private AdSet adSet;
    private int itemWidth;
    private int imageHeight;
    private long nextRefreshTime;
    private String viewabilityLink;
    private View footerView;
    private RepProxy repProxy;
    /**
     * Each fetch increments this, and the response callbacks ignore any other id, so a late reply
     * to an older fetch cannot fill the buffer. The first fetch uses 1, so id 0, used for
     * viewability pings, never matches.
     */
    private int requestId;
    private ByteArrayOutputStream responseBuffer;

    private boolean active;

    public DiscoverGridView(Context context) {
        super(context);

        setDragEnabled(false);

        // A device layout size above 2 selects the tablet dimensions. The local imageHeight is
        // separate from the field, which stays 0 until onLayout fills it from the placeholder.
        int imageWidth;
        int imageHeight;
        if (LemonUtilities.getDeviceLayoutSize() > 2) {
            imageWidth = (int) getContext().getResources().getDimension(R.dimen.recommend_item_width_tablet);
            imageHeight = (int) getContext().getResources().getDimension(R.dimen.recommend_item_height_tablet);
        } else {
            imageWidth = (int) getContext().getResources().getDimension(R.dimen.recommend_item_width_phone);
            imageHeight = (int) getContext().getResources().getDimension(R.dimen.recommend_item_height_phone);
        }

        setItemWidth(imageWidth);
        setItemHeight(imageHeight);
        setItemPadding((int) getContext().getResources().getDimension(R.dimen.recommend_item_padding));

        placeholderView = new DiscoverItemView(context, null);
        // Only used to measure the item height in onLayout
        placeholderView.setVisibility(INVISIBLE);
        addView(placeholderView);

        setOnItemClickListener(this);

        itemWidth = imageWidth;

        reloadButton = new ImageView(context);
        reloadButton.setBackgroundResource(R.drawable.current_tab_highlight);
        reloadButton.setImageResource(R.drawable.speed_dial_page_reload_icon);
        // The reload button and footer are created once and re-added after each parse. The
        // removeAllViews call in fetchFeed detaches them first, so adding them again is allowed.
        footerView = LayoutInflater.from(context).inflate(R.layout.discover_footer, null);
    }

    public void setOnBrowserControlListener(BrowserControlListener listener) {
        browserControlListener = listener;
    }

    /**
     * Items whose parse returns false are skipped. An exception is logged, and the reload button
     * and footer are still added after whatever items were parsed before it. When "success" is
     * false, the method returns at once: no reload button or footer is added, the new AdSet is not
     * started and no viewability link is sent.
     */
    public void parseFeed(String data) {
        adSet = new AdSet();

        try {
            JSONObject root = new JSONObject(data);
            if (!root.getBoolean("success")) {
                return;
            }

            JSONObject rootData = root.getJSONObject("data");
            viewabilityLink = rootData.getString("viewabilityLink");
            JSONObject documents = rootData.getJSONObject("documents");
            JSONArray documentList = documents.getJSONArray("doc");
            for (int i = 0; i < documentList.length(); ++i) {
                DiscoverItem item = new DiscoverItem();
                if (item.parse(documentList.getJSONObject(i))) {
                    DiscoverItemView view = new DiscoverItemView(getContext(), item);
                    addView(view);
                    adSet.add(view);
                }
            }
        } catch (Exception e) {
            Log.e("lemon_java", e.toString());
        }

        addView(reloadButton);
        addView(footerView);

        adSet.start();
        // 899000 ms is 14 min 59 s, so with 60 s ticks the refetch comes on about the fifteenth
        // run after a parse.
        nextRefreshTime = System.currentTimeMillis() + 899000;

        sendViewabilityLink();
    }

    public void fetchFeed() {
        if (imageHeight == 0) {
            // Feed can only be loaded after the height of a dynamic item is calculated
            scheduleRefresh(3);
            return;
        }

        // The previous ads and all child views are released before the request, so the grid stays
        // empty until the reply is parsed.
        if (adSet != null) {
            adSet.release();
            adSet = null;
        }

        removeAllViews();

        // The request asks for 12 documents sized to the measured item. For example, a width of
        // 300 and a height of 200 give imageSize=300x200.
        String url = String.format("http://smm.outbrain.com/smm/api/feed?appId=YOUR_OUTBRAIN_APP_ID&" +
                                   "numOfDocs=%d&imageSize=%dx%d", 12, itemWidth, imageHeight);

        requestId++;
        if (repProxy == null) {
            repProxy = new RepProxy(this);
        }

        // The URL bytes are sent as the body of a start/send/finish sequence, and the reply comes
        // back through the RepProxyListener callbacks keyed by requestId.
        repProxy.startRequest(requestId, "http", "", 0);
        repProxy.sendData(requestId, url.getBytes());
        repProxy.finishRequest(requestId, 0);

        // 59000 ms lets the next 60 s tick pass the time check, so a failed fetch is retried. A
        // successful parse pushes this out to about 15 minutes instead.
        nextRefreshTime = System.currentTimeMillis() + 59000;
        // Only the first fetch starts the 60 s loop. After that, run reschedules itself.
        if (requestId == 1) {
            scheduleRefresh(60);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        sendViewabilityLink();
    }

    private void scheduleRefresh(int seconds) {
        postDelayed(this, seconds * 1000);
    }

    /**
     * This is called from parseFeed, setActive and setVisibility, and whichever call first finds
     * all three conditions true sends the link. Clearing the link afterwards limits it to one send
     * per feed. It uses id 0, which the response callbacks ignore. A non-null link only comes from
     * a parsed reply, so repProxy already exists at that point.
     */
    private void sendViewabilityLink() {
        if (viewabilityLink != null && active && getVisibility() == VISIBLE) {
            repProxy.startRequest(0, "http", "", 0);
            repProxy.sendData(0, viewabilityLink.getBytes());
            repProxy.finishRequest(0, 0);
            viewabilityLink = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        sendViewabilityLink();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && imageHeight == 0) {
            imageHeight = placeholderView.itemHeight;
            if (imageHeight != 0) {
                placeholderView = null;
                removeAllViews();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int i, long l) {
        if (view instanceof DiscoverItemView) {
            DiscoverItemView dynamicView = (DiscoverItemView) view;
            browserControlListener.loadUrl(dynamicView.getItem().url);
        } else if (view instanceof ImageView) {
            fetchFeed();
            Analytics.logEvent("Reload Discover", "SpeedDailPage");
        }
    }

    /**
     * Example: while imageHeight is 0, each run schedules only the 3 s retry. Once it is known,
     * every run schedules the next 60 s tick and refetches when the deadline has passed and the
     * view is visible.
     */
    @Override
    public void run() {
        if (System.currentTimeMillis() >= nextRefreshTime && getVisibility() == VISIBLE) {
            fetchFeed();
        } else if (imageHeight == 0) {
            scheduleRefresh(3);
        }
        // Until the item height is known, the 3 s retry is kept going here or by fetchFeed.
        if (imageHeight > 0) {
            scheduleRefresh(60);
        }
    }

    @Override
    public void onBeginResponse(RepProxy proxy, int requestId) {
        if (requestId == this.requestId) {
            // A fresh buffer is used for each accepted response, so chunks from an earlier reply
            // are not mixed in.
            responseBuffer = new ByteArrayOutputStream();
        }
    }

    @Override
    public void onReceiveResponse(RepProxy proxy, int requestId, byte[] data) {
        if (requestId == this.requestId) {
            try {
                responseBuffer.write(data);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onEndResponse(RepProxy proxy, int requestId, int errorCode) {
        if (requestId == this.requestId) {
            try {
                final String data = responseBuffer.toString("UTF-8");
                // Parsing adds child views, so it is posted to this view's queue. A response that
                // ends with an error code is not parsed, so the next tick fetches again.
                if (errorCode == 0) {
                    post(new ParseFeedRunnable(this, data));
                }
            } catch (Exception e) {
            }
            // The buffer is released whether or not a parse was posted.
            responseBuffer = null;
        }
    }
}
