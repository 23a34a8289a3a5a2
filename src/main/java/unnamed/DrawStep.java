package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.fenvoro.app.DrawImageView;

/**
 * One step of a drawing on a DrawImageView, kept so the drawing can be replayed for undo: a
 * stroke (path drawn with paint under matrix) or a filled rect (a clear).
 */
public class DrawStep {
    public Path path;
    public Paint paint;
    public Matrix matrix;
    public Rect rect;

    public DrawStep(DrawImageView view) {
    }
}
