/*
 * Shows one network test as a row holding its name, a spinner while it runs and a result text when
 * done. The constructor inflates the row layout into this view and starts with the spinner visible
 * and the result hidden. setResult keeps the code for getResult and switches the row between the
 * running look and one of three result messages.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import unnamed.StringRes;

public class NetworkTestItemView extends LinearLayout {

    private TextView testNameView;
    private TextView testResultView;

    private ProgressBar progressBar;

    private int lastResult;

    public NetworkTestItemView(Context context) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.network_test_item_view, this);

        testNameView = (TextView) findViewById(R.id.test_name);
        testResultView = (TextView) findViewById(R.id.test_result);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        testResultView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        testNameView.setText(text);
    }

    public void setTextColor(int color) {
        testNameView.setTextColor(color);
        testResultView.setTextColor(color);
    }

    public int getResult() {
        return lastResult;
    }

    /**
     * Codes: 2 shows the spinner again, 0 passed, 1 failed, 3 needs a Wi-Fi login. Any other code
     * is stored for getResult but leaves the views as they were.
     */
    public void setResult(int result) {
        lastResult = result;
        switch (result) {
            case 2:
                testResultView.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case 0:
                testResultView.setText(StringRes.network_test_result_passed);
                testResultView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case 1:
                testResultView.setText(StringRes.network_test_result_failed);
                testResultView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            case 3:
                testResultView.setText(StringRes.network_test_result_need_wifi_login);
                testResultView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                break;
            default:
                break;
        }
    }
}
