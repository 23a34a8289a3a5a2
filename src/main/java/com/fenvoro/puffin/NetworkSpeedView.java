/*
 * Shows upload and download speeds while the show_network_speed preference is on, which it is not
 * by default. updateVisibility chooses show or hide: show turns on speed monitoring in
 * BrowserClient, fills the text at once and posts the update runnable to the view's handler, and
 * hide turns monitoring off and removes pending runs of that runnable.
 */
package com.fenvoro.puffin;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.lemon_java.BrowserClient;
import com.fenvoro.lemon_java.LemonUtilities;

import unnamed.SpeedUpdateRunnable;

public class NetworkSpeedView extends LinearLayout {
    private TextView uploadSpeedView;
    private TextView downloadSpeedView;

    /**
     * Created with the view, so it posts to the looper of the thread that built the view.
     */
    private Handler handler = new Handler();
    private Runnable updateRunnable = new SpeedUpdateRunnable(this);

    public static Handler getHandler(NetworkSpeedView view) {
        return view.handler;
    }

    public static Runnable getUpdateRunnable(NetworkSpeedView view) {
        return view.updateRunnable;
    }

    public NetworkSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.network_speed_view, this);

        uploadSpeedView = (TextView) findViewById(R.id.upload_network_speed);
        downloadSpeedView = (TextView) findViewById(R.id.download_network_speed);
    }

    public void updateVisibility() {
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_network_speed", false)) {
            show();
        } else {
            hide();
        }
    }

    private void show() {
        setVisibility(View.VISIBLE);
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.setNetworkSpeedMonitoring(true);
        }
        // Filled synchronously so the text is current before the posted runnable first runs.
        updateSpeedText();
        handler.post(updateRunnable);
    }

    private void hide() {
        setVisibility(View.GONE);
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.setNetworkSpeedMonitoring(false);
        }
        handler.removeCallbacks(updateRunnable);
    }

    public static void refreshSpeeds(NetworkSpeedView view) {
        view.updateSpeedText();
    }

    private void updateSpeedText() {
        BrowserClient client = BrowserClient.getInstance();
        // Without a BrowserClient instance the previous text stays; speeds are formatted by
        // LemonUtilities.sizeToString with a per-second suffix.
        if (client != null) {
            int uploadSpeed = client.getUploadSpeed();
            int downloadSpeed = client.getDownloadSpeed();
            uploadSpeedView.setText(LemonUtilities.sizeToString(uploadSpeed, 1) + "/s");
            downloadSpeedView.setText(LemonUtilities.sizeToString(downloadSpeed, 1) + "/s");
        }
    }
}
