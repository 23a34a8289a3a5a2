/*
 * Java wrapper whose public methods forward, through a second layer of named wrappers, to native
 * methods on the same object. Construction passes the size to native code at once. Later calls set
 * a flag, origin or scale, reset, restore, release, or copy regions. The draw calls flatten each
 * Rect into separate corner ints: the source region is either another CacheBitmap, identified by
 * its mNativeClass value, or an Android Bitmap. The width and height fields are Java-side copies
 * read only by the getters.
 */
package com.fenvoro.lemon_java;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class CacheBitmap {
    /**
     * This field has no assignment in the Java code here. drawCacheBitmap and
     * drawCacheBitmapScaled pass the source object's value to native code.
     */
    private int mNativeClass;

    private int width;
    private int height;

    private String label = null;

    public CacheBitmap(int w, int h) {
        width = w;
        height = h;
        // The constructor passes the width and height, not a position, through setNativeOrigin to
        // ni.
        setNativeOrigin(w, h);
    }

    public int getNativeClass() {
        return mNativeClass;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public native void c(boolean flag);

    public void setFlag(boolean flag) {
        this.setNativeFlag(flag);
    }

    public native void r();

    public void release() {
        releaseNative();
    }

    public native void s(float scale);

    /**
     * Forwards through setOriginNativeInternal to t.
     */
    public void setOrigin(int x, int y) {
        setOriginNativeInternal(x, y);
    }

    /**
     * Forwards through applyScale to the float overload of s.
     */
    public void setScale(float s) {
        applyScale(s);
    }

    /**
     * This no-argument overload is distinct from s(float). reset routes here, while setScale
     * routes to the float version.
     */
    public native void s();

    /**
     * Forwards through resetNative to s().
     */
    public void reset() {
        resetNative();
    }

    public native void rst();

    /**
     * Forwards through restoreNative to rst.
     */
    public void restore() {
        restoreNative();
    }

    /**
     * Each Rect becomes corner pairs. For example, src Rect(10, 20, 110, 70) gives sx1 10, sy1 20,
     * sx2 110 and sy2 70, a 100 by 50 region. A null Rect, or a null bmp here, throws
     * NullPointerException before any native call.
     */
    public void drawCacheBitmap(CacheBitmap bmp, Rect src, Rect dest) {
        drawRegion(bmp.getNativeClass(),
                src.left, src.top, src.right, src.bottom,
                dest.left, dest.top, dest.right, dest.bottom);
    }

    /**
     * Forwards through drawBitmapRegion to cfb.
     */
    public void drawBitmap(Bitmap bmp, Rect src, Rect dest) {
        drawBitmapRegion(bmp, src.left, src.top, src.right, src.bottom,
                dest.left, dest.top, dest.right, dest.bottom);
    }

    /**
     * Forwards through drawBitmapRegionScaled to dfb.
     */
    public void drawBitmapScaled(Bitmap bmp, Rect src, Rect dest) {
        drawBitmapRegionScaled(bmp, src.left, src.top, src.right, src.bottom,
                dest.left, dest.top, dest.right, dest.bottom);
    }

    /**
     * Forwards through drawNativeRegionB to dfc.
     */
    public void drawCacheBitmapScaled(CacheBitmap bmp, Rect src, Rect dest) {
        drawNativeRegionB(bmp.getNativeClass(),
                src.left, src.top, src.right, src.bottom,
                dest.left, dest.top, dest.right, dest.bottom);
    }

    /**
     * Forwards through drawBitmapRegionTiled to ctb.
     */
    public void drawBitmapTiled(Bitmap bmp, Rect src, Rect dest) {
        drawBitmapRegionTiled(bmp, src.left, src.top, src.right, src.bottom,
                dest.left, dest.top, dest.right, dest.bottom);
    }

    public native void ni(int x, int y);

    public void setNativeOrigin(int x, int y) {
        ni(x, y);
    }

    public void setNativeFlag(boolean flag) {
        c(flag);
    }

    public native void t(int x, int y);

    public void applyScale(float s) {
        s(s);
    }

    public void setOriginNativeInternal(int x, int y) {
        t(x, y);
    }

    public void releaseNative() {
        r();
    }

    public void resetNative() {
        s();
    }

    public void restoreNative() {
        rst();
    }

    public native void cfc(int nc, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2);
    public native void cfb(Bitmap bmp, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2);

    public void drawRegion(int nc, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
        cfc(nc, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2);
    }

    public void drawBitmapRegion(Bitmap bmp, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
        cfb(bmp, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2);
    }

    public native void dfb(Bitmap bmp, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2);
    public native void ctb(Bitmap bmp, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2);
    public native void dfc(int nc, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2);

    public void drawBitmapRegionScaled(Bitmap bmp, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
        dfb(bmp, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2);
    }

    public void drawBitmapRegionTiled(Bitmap bmp, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
        ctb(bmp, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2);
    }

    public void drawNativeRegionB(int nc, int sx1, int sy1, int sx2, int sy2, int dx1, int dy1, int dx2, int dy2) {
        dfc(nc, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2);
    }
}
