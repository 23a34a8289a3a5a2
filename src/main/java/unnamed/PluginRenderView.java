package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.fenvoro.lemon_java.PepperObjectView;

/**
 * Shows a running plugin inside its PepperObjectView while the plugin is shown: on each draw the
 * plugin's current picture is fetched into a bitmap of the frame's size and drawn with the
 * plugin's opacity. The owner places it with setFrameRect and calls destroy before removing it;
 * after that it draws nothing. The plugin's object id and the zoom it was made at are not used.
 */
public class PluginRenderView extends View {
    private final PepperObjectView view;
    private final Rect frameRect = new Rect();
    private Bitmap frame;
    private boolean destroyed = false;

    public PluginRenderView(Context context, PepperObjectView view, long objectId, float zoomFactor) {
        super(context);
        this.view = view;
    }

    public void setFrameRect(Rect rect) {
        frameRect.set(rect);
        invalidate();
    }

    public void destroy() {
        destroyed = true;
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = frameRect.width();
        int height = frameRect.height();
        if (destroyed || width <= 0 || height <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (view.drawBitmapToPlugin(frame, 0, 0, width, height, 0, 0, width, height)) {
            canvas.drawBitmap(frame, frameRect.left, frameRect.top, PepperObjectView.getOpacityPaint(view));
        }
    }
}
