/*
 * Schedules task ids for native code on an Android Handler: each id rides as arg1 of a START
 * message and comes back to nativeTaskRun once its delay has passed.
 */
package com.fenvoro.lemon_java;

import android.os.Handler;
import android.os.Message;

public class TaskRunner extends Handler {

    final static int START = 100;

    private int mNativeClass;

    public static TaskRunner getTaskRunnerNativeCallback() {
        return new TaskRunner();
    }

    void postTaskDelayedNativeCallback(int task, int delay) {
        Message msg = obtainMessage(START, task, 0);
        sendMessageDelayed(msg, delay);
    }

    void quitNativeCallback() {
        // Drops every START message still queued, so tasks posted but not yet due never run.
        removeMessages(START);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case START:
                nativeTaskRun(msg.arg1);
                break;
            default:
                break;
        }
    }

    public native void nativeTaskRun(int task);
}
