/*
 * Runs a network diagnostics screen as a wizard with three steps: a list of network test rows, a
 * service status web page, then a result message, after which the view dismisses itself.
 * advanceState and retreatState move between steps and keep a stack of earlier steps for going
 * back. updateView rebuilds the content area and buttons for the current step each time. Test
 * starts and results come in through the native callback methods, which post their work to a
 * Handler. The static accessors and setters let other classes drive the steps and read or set
 * private fields.
 */
package com.fenvoro.lemon_java;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import java.util.ArrayList;

import unnamed.MiddleButtonListener;
import unnamed.LeftButtonListener;
import unnamed.RightButtonListener;
import unnamed.ServerStatusChromeClient;
import unnamed.ServerStatusWebViewClient;
import unnamed.TestCompleteTask;
import unnamed.AllTestsCompleteTask;
import unnamed.DiagnosticsStep;
import unnamed.StringRes;

public class DiagnosticsView extends RelativeLayout {
    private TextView titleView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView middleButton;
    private TextView leftButton;
    private TextView rightButton;
    private int mNativeClass = 0;
    private DiagnosticsStep state;
    private int defaultResult = StringRes.network_test_result0;
    /**
     * A value of -1 means no override, so the result step shows defaultResult. Both values are
     * string resource ids passed straight to setText.
     */
    private int resultOverride = -1;
    /**
     * Bound to the looper of the thread that constructs the view, so posted callbacks change rows
     * on that thread.
     */
    private Handler handler = new Handler();
    // Steps already shown, used to go back
    private ArrayList stateStack = new ArrayList();
    private NetworkTestItemView httpItem;
    private NetworkTestItemView httpsItem;
    private NetworkTestItemView serverItem;
    private NetworkTestItemView certItem;
    private NetworkTestItemView blackListItem;
    private NetworkTestItemView proxyItem;
    private Dialog dialog = null;

    public static int setResultOverride(DiagnosticsView view, int resultOverride) {
        view.resultOverride = resultOverride;
        return resultOverride;
    }

    public static void nextStep(DiagnosticsView view) {
        view.advanceState();
    }

    public static void deliverTestResult(DiagnosticsView view, String testType, String result) {
        view.applyTestResult(testType, result);
    }

    public static int setDefaultResult(DiagnosticsView view, int defaultResult) {
        view.defaultResult = defaultResult;
        return defaultResult;
    }

    public static void previousStep(DiagnosticsView view) {
        view.retreatState();
    }

    public static void refreshStep(DiagnosticsView view) {
        view.updateView();
    }

    public static TextView getRightButton(DiagnosticsView view) {
        return view.rightButton;
    }

    public static ProgressBar getProgressBar(DiagnosticsView view) {
        return view.progressBar;
    }

    public static NetworkTestItemView getServerItem(DiagnosticsView view) {
        return view.serverItem;
    }

    public static NetworkTestItemView getCertItem(DiagnosticsView view) {
        return view.certItem;
    }

    public static NetworkTestItemView getProxyItem(DiagnosticsView view) {
        return view.proxyItem;
    }

    public static NetworkTestItemView getBlackListItem(DiagnosticsView view) {
        return view.blackListItem;
    }

    public static NetworkTestItemView getHttpsItem(DiagnosticsView view) {
        return view.httpsItem;
    }

    public static NetworkTestItemView getHttpItem(DiagnosticsView view) {
        return view.httpItem;
    }

    public DiagnosticsView(Context context) {
        super(context);
        setClickable(true);
        // Seeds the back stack with the result step, so going back from the first network test
        // screen pops this entry and shows the result screen.
        stateStack.add(DiagnosticsStep.DiagnosticsTestResult);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.diagnostics_view, this);
        titleView = (TextView)findViewById(R.id.diagnostics_title);
        contentLayout = (LinearLayout)findViewById(R.id.diagnostics_content);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        middleButton = (TextView)findViewById(R.id.diagnostics_middle_button);
        middleButton.setOnClickListener(new MiddleButtonListener(this));
        leftButton = (TextView)findViewById(R.id.diagnostics_left_button);
        leftButton.setOnClickListener(new LeftButtonListener(this));
        rightButton = (TextView)findViewById(R.id.diagnostics_right_button);
        rightButton.setOnClickListener(new RightButtonListener(this));
        // The first screen is the network test, so building the view already calls
        // startNetworkTest through updateView.
        state = DiagnosticsStep.DiagnosticsNetworkTest;
        initItems();
        updateView();
    }

    private void initItems() {
        httpItem = new NetworkTestItemView(getContext());
        httpItem.setText(getContext().getString(StringRes.network_test_http));
        httpItem.setTextColor(-1623498);
        httpsItem = new NetworkTestItemView(getContext());
        httpsItem.setText(getContext().getString(StringRes.network_test_https));
        httpsItem.setTextColor(-879593);
        serverItem = new NetworkTestItemView(getContext());
        serverItem.setText(getContext().getString(StringRes.network_test_server));
        serverItem.setTextColor(-6371033);
        certItem = new NetworkTestItemView(getContext());
        certItem.setText(getContext().getString(StringRes.network_test_cert));
        certItem.setTextColor(-12341196);
        blackListItem = new NetworkTestItemView(getContext());
        blackListItem.setText(getContext().getString(StringRes.network_test_black_list));
        blackListItem.setTextColor(-15245139);
        proxyItem = new NetworkTestItemView(getContext());
        proxyItem.setText(getContext().getString(StringRes.network_test_proxy));
        proxyItem.setTextColor(-15328415);
    }

    /**
     * Every step change and every dismissal passes through here, so stopNetworkTest runs exactly
     * when the view leaves the network test step.
     */
    private void endNetworkTestIfActive() {
        if(state == DiagnosticsStep.DiagnosticsNetworkTest) {
            stopNetworkTest();
        }
    }

    /**
     * Steps go network test, then service status, then test result, then done. The step being left
     * is pushed first so retreatState can return to it. Advancing while already done matches no
     * case, so the state stays done and updateView dismisses again.
     */
    private void advanceState() {
        endNetworkTestIfActive();
        stateStack.add(state);
        switch(state) {
            case DiagnosticsServerStatus:
                state = DiagnosticsStep.DiagnosticsTestResult;
                break;
            case DiagnosticsNetworkTest:
                state = DiagnosticsStep.DiagnosticsServerStatus;
                break;
            case DiagnosticsTestResult:
                state = DiagnosticsStep.DiagnosticsDone;
                break;
        }
        updateView();
    }

    /**
     * Pops the most recent step and makes it current. With an empty stack it instead pushes the
     * current step and restarts from the network test step.
     */
    private void retreatState() {
        endNetworkTestIfActive();
        if(stateStack.size() == 0) {
            stateStack.add(state);
            state = DiagnosticsStep.DiagnosticsNetworkTest;
        } else {
            int size = stateStack.size() - 1;
            state = (DiagnosticsStep)stateStack.get(size);
            stateStack.remove(size);
        }

        updateView();
    }

    private void updateView() {
        // Every step starts from an empty content area, which also drops the proxy row added
        // during an earlier test.
        contentLayout.removeAllViews();
        switch(state) {
            case DiagnosticsDone:
                dismissView();
                break;
            case DiagnosticsNetworkTest:
                // Each visit restarts the test and resets the five fixed rows to 2. The proxy row
                // is added only if a TestProxy start arrives later.
                startNetworkTest();
                progressBar.setVisibility(View.GONE);
                titleView.setText(getContext().getString(StringRes.network_diagnostics_network_test));
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setText(getContext().getString(StringRes.alert_dialog_cancel));
                middleButton.setVisibility(View.INVISIBLE);
                httpItem.setResult(2);
                httpsItem.setResult(2);
                serverItem.setResult(2);
                certItem.setResult(2);
                blackListItem.setResult(2);
                contentLayout.addView(httpItem);
                contentLayout.addView(httpsItem);
                contentLayout.addView(serverItem);
                contentLayout.addView(certItem);
                contentLayout.addView(blackListItem);
                break;
            case DiagnosticsTestResult:
                TextView resultText = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.network_test_result_view, null);
                // An override set since the service status step was last shown takes precedence
                // over defaultResult.
                if(resultOverride != -1) {
                    resultText.setText(resultOverride);
                } else {
                    resultText.setText(defaultResult);
                }

                progressBar.setVisibility(View.GONE);
                contentLayout.addView(resultText);
                middleButton.setVisibility(View.INVISIBLE);
                titleView.setText(getContext().getString(StringRes.network_diagnostics_test_result));
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setText(getContext().getString(StringRes.done));
                break;
            case DiagnosticsServerStatus:
                // Cleared on every visit, so an override set earlier does not carry past a new
                // visit to the status page.
                resultOverride = -1;
                WebView theWebView = new WebView(getContext());
                theWebView.getSettings().setLoadWithOverviewMode(true);
                theWebView.getSettings().setUseWideViewPort(true);
                theWebView.getSettings().setAllowFileAccess(false);
                theWebView.loadUrl("http://service-status.example/");
                theWebView.setWebChromeClient(new ServerStatusChromeClient(this));
                theWebView.setWebViewClient(new ServerStatusWebViewClient(this));
                LinearLayout.LayoutParams theParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                contentLayout.addView(theWebView, theParam);
                // The progress bar is visible only on this step; the other steps hide it.
                progressBar.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setText(getContext().getString(StringRes.next));
                titleView.setText(getContext().getString(StringRes.network_diagnostics_service_status));
        }

    }

    public void showInDialog() {
        // Wraps the view in a full-screen dialog only when it has no parent, since a view can
        // belong to just one parent.
        if(getParent() == null) {
            dialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar);
            dialog.setContentView(this);
            dialog.show();
        }

    }

    public void dismissView() {
        // Inside a dialog the parent is the dialog's content container, so the view is detached
        // first. The dialog is then dismissed and cleared so a later showInDialog builds a new
        // one.
        if(getParent() != null) {
            endNetworkTestIfActive();
            ((ViewGroup)getParent()).removeView(this);
        }

        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Adds the proxy row below the five fixed rows, reset to the pending value 2. Posted to the
     * handler like the other test callbacks, since the native side may call from another thread.
     */
    private void onNetworkDiagnosticsTestStartNativeCallback(final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Starts of other tests change nothing, because their rows were already added in
                // updateView.
                if(name.equals("TestProxy")) {
                    proxyItem.setResult(2);
                    contentLayout.addView(proxyItem);
                }
            }
        });

    }

    /**
     * Maps the result to a row code: TestResultPassed gives 0, TestResultNeedWiFiSignin gives 3,
     * and any other string gives 1. Unknown test names change no row. Both strings must be
     * non-null because equals is called on them.
     */
    private void applyTestResult(String testType, String result) {
        int resultNum = 1;
        if(result.equals("TestResultPassed")) {
            resultNum = 0;
        } else if(result.equals("TestResultNeedWiFiSignin")) {
            resultNum = 3;
        }

        if(testType.equals("TestHttp")) {
            httpItem.setResult(resultNum);
        } else if(testType.equals("TestHttps")) {
            httpsItem.setResult(resultNum);
        } else if(testType.equals("TestGDServers")) {
            serverItem.setResult(resultNum);
        } else if(testType.equals("TestCertification")) {
            certItem.setResult(resultNum);
        } else if(testType.equals("TestBlackList")) {
            blackListItem.setResult(resultNum);
        } else if(testType.equals("TestProxy")) {
            proxyItem.setResult(resultNum);
        }
    }

    /**
     * Posts a TestCompleteTask built from the same arguments instead of touching rows on the
     * calling thread.
     */
    private void onNetworkDiagnosticsTestCompleteNativeCallback(String testType, String result) {
        handler.post(new TestCompleteTask(this, testType, result));
    }

    private void onNetworkDiagnosticsAllTestCompleteNativeCallback() {
        handler.post(new AllTestsCompleteTask(this));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e("lemon_java", "DiagnosticsView dispatchKeyEvent");
        // Back is consumed on both press and release but dismisses only on release, so one press
        // dismisses once. Every other key returns false without going through the superclass
        // dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
                dismissView();
            }
            return true;
        } else {
            return false;
        }
    }

    public native void cd();
    public native void dd();

    /**
     * These methods keep no state of their own, so each call reaches the native cd or dd again.
     */
    public void startNetworkTest() {
        cd();
    }

    public void stopNetworkTest() {
        dd();
    }
}
