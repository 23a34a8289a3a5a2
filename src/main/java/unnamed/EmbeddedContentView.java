package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.fenvoro.lemon_java.EmbeddedObjectView;

/**
 * The placeholder an embedded object shows over its area: a border, the status icon scaled by
 * the object's scale matrix, and the status message centred below it (with two more lines for error 5,
 * the third drawn as a link). Everything is drawn through the object's opacity paint.
 */
public class EmbeddedContentView extends View {
    private final EmbeddedObjectView objectView;

    public EmbeddedContentView(EmbeddedObjectView objectView, Context context) {
        super(context);
        this.objectView = objectView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    /**
     * Draws into a canvas whose origin is this view's top-left and whose size is the scaled frame.
     * The bounds rect of the object holds the drawing area and its cached rect where the icon went.
     */
    public void drawContent(Canvas canvas) {
        Rect bounds = EmbeddedObjectView.getBoundsRect(objectView);
        Rect innerRect = EmbeddedObjectView.getInnerRect(objectView);
        bounds.set(0, 0, innerRect.right + innerRect.left, innerRect.bottom + innerRect.top);

        int layer = canvas.saveLayer(0, 0, bounds.width(), bounds.height(),
                EmbeddedObjectView.getAlphaPaint(objectView));
        canvas.drawRect(innerRect, EmbeddedObjectView.getStrokePaint(objectView));

        float textTop = bounds.exactCenterY();
        Bitmap icon = objectView.icon;
        Rect iconRect = EmbeddedObjectView.getCachedRect(objectView);
        if (icon != null) {
            Matrix scaleMatrix = EmbeddedObjectView.getScaleMatrix(objectView);
            RectF scaled = new RectF(0, 0, icon.getWidth(), icon.getHeight());
            scaleMatrix.mapRect(scaled);
            int iconWidth = (int) (scaled.width() + 0.5);
            int iconHeight = (int) (scaled.height() + 0.5);
            iconRect.left = (bounds.width() - iconWidth) / 2;
            iconRect.top = (bounds.height() - iconHeight) / 2;
            iconRect.right = iconRect.left + iconWidth;
            iconRect.bottom = iconRect.top + iconHeight;
            Matrix matrix = new Matrix(scaleMatrix);
            matrix.postTranslate(iconRect.left, iconRect.top);
            canvas.drawBitmap(icon, matrix, null);
            textTop = iconRect.bottom;
        } else {
            iconRect.setEmpty();
        }

        Paint textPaint = EmbeddedObjectView.getTextPaint(objectView);
        float lineHeight = textPaint.getFontSpacing();
        float baseline = textTop + lineHeight;
        String[] lines = {
                EmbeddedObjectView.getMessage(objectView),
                EmbeddedObjectView.getMessageLine2(objectView),
                EmbeddedObjectView.getMessageLine3(objectView)
        };
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                continue;
            }
            Paint paint = textPaint;
            if (i == 2 && EmbeddedObjectView.getUnderlinePaint(objectView) != null) {
                paint = EmbeddedObjectView.getUnderlinePaint(objectView);
            }
            float x = (bounds.width() - paint.measureText(lines[i])) / 2;
            canvas.drawText(lines[i], x, baseline, paint);
            baseline += lineHeight;
        }
        canvas.restoreToCount(layer);
    }
}
