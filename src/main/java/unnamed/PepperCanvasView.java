package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * What a PepperObjectView shows of its plugin while no render view does. Once the plugin runs,
 * its current picture is fetched into a bitmap of the scaled frame size and drawn; the plugin then
 * counts as having a poster frame. Until a picture comes (the frame stays pending), or before the
 * plugin runs, a placeholder is drawn: the frame's border and the placeholder bitmap, centred and
 * shrunk to fit when it is larger than the frame. Both are drawn with the plugin's opacity. While
 * the render view shows the plugin, nothing is drawn here, so the render view stays visible.
 */
public class PepperCanvasView extends View {
    private final PepperObjectView view;
    private Bitmap frame;

    public PepperCanvasView(PepperObjectView view, Context context) {
        super(context);
        this.view = view;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    public void drawContent(Canvas canvas) {
        if (view.isPluginShown()) {
            return;
        }
        Rect frameRect = view.getFrameRectAt(PepperObjectView.getZoomFactor(view));
        int width = frameRect.width();
        int height = frameRect.height();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (view.isPluginStarted() && drawPluginFrame(canvas, width, height)) {
            return;
        }
        drawPlaceHolder(canvas, width, height);
    }

    private boolean drawPluginFrame(Canvas canvas, int width, int height) {
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (!view.drawBitmapToPlugin(frame, 0, 0, width, height, 0, 0, width, height)) {
            PepperObjectView.setPendingFrame(view, true);
            return false;
        }
        canvas.drawBitmap(frame, 0, 0, PepperObjectView.getOpacityPaint(view));
        PepperObjectView.setPendingFrame(view, false);
        PepperObjectView.setHasPosterFrame(view, true);
        return true;
    }

    private void drawPlaceHolder(Canvas canvas, int width, int height) {
        Paint opacityPaint = PepperObjectView.getOpacityPaint(view);
        canvas.drawRect(PepperObjectView.getStrokeRect(view), PepperObjectView.getStrokePaint(view));
        Bitmap placeHolder = view.mPlaceHolderBitmap;
        if (placeHolder == null) {
            return;
        }
        float scale = Math.min(1.0f, Math.min((float) width / placeHolder.getWidth(),
                (float) height / placeHolder.getHeight()));
        int drawWidth = (int) (placeHolder.getWidth() * scale);
        int drawHeight = (int) (placeHolder.getHeight() * scale);
        Rect target = PepperObjectView.getRelativeRect(view);
        target.left = (width - drawWidth) / 2;
        target.top = (height - drawHeight) / 2;
        target.right = target.left + drawWidth;
        target.bottom = target.top + drawHeight;
        canvas.drawBitmap(placeHolder, null, target, opacityPaint);
    }
}
