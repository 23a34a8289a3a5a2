/*
 * Shows a capture of the active tab scaled into the view, lets the user draw strokes on a
 * transparent bitmap laid over it, and lets them crop with four draggable corner handles. Touch
 * events build a path in view coordinates, and finishStroke maps it through screenMatrix onto
 * drawingBitmap and records a DrawStep in strokes, which undo replays after clearing. sourceRect,
 * destRect and screenMatrix tie bitmap and view coordinates together, and updateScaleMatrix
 * rebuilds them on a size change or on the first draw. buildCachedScreenshot flattens image,
 * drawing and crop into the static cachedScreenshot, which getFinalScreenshot hands out until
 * clearCachedScreenshot recycles it.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.puffin.TabManager;

import java.util.ArrayList;

import unnamed.CanGoBackListener;
import unnamed.DrawStep;

public class DrawImageView extends FrameLayout implements View.OnTouchListener {
    /**
     * Static, so it outlives the view; set by buildCachedScreenshot and reset to null by
     * clearCachedScreenshot.
     */
    private static Bitmap cachedScreenshot = null;

    /**
     * Null while the crop handles are hidden; the code tests topLeftHandle against null to decide
     * whether cropping and the dim overlay apply.
     */
    private ImageView topLeftHandle, bottomLeftHandle, topRightHandle, bottomRightHandle;
    /**
     * Holds DrawStep entries in drawing order; undo replays all but the last, so the order must
     * match the order things were drawn onto drawingBitmap.
     */
    private ArrayList strokes;

    /**
     * drawingBitmap has the screenshot's pixel size and stays transparent where nothing was drawn,
     * so it can be laid over the screenshot.
     */
    private Bitmap screenshot, drawingBitmap;
    private Canvas drawingCanvas;
    private Paint bitmapPaint, overlayPaint, strokePaint;
    private Path strokePath;                        // current stroke in progress
    private Rect sourceRect = new Rect();       // rectangle in bitmaps
    private Rect destRect = new Rect();         // rectangle in view
    /**
     * Maps view coordinates to bitmap coordinates; null until updateScaleMatrix runs with a
     * screenshot present.
     */
    private Matrix screenMatrix;
    private float lastX, lastY;
    /**
     * Touch position inside a handle at ACTION_DOWN, used to turn later positions into drag
     * distances.
     */
    private Point touchOffset = new Point();
    private CanGoBackListener canGoBackListener = null;     // notified when undo becomes available or unavailable
    private boolean handlesVisible;

    /**
     * Returns the cropped, annotated bitmap once buildCachedScreenshot has run, and otherwise a
     * fresh, unedited capture of the active tab.
     */
    public static Bitmap getFinalScreenshot() {
        if (cachedScreenshot == null) {
            return getScreenshot();
        } else {
            return cachedScreenshot;
        }
    }

    private static Bitmap getScreenshot() {
        return TabManager.get().getActiveView().captureScreenshot(-1, -1);
    }

    /**
     * Recycles the bitmap, so a caller still holding the result of getFinalScreenshot must not
     * draw it afterwards.
     */
    public static void clearCachedScreenshot() {
        if (cachedScreenshot != null) {
            cachedScreenshot.recycle();
            cachedScreenshot = null;
        }
    }

    /**
     * Fits the bitmap into the view by the smaller of the two axis ratios. For a 540x800 bitmap in
     * a 1080x1920 view, scale is min(2, 2.4) = 2, giving a 1080x1600 image. It is centred
     * horizontally (imageX 0) and, because scale is not below 1, aligned to the bottom (imageY
     * 320); only when scale < 1 is it centred vertically.
     */
    private void updateScaleMatrix() {
        if (screenshot != null) {
            // initialize the scale matrix, which converts from view coordinates to bitmap coordinates
            float scaleX = getWidth() / (float) screenshot.getWidth();
            float scaleY = getHeight() / (float) screenshot.getHeight();
            float scale = scaleX > scaleY ? scaleY : scaleX;

            float imageWidth = screenshot.getWidth() * scale;
            float imageHeight = screenshot.getHeight() * scale;
            int imageX = (int) ((getWidth() - imageWidth) / 2 + 0.5);
            int imageY = (scale < 1.0f) ? (int) ((getHeight() - imageHeight) / 2 + 0.5) :
                    (int) (getHeight() - imageHeight + 0.5);
            destRect.set(imageX, imageY, (int) (imageX + imageWidth + 0.5), (int) (imageY + imageHeight + 0.5));

            // preTranslate applies to points before preScale, so a view point is first shifted by
            // the image origin and then divided by scale: (540, 1120) becomes (540, 800) and then
            // (270, 400) in the bitmap.
            screenMatrix = new Matrix();
            screenMatrix.preScale(1.0f / scale, 1.0f / scale);
            screenMatrix.preTranslate(-destRect.left, -destRect.top);
        }
    }

    /**
     * Moves each handle so it keeps its relative place when the image rectangle changes. For
     * oldRect with left 0 and width 1000 and newRect with left 100 and width 500, a margin of 400
     * becomes 100 + 400 * 0.5 = 300. The width ratio serves both axes because the image is scaled
     * uniformly.
     */
    private void rescaleHandles(Rect oldRect, Rect newRect) {
        if (topLeftHandle != null) {
            // scale cropping selection
            float scale = newRect.width() / (float) oldRect.width();
            LayoutParams lp = (LayoutParams) topLeftHandle.getLayoutParams();
            lp.leftMargin = (int) (newRect.left + (lp.leftMargin - oldRect.left) * scale + 0.5);
            lp.topMargin = (int) (newRect.top + (lp.topMargin - oldRect.top) * scale + 0.5);
            topLeftHandle.setLayoutParams(lp);

            lp = (LayoutParams) bottomLeftHandle.getLayoutParams();
            lp.leftMargin = (int) (newRect.left + (lp.leftMargin - oldRect.left) * scale + 0.5);
            lp.topMargin = (int) (newRect.top + (lp.topMargin - oldRect.top) * scale + 0.5);
            bottomLeftHandle.setLayoutParams(lp);

            lp = (LayoutParams) topRightHandle.getLayoutParams();
            lp.leftMargin = (int) (newRect.left + (lp.leftMargin - oldRect.left) * scale + 0.5);
            lp.topMargin = (int) (newRect.top + (lp.topMargin - oldRect.top) * scale + 0.5);
            topRightHandle.setLayoutParams(lp);

            lp = (LayoutParams) bottomRightHandle.getLayoutParams();
            lp.leftMargin = (int) (newRect.left + (lp.leftMargin - oldRect.left) * scale + 0.5);
            lp.topMargin = (int) (newRect.top + (lp.topMargin - oldRect.top) * scale + 0.5);
            bottomRightHandle.setLayoutParams(lp);
        }
    }

    public void setOnCanGoBackChangedListener(CanGoBackListener listener) {
        canGoBackListener = listener;
    }

    /**
     * Requires a non-null screenshot. The result is drawn at the bitmap's own size in RGB_565, so
     * no alpha survives, and the drawing layer is composited over the screenshot.
     */
    public void buildCachedScreenshot() {
        // render the result to a bitmap
        int width = screenshot.getWidth();
        int height = screenshot.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // This local rect shadows the field; this.destRect below still refers to the image's
        // on-screen placement.
        Rect destRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(screenshot, sourceRect, destRect, bitmapPaint);
        if (drawingBitmap != null) {
            canvas.drawBitmap(drawingBitmap, sourceRect, destRect, bitmapPaint);
        }

        if (topLeftHandle != null) {
            // crop the image to the selected rectangle
            int innerWidth = topLeftHandle.getWidth() / 2, innerHeight = topLeftHandle.getHeight() / 2;
            Rect cropRect = new Rect(((LayoutParams) topLeftHandle.getLayoutParams()).leftMargin +
                    innerWidth, ((LayoutParams) topLeftHandle.getLayoutParams()).topMargin +
                    innerHeight, innerWidth + ((LayoutParams) bottomRightHandle.getLayoutParams()).leftMargin,
                    ((LayoutParams) bottomRightHandle.getLayoutParams()).topMargin + innerHeight);
            // Handles dragged past each other give an inverted rectangle; sort restores its order.
            cropRect.sort();
            // Converts from view coordinates to coordinates relative to the displayed image.
            cropRect.offset(-this.destRect.left, -this.destRect.top);

            // scale crop rect to source rect
            float scaleY = (float) destRect.width() / this.destRect.width();
            cropRect.left = (int) (cropRect.left * scaleY + 0.5);
            cropRect.right = (int) (cropRect.right * scaleY + 0.5);
            cropRect.top = (int) (cropRect.top * scaleY + 0.5);
            cropRect.bottom = (int) (cropRect.bottom * scaleY + 0.5);

            // Clips the crop to the bitmap. When the crop is empty or they do not overlap,
            // destRect stays the full bitmap.
            if (!cropRect.isEmpty()) {
                destRect.intersect(cropRect);
            }
        }

        // Draws a fixed text label in a 162x50 dark box at the bottom-right of the crop area, so
        // the label stays inside the final cut even when the image is cropped.
        Paint labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setColor(0xff555555);
        canvas.drawRect(destRect.right - 162, destRect.bottom - 50,
                destRect.right, destRect.bottom, labelBackgroundPaint);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14);
        canvas.drawText("VIA PUFFIN BROWSER", destRect.right - 150, destRect.bottom - 20, textPaint);

        // createBitmap extracts only the crop region; the full-size temporary bitmap is not kept.
        cachedScreenshot = Bitmap.createBitmap(bitmap, destRect.left, destRect.top,
                destRect.width(), destRect.height());
    }

    public int getPaintColor() {
        return strokePaint.getColor();
    }

    /**
     * Builds a new Paint instead of changing the current one, because finished DrawSteps keep a
     * reference to the paint they were drawn with; changing it in place would recolour them when
     * undo replays the steps.
     */
    public void setPaintColor(int color) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(getContext().getResources().getDimension(2131492970));
        strokePaint.setColor(color);
    }


    public boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    /**
     * Needs at least one stroke, because with an empty list remove(-1) throws. The PorterDuff
     * CLEAR mode makes the layer fully transparent again. Every step but the last is then redrawn:
     * paths under the matrix they were recorded with, and rect steps with their own paint, so a
     * clearDrawing step wipes whatever came before it.
     */
    public void undo() {
        // clear the bitmap then redo all steps up to the last one
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Rect rect = new Rect(0, 0, drawingBitmap.getWidth(), drawingBitmap.getHeight());
        drawingCanvas.drawRect(rect, paint);

        for (int i = 0; i < strokes.size() - 1; i++) {
            DrawStep step = (DrawStep) strokes.get(i);
            if (step.path != null) {
                drawingCanvas.save();
                drawingCanvas.setMatrix(step.matrix);
                drawingCanvas.drawPath(step.path, step.paint);
                drawingCanvas.restore();
            } else if (step.rect != null) {
                drawingCanvas.drawRect(step.rect, step.paint);
            }
        }

        strokes.remove(strokes.size() - 1);
        invalidate();
        // Tells the listener only when the list becomes empty, matching the single true
        // notification given when the first stroke is added.
        if (!hasStrokes()) {
            canGoBackListener.onCanGoBackChanged(false);
        }
    }

    /**
     * Does nothing when there are no strokes. Otherwise it wipes the layer and records the wipe as
     * a step, so undo can bring back the earlier strokes by replaying them without this last step.
     */
    public void clearDrawing() {
        if (!strokes.isEmpty()) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Rect rect = new Rect(0, 0, drawingBitmap.getWidth(), drawingCanvas.getHeight());
            drawingCanvas.drawRect(rect, paint);

            DrawStep step = new DrawStep(this);
            step.rect = rect;
            step.paint = paint;
            strokes.add(step);
            invalidate();
        }
    }

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokes = new ArrayList();

        // FrameLayout skips onDraw by default; this call is needed for drawContent to run.
        setWillNotDraw(false);

        // the view draws the result bitmap, which is a blend of the original screenshot
        // and the bitmap where the user draws
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        overlayPaint = new Paint(Paint.DITHER_FLAG);
        overlayPaint.setColor(0xaa000000);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Default stroke width in pixels, used until setPaintColor replaces the paint with one
        // sized from a dimension resource.
        strokePaint.setStrokeWidth(12);

        // Captures the active tab once, at construction; if the capture is null, drawingBitmap and
        // drawingCanvas stay null and sourceRect stays empty.
        screenshot = getScreenshot();
        if (screenshot != null) {
            // the drawing bitmap has the same size as the screenshot
            drawingBitmap = Bitmap.createBitmap(screenshot.getWidth(),
                    screenshot.getHeight(), Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawingBitmap);
            sourceRect.set(0, 0, screenshot.getWidth(), screenshot.getHeight());
        }
    }

    /**
     * Hiding removes the handles and nulls them, which switches off cropping and the overlay.
     * Showing creates fresh handles at the view centre each time, so an earlier selection is not
     * kept.
     */
    public void toggleHandles() {
        if (handlesVisible) {
            removeView(topLeftHandle);
            removeView(bottomLeftHandle);
            removeView(topRightHandle);
            removeView(bottomRightHandle);
            topLeftHandle = null;
            bottomLeftHandle = null;
            topRightHandle = null;
            bottomRightHandle = null;
        } else {
            topLeftHandle = new ImageView(getContext());
            topLeftHandle.setImageResource(2130837584);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            int handleColor = Color.parseColor(sp.getString("color_theme", "#FF000000"));
            // All four handles share this one GradientDrawable, so its colours apply to all of
            // them. The fill keeps the theme colour's RGB while its alpha is ANDed with 0xcc, so
            // opaque becomes 0xcc, and the 5 px border uses the full theme colour. An unparsable
            // preference value makes Color.parseColor throw.
            GradientDrawable drawable = (GradientDrawable) topLeftHandle.getDrawable();
            drawable.setColor(0xccffffff & handleColor);
            drawable.setStroke(5, handleColor, 0.0f, 0.0f);

            bottomLeftHandle = new ImageView(getContext());
            bottomLeftHandle.setImageDrawable(drawable);

            topRightHandle = new ImageView(getContext());
            topRightHandle.setImageDrawable(drawable);

            bottomRightHandle = new ImageView(getContext());
            bottomRightHandle.setImageDrawable(drawable);

            int inset = (int) (getContext().getResources().getDimension(2131492966));
            int size = (int) (getContext().getResources().getDimension(2131492967));
            // The handles start at the view centre offset by plus or minus inset on each axis, one
            // per corner.
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;

            LayoutParams lp = new LayoutParams(size, size);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = centerX - inset;
            lp.topMargin = centerY - inset;
            addView(topLeftHandle, lp);

            lp = new LayoutParams(size, size);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = centerX - inset;
            lp.topMargin = centerY + inset;
            addView(bottomLeftHandle, lp);

            lp = new LayoutParams(size, size);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = centerX + inset;
            lp.topMargin = centerY - inset;
            addView(topRightHandle, lp);

            lp = new LayoutParams(size, size);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = centerX + inset;
            lp.topMargin = centerY + inset;
            addView(bottomRightHandle, lp);

            // This view listens to each handle, so onTouch receives the dragged handle as v.
            topLeftHandle.setOnTouchListener(this);
            bottomLeftHandle.setOnTouchListener(this);
            topRightHandle.setOnTouchListener(this);
            bottomRightHandle.setOnTouchListener(this);
        }
        handlesVisible = !handlesVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    /**
     * Draws the layers in order: screenshot, drawing layer, the stroke in progress, then the dim
     * overlay. All are clipped to the image rectangle, and save/restore removes the clips from the
     * canvas afterwards.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();

        // render the result on screen
        if (screenshot != null) {
            // destRect is still empty if a draw happens before onSizeChanged has computed it.
            if (destRect.isEmpty()) {
                updateScaleMatrix();
            }
            canvas.clipRect(destRect);
            canvas.drawBitmap(screenshot, sourceRect, destRect, bitmapPaint);
        }

        if (drawingBitmap != null) {
            canvas.drawBitmap(drawingBitmap, sourceRect, destRect, bitmapPaint);
        }

        // The stroke in progress is still in view coordinates, so it is drawn directly; only
        // finishStroke maps it into bitmap space.
        if (strokePath != null) {
            canvas.drawPath(strokePath, strokePaint);
        }

        if (topLeftHandle != null) {
            int innerWidth = topLeftHandle.getWidth() / 2;
            int innerHeight = topLeftHandle.getHeight() / 2;
            // DIFFERENCE removes the selection from the clip, so the translucent black rectangle
            // (alpha 0xaa) darkens only the image outside the crop.
            canvas.clipRect(new Rect(((LayoutParams) topLeftHandle.getLayoutParams()).leftMargin +
                    innerWidth, ((LayoutParams) topLeftHandle.getLayoutParams()).topMargin +
                    innerHeight, innerWidth + ((LayoutParams) bottomRightHandle.getLayoutParams()).leftMargin,
                    ((LayoutParams) bottomRightHandle.getLayoutParams()).topMargin + innerHeight),
                    Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        }

        canvas.restore();
    }

    private void startStroke(float x, float y) {
        // start a new stroke in progress
        strokePath = new Path();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Ignores moves smaller than 4 px on both axes. Otherwise it curves through the previous point
     * to the midpoint: going from (10, 10) to (20, 14) adds quadTo(10, 10, 15, 12), which smooths
     * the line between samples.
     */
    private void continueStroke(float x, float y) {
        // generate the bezier path from the collected points
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * A path holding only its moveTo, such as a tap that never moved 4 px, counts as empty and
     * adds no step. The listener is told just before the first step is added. lineTo closes the
     * gap from the last midpoint to the last sample point.
     */
    private void finishStroke() {
        // stroke is complete, move to bitmap
        if (!strokePath.isEmpty()) {
            if (!hasStrokes()) {
                canGoBackListener.onCanGoBackChanged(true);
            }
            strokePath.lineTo(lastX, lastY);
            drawingCanvas.save();
            // setMatrix replaces the canvas matrix with screenMatrix, so the view-space path lands
            // on the right bitmap pixels; the same matrix is stored in the step for replay.
            drawingCanvas.setMatrix(screenMatrix);
            drawingCanvas.drawPath(strokePath, strokePaint);

            DrawStep step = new DrawStep(this);
            step.path = strokePath;
            step.paint = strokePaint;
            step.matrix = screenMatrix;
            strokes.add(step);

            drawingCanvas.restore();
            strokePath = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Returning true for every event, including ACTION_DOWN, keeps the move and up events of
        // the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                break;
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // rescale the handles
        super.onSizeChanged(w, h, oldw, oldh);
        // Copied first because updateScaleMatrix overwrites destRect in place, and rescaleHandles
        // needs both the old and the new rectangle.
        Rect oldRect = new Rect(destRect);
        updateScaleMatrix();
        rescaleHandles(oldRect, destRect);
    }

    /**
     * Keeps the four handles at the corners of a rectangle: the handle in the dragged one's row
     * takes its topMargin, the handle in its column takes its leftMargin, and the opposite corner
     * stays put.
     */
    private void alignHandles(View dragged) {
        View vertical, horizontal;      // the other handles vertically and horizontally
        if (dragged == topLeftHandle) {
            vertical = topRightHandle;
            horizontal = bottomLeftHandle;
        } else if (dragged == bottomLeftHandle) {
            vertical = bottomRightHandle;
            horizontal = topLeftHandle;
        } else if (dragged == topRightHandle) {
            vertical = topLeftHandle;
            horizontal = bottomRightHandle;
        } else {
            vertical = bottomLeftHandle;
            horizontal = topRightHandle;
        }

        LayoutParams lp = (LayoutParams) vertical.getLayoutParams();
        lp.topMargin = ((LayoutParams) dragged.getLayoutParams()).topMargin;
        vertical.setLayoutParams(lp);

        lp = (LayoutParams) horizontal.getLayoutParams();
        lp.leftMargin = ((LayoutParams) dragged.getLayoutParams()).leftMargin;
        horizontal.setLayoutParams(lp);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // moves the handle with the touch
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffset.set((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                int leftMargin = (int) (lp.leftMargin + x - touchOffset.x);
                int topMargin = (int) (lp.topMargin + y - touchOffset.y);

                // Clamps the margins so the handle centre stays within the view: for a 60 px
                // handle in a 1080 px wide view, leftMargin stays in [-30, 1050].
                leftMargin = Math.max(leftMargin, -v.getWidth() / 2);
                topMargin = Math.max(topMargin, -v.getHeight() / 2);
                leftMargin = Math.min(leftMargin, getWidth() - v.getWidth() / 2);
                topMargin = Math.min(topMargin, getHeight() - v.getHeight() / 2);

                lp.leftMargin = leftMargin;
                lp.topMargin = topMargin;
                v.setLayoutParams(lp);
                alignHandles(v);
                invalidate();
                break;
        }

        return true;
    }
}
