package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;

import com.fenvoro.lemon_java.PuffinView;

/**
 * What PuffinView.printPage gives the print framework. On layout the paper size, resolution and
 * margins are sent to the page (nativeSetPrintParams: 4, {media width, media height, horizontal
 * dpi, vertical dpi}, {left, top, right, bottom margins}, scale 1, colour mode; sizes in mils) and
 * the page count is read back; on write each requested page is printed as PDF into the output
 * file. The context argument is not needed.
 */
public class PageDocumentAdapter extends PrintDocumentAdapter {
    private final PuffinView view;
    private final String jobName;
    private int pageCount;

    public PageDocumentAdapter(PuffinView view, Context context, String jobName) {
        this.view = view;
        this.jobName = jobName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
            CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        PrintAttributes.MediaSize mediaSize = newAttributes.getMediaSize();
        PrintAttributes.Resolution resolution = newAttributes.getResolution();
        PrintAttributes.Margins margins = newAttributes.getMinMargins();
        int[] page = new int[] {
            mediaSize.getWidthMils(), mediaSize.getHeightMils(),
            resolution.getHorizontalDpi(), resolution.getVerticalDpi()
        };
        int[] margin = new int[] {
            margins.getLeftMils(), margins.getTopMils(),
            margins.getRightMils(), margins.getBottomMils()
        };
        view.nativeSetPrintParams(page.length, page, margin, 1.0F, newAttributes.getColorMode());
        pageCount = view.nativeGetPageCount();

        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount > 0 ? pageCount : PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
            CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            for (PageRange range : pages) {
                // PageRange.ALL_PAGES ends at Integer.MAX_VALUE, so the end is cut at the last
                // page.
                int last = Math.min(range.getEnd(), pageCount - 1);
                for (int pageIndex = range.getStart(); pageIndex <= last; pageIndex++) {
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    view.printToStream(pageIndex, out);
                }
            }
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
            return;
        }
        callback.onWriteFinished(pages);
    }
}
