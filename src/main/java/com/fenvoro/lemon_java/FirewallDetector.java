/*
 * Probes a fixed list of URLs in parallel and reports a single FirewallResult to a listener. Each
 * ConnectRunnable performs a blocking HTTP request on a pool thread, then posts its outcome to a
 * Handler, so counting and listener calls happen on the Handler's thread. If the first URL answers
 * 200, detection ends at once with NoFirewall. Otherwise, once every URL has returned, any 200
 * gives BlockedByFirewall and none gives NoNetwork. cancel sets a flag that later posted outcomes
 * check.
 */
package com.fenvoro.lemon_java;

import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirewallDetector {
    private static final String LOGTAG = "lemon_java";

    enum FirewallResult{
        NotTested,
        NoFirewall,
        BlockedByFirewall,
        NoNetwork
    }

    static String[] sTestUrls = new String[]{
            "http://probe.example/",
            "http://www.facebook.com/",
            "http://www.google.com/",
            "http://www.xinhuanet.com/",
            "http://www.gov.cn/",
            "http://www.qq.com/",
            "http://www.sohu.com/",
    };

    /**
     * The pool has one thread per URL, so all probes run at the same time.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(sTestUrls.length);
    private boolean mTerminated = false;
    /**
     * These counters change only inside posted callbacks, on the Handler's thread.
     */
    private int mSuccessCount = 0;
    private int mReturnCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the detector, so
     * that thread must have one.
     */
    private Handler mHandler = new Handler();

    public interface FirewallDetectorListener {
        void onDetectionComplete(FirewallResult result);
    }

    private FirewallDetectorListener mListener;
    FirewallDetector(FirewallDetectorListener _listener) {
        mListener = _listener;
    }

    public void start() {
        for (int i = 0; i < sTestUrls.length; ++i) {
            mExecutorService.execute(new ConnectRunnable(sTestUrls[i]));
        }
    }

    /**
     * Outcomes posted after this are ignored, so the listener is not called; shutdownNow also
     * interrupts probes still running.
     */
    public void cancel() {
        mTerminated = true;
        mExecutorService.shutdownNow();
    }

    public class ConnectRunnable implements Runnable {
        private String mUrl = null;
        private int mResponse = 0;

        public ConnectRunnable(String _urlString) {
            mUrl = _urlString;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(mUrl);
                conn = (HttpURLConnection)url.openConnection();

                // timeout 15 seconds
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                // getResponseCode performs the request; any exception leaves mResponse at 0, which
                // counts as a failure.
                mResponse = conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) conn.disconnect();
            }
            // Posting moves the shared-state updates off the pool threads.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mTerminated) {
                        // Only the first URL can end detection early; its failure is counted like
                        // any other.
                        if (mUrl.equals(sTestUrls[0]) && mResponse == HttpURLConnection.HTTP_OK) {
                            mExecutorService.shutdownNow();
                            mTerminated = true;
                            mListener.onDetectionComplete(FirewallDetector.FirewallResult.NoFirewall);
                        } else {
                            ++mReturnCount;
                            if (mResponse == HttpURLConnection.HTTP_OK) ++mSuccessCount;
                            // With seven URLs, if the first fails and one other URL returns 200,
                            // the seventh return sees mSuccessCount 1 and reports
                            // BlockedByFirewall.
                            if (mReturnCount == sTestUrls.length) {
                                if (mSuccessCount > 0) {
                                    mListener.onDetectionComplete(FirewallResult.BlockedByFirewall);
                                } else {
                                    mListener.onDetectionComplete(FirewallResult.NoNetwork);
                                }
                                mExecutorService.shutdownNow();
                            }
                        }
                    }
                }
            });
        }
    }
}
