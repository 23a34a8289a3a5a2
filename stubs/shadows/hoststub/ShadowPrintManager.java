/*
 * Host stand-in for the device's print service, which Robolectric lacks (there PrintManager.print
 * does nothing). A Robolectric shadow: the print job asked for last is kept, its name and its
 * document adapter, so that a test can play the print framework's part (lay out, then write).
 */
package hoststub;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class ShadowPrintManager {
    public String jobName;
    public PrintDocumentAdapter adapter;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
            PrintAttributes attributes) {
        jobName = printJobName;
        adapter = documentAdapter;
        return null;
    }
}
