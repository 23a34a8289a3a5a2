/*
 * A full-screen panel added directly through WindowManager that holds a log text and OK and Report
 * buttons. The constructor inflates the connection_log layout into itself, puts the log in the
 * message view but hides it, and hands this view to both button listeners. show adds it as a
 * window, dismiss removes it, and releasing the back key dismisses it. dismiss needs a prior show,
 * since WindowManager.removeView fails for a view it does not hold.
 */
package com.fenvoro.app;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ConnectionLogOkListener;
import unnamed.ConnectionLogReportListener;

public class ConnectionLogView extends LinearLayout {
    
    private TextView messageView;
    
    private TextView dismissButton;
    private TextView reportButton;

    /**
     * Static accessor that gives the listener classes access to the message view.
     */
    public static TextView getMessageView(ConnectionLogView view) {
        return view.messageView;
    }

    public ConnectionLogView(Context context, String log) {
        super(context);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.connection_log, this);
        messageView = (TextView) findViewById(R.id.text);
        dismissButton = (TextView) findViewById(R.id.ok);
        reportButton = (TextView) findViewById(R.id.report);
        
        messageView.setText(log);
        // INVISIBLE still reserves the text's space in the layout while hiding it.
        messageView.setVisibility(View.INVISIBLE);
        
        dismissButton.setOnClickListener(new ConnectionLogOkListener(this));
        reportButton.setOnClickListener(new ConnectionLogReportListener(this));
    }
    
    public void show() {
        // Only width and height are set; every other field keeps the WindowManager.LayoutParams
        // default.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, params);
    }
    
    public void dismiss() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(this);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Both back key events are consumed, but only the release dismisses. Other keys return
        // false without reaching super.dispatchKeyEvent, so child views never receive them.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
        } else {
            handled = false;
        }
        return handled;
    }

}
