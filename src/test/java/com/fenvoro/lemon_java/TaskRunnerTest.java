/*
 * Posts two delayed tasks to a TaskRunner subclass that records task numbers instead of handing
 * them to native code, and moves Robolectric's main looper forward in fake time. After 60 ms only
 * task 8, with its 50 ms delay, has run. quitNativeCallback then drops task 7, so a further second
 * of idling leaves the list unchanged.
 */
package com.fenvoro.lemon_java;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /** Records the tasks that reach the native side instead of running them there. */
    static class RecordingTaskRunner extends TaskRunner {
        final List<Integer> ran = new ArrayList<>();

        @Override
        public void nativeTaskRun(int task) {
            ran.add(task);
        }
    }

    @Test
    public void quitDropsTasksStillWaitingForTheirDelay() {
        RecordingTaskRunner runner = new RecordingTaskRunner();
        runner.postTaskDelayedNativeCallback(7, 100);
        runner.postTaskDelayedNativeCallback(8, 50);

        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        assertEquals(List.of(8), runner.ran);

        runner.quitNativeCallback();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(8), runner.ran);
    }
}
