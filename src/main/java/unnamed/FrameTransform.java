package unnamed;

import com.fenvoro.lemon_java.BrowserFrameView;

/**
 * The 2D affine transform the page set on a frame, in matrix notation a b c d e f: (a, b, c, d)
 * is the linear part and (e, f) the translation in page units. translateX and translateY hold
 * the same translation under the names the frame rect code reads. Only the translation is kept:
 * nothing reads the linear part.
 */
public class FrameTransform {
    public float e;
    public float f;
    public float translateX;
    public float translateY;

    public FrameTransform(BrowserFrameView frame) {
    }

    /**
     * BrowserFrameView passes m11, m22, m12, m21, dx, dy in this order, so the diagonal (a, d)
     * comes first and the skew parts (b = m12, c = m21) after it.
     */
    public static void setValues(FrameTransform transform, float a, float d, float b, float c,
            float e, float f) {
        transform.e = e;
        transform.f = f;
        transform.translateX = e;
        transform.translateY = f;
    }
}
