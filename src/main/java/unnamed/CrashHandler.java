package unnamed;

import android.util.Log;

import com.fenvoro.lemon_java.LemonUtilities;

/**
 * Default handler for uncaught exceptions, installed by LemonUtilities.catchAllException. It logs
 * the crash and then hands it to the handler that was installed before it, if any.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("lemon_java", "uncaught exception in thread " + thread.getName(), throwable);
        Thread.UncaughtExceptionHandler previous = LemonUtilities.sUncaughtExceptionHandler;
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
