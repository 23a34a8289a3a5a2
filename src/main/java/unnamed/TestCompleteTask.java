package unnamed;

import com.fenvoro.lemon_java.DiagnosticsView;

/**
 * Posted when the native side reports one finished test; shows its result in the test's row.
 */
public class TestCompleteTask implements Runnable {
    private final DiagnosticsView view;
    private final String testType;
    private final String result;

    public TestCompleteTask(DiagnosticsView view, String testType, String result) {
        this.view = view;
        this.testType = testType;
        this.result = result;
    }

    @Override
    public void run() {
        DiagnosticsView.deliverTestResult(view, testType, result);
    }
}
