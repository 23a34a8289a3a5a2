package unnamed;

import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenvoro.lemon_java.BrowserFrameView;
import com.fenvoro.lemon_java.PuffinView;

/**
 * One-finger gestures on a PuffinView's page (PuffinView feeds it single-pointer events only).
 * Points are taken in the page area below the toolbar and sent to the page in screen units
 * (pixels / density) and document units, as PuffinView's own mouse code does.
 * <ul>
 * <li>down: starts a new touch: records the point, stops a running fling, ends a scroll left
 * over, drops the previous highlight and shows player controls under the finger;</li>
 * <li>single tap: click feedback, then the tap goes to a player under it or else to the page as
 * a left-click preview and execute;</li>
 * <li>double tap: the second tap asks the page for the frame rect at the point (the mouse pad's
 * double click);</li>
 * <li>long press: long-click animation and a long-press hit test; the page answers with the
 * highlight info and PuffinView's context menu;</li>
 * <li>scroll: scrolls the frame (or a scrollable child frame) under the finger, or hands the rest
 * of the gesture to the page as touch events when the page wants them;</li>
 * <li>fling: lets the frame fling; PuffinView finishes the scroll on ACTION_UP.</li>
 * </ul>
 * After a second finger touched (a pinch) or in theater mode, where PuffinView sends mouse
 * events itself, the gesture does nothing on the page.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final PuffinView view;
    /** Where the current touch went down, in the page area. */
    private final Point downPoint = new Point();
    /** The current touch stopped a fling, so its tap only stops the page. */
    private boolean flingStopped;

    /** The second argument is unused; PuffinView passes null. */
    public GestureListener(PuffinView view, Object unused) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return pageDown(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return pageTap(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return pageDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        pageLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return pageScroll(e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return pageFling(e2, velocityX, velocityY);
    }

    private boolean pageDown(MotionEvent e) {
        Point point = toPagePoint(e);
        downPoint.set(point.x, point.y);
        // Also read by PuffinView's theater-mode hit test for this same event.
        PuffinView.getLongPressPoint(view).set(point.x, point.y);
        Point docPoint = toDocumentPoint(point);
        PuffinView.getTouchPoint(view).set(docPoint.x, docPoint.y);
        PuffinView.setTouchCancelled(view, false);

        // A gesture that went to a child view ends without PuffinView seeing its ACTION_UP.
        if (PuffinView.isScrolling(view) || PuffinView.isScrollingToolbar(view)) {
            PuffinView.callFinishScroll(view);
        }

        PuffinView.callHideHighlightImage(view);
        PuffinView.setHighlightSuppressed(view, false);
        PuffinView.setAnimateHighlight(view, true);

        BrowserFrameView frameView = PuffinView.getMainFrameView(view);
        flingStopped = false;
        if (frameView != null) {
            flingStopped = frameView.stopFling();
            frameView.dispatchPointerDown(point.x, point.y);
        }
        return true;
    }

    private boolean pageTap(MotionEvent e) {
        if (PuffinView.isTheaterMode(view) || PuffinView.isTouchCancelled(view) || flingStopped) {
            return false;
        }

        Point point = toPagePoint(e);
        PuffinView.callShowClickFeedback(view, point.x, point.y);
        // As PuffinView.performMouseClick: the frame view gets the tap first.
        if (view.mainFrameContainer == null
                || !view.mainFrameContainer.getBrowserFrameView().handleTap(point.x, point.y)) {
            Point docPoint = toDocumentPoint(point);
            int screenX = toScreenUnits(point.x);
            int screenY = toScreenUnits(point.y);
            PuffinView.callLeftClickPreview(view, screenX, screenY, docPoint.x, docPoint.y);
            PuffinView.callLeftClickExecute(view, screenX, screenY, docPoint.x, docPoint.y, false);
        }
        return true;
    }

    private boolean pageDoubleTap(MotionEvent e) {
        if (PuffinView.isTheaterMode(view) || PuffinView.isTouchCancelled(view)) {
            return false;
        }

        // The first tap has already clicked; the second asks for the frame rect, as the mouse
        // pad's double click does.
        Point point = toPagePoint(e);
        PuffinView.callShowClickFeedback(view, point.x, point.y);
        Point docPoint = toDocumentPoint(point);
        view.nativeSetFrameRect(toScreenUnits(point.x), toScreenUnits(point.y), docPoint.x, docPoint.y);
        return true;
    }

    private void pageLongPress(MotionEvent e) {
        if (PuffinView.isTheaterMode(view) || PuffinView.isTouchCancelled(view)) {
            return;
        }

        Point point = new Point(PuffinView.getLongPressPoint(view));
        PuffinView.setLongPressing(view, true);
        PuffinView.callShowLongClickAnimation(view, point.x, point.y);

        // The page sends fresh link and image info for the context menu. Its highlight stays
        // while the finger is down instead of timing out.
        PuffinView.setHighlightText(view, null);
        PuffinView.setHighlightHref(view, null);
        PuffinView.setHighlightSrc(view, null);
        PuffinView.setHighlightImageId(view, 0L);
        PuffinView.setAnimateHighlight(view, false);

        Point docPoint = toDocumentPoint(point);
        long eventId = PuffinView.callHitTest(view, toScreenUnits(point.x), toScreenUnits(point.y),
                docPoint.x, docPoint.y, true);
        if (PuffinView.getInputEventTimeout() != -1) {
            PuffinView.callStartInputEventTimeout(view, eventId);
        }
    }

    private boolean pageScroll(MotionEvent e, float distanceX, float distanceY) {
        BrowserFrameView frameView = PuffinView.getMainFrameView(view);
        if (frameView == null || PuffinView.isTheaterMode(view) || PuffinView.isTouchCancelled(view)
                || PuffinView.isStartTouching(view)) {
            return false;
        }

        Point point = toPagePoint(e);
        if (PuffinView.isScrollDebugLogging()) {
            Log.i("lemon_java", "GestureListener.onScroll: (" + point.x + ", " + point.y + ") dx="
                    + distanceX + " dy=" + distanceY);
        }

        boolean pageTakesTouch;
        if (!PuffinView.isScrolling(view)) {
            PuffinView.setScrolling(view, true);
            PuffinView.getUiHandler(view).post(PuffinView.getShowZoomTask(view));
            pageTakesTouch = frameView.onPointerDown(point.x, point.y, distanceX, distanceY).handled;
        } else {
            ScrollResult result = frameView.onPointerMove(point.x, point.y, distanceX, distanceY);
            pageTakesTouch = result.handled;
            // The main frame leaves its own scrolling to the caller on moves.
            if (result.frame == frameView) {
                frameView.scrollByDelta(distanceX, distanceY);
            }
        }
        PuffinView.callUpdateValidationPosition(view);

        if (pageTakesTouch) {
            // The page handles touches at this point: end the scroll and send it the rest of the
            // gesture as touch events, which PuffinView forwards while startTouching is set.
            PuffinView.callFinishScroll(view);
            PuffinView.setStartTouching(view, true);
            Point docPoint = toDocumentPoint(downPoint);
            view.nativeTouchStart(1,
                    new int[] {toScreenUnits(downPoint.x)}, new int[] {toScreenUnits(downPoint.y)},
                    new int[] {docPoint.x}, new int[] {docPoint.y});
        }
        return true;
    }

    private boolean pageFling(MotionEvent e, float velocityX, float velocityY) {
        BrowserFrameView frameView = PuffinView.getMainFrameView(view);
        if (frameView == null || !PuffinView.isScrolling(view) || PuffinView.isTouchCancelled(view)) {
            return false;
        }

        Point point = toPagePoint(e);
        if (PuffinView.isScrollDebugLogging()) {
            Log.i("lemon_java", "GestureListener.onFling: (" + point.x + ", " + point.y + ") vx="
                    + velocityX + " vy=" + velocityY);
        }
        frameView.onPointerUp(point.x, point.y, velocityX, velocityY);
        return true;
    }

    /**
     * The event point in the page area: y is made relative to the area below the toolbar and
     * floored at 0, as in PuffinView.onTouchEvent.
     */
    private Point toPagePoint(MotionEvent e) {
        int y = (int) e.getY() - view.getToolBarVisibleHeight();
        return new Point((int) e.getX(), y < 0 ? 0 : y);
    }

    private Point toDocumentPoint(Point pagePoint) {
        Point point = new Point(pagePoint);
        view.toDocumentPoint(point);
        return point;
    }

    private static int toScreenUnits(int pixels) {
        return (int) (pixels / PuffinView.density + 0.5);
    }
}
