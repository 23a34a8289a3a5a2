/*
 * Shows two per-second rates read from the browser client, switched by the show_network_speed
 * preference. updateVisibility either shows the view, turns the client's native policy on, writes
 * the text once and posts SpeedUpdateRunnable on speedHandler, or hides it, turns the policy off
 * and removes that runnable. The static accessors give that runnable the handler and the text
 * update.
 */
package com.fenvoro.app;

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
import com.fenvoro.puffin.R;

import unnamed.SpeedUpdateRunnable;

public class NetworkSpeedView extends LinearLayout {

    private TextView firstSpeedText;
    private TextView secondSpeedText;

    /**
     * The no-argument Handler binds to the looper of the thread constructing the view, so posted
     * updates run there.
     */
    private Handler speedHandler = new Handler();
    private Runnable speedRunnable = new SpeedUpdateRunnable(this);

    // Accessors used by the helper classes in the unnamed package.
    public static Handler getSpeedHandler(NetworkSpeedView view) {
        return view.speedHandler;
    }

    public static void callUpdateSpeedText(NetworkSpeedView view) {
        view.updateSpeedText();
    }

    public NetworkSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.network_speed_view, this);
        firstSpeedText = (TextView)findViewById(R.id.first_speed);
        secondSpeedText = (TextView)findViewById(R.id.second_speed);
    }

    /**
     * The preference defaults to false, so the view stays hidden until it is turned on.
     */
    public void updateVisibility() {
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
                "show_network_speed", false)) {
            showSpeed();
        } else {
            hideSpeed();
        }
    }

    private void showSpeed() {
        setVisibility(View.VISIBLE);
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.setNativePolicy(true);
        }
        updateSpeedText();
        speedHandler.post(speedRunnable);
    }

    private void hideSpeed() {
        setVisibility(View.GONE);
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            client.setNativePolicy(false);
        }
        speedHandler.removeCallbacks(speedRunnable);
    }

    private void updateSpeedText() {
        BrowserClient client = BrowserClient.getInstance();
        if (client != null) {
            int dataSpeedInByte = client.getUserStatus();
            int serverSpeedInByte = client.getDeviceStatus();
            // The first line shows getUserStatus and the second getDeviceStatus, each passed
            // through sizeToString and suffixed with /s; with no client the previous text stays.
            firstSpeedText.setText(LemonUtilities.sizeToString(dataSpeedInByte, 1) + "/s");
            secondSpeedText.setText(LemonUtilities.sizeToString(serverSpeedInByte, 1) + "/s");
        }

    }
}
