/*
 * Shows a full-screen OpenGL ES 2.0 surface whose drawing and touch input are handled by native
 * code bound to the same native object as the given PepperObjectView. GL thread callbacks go to
 * scr on creation, sch on resize and df on each frame. The touch methods go to std, stm and stu.
 * On construction it registers as a BrowserClient connection listener and asks the
 * PepperObjectView to leave full screen on any connection state other than 2. destroyView undoes
 * this and must be called before the view is discarded; the progress callbacks do nothing.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.FullscreenKeyListener;
import unnamed.FullscreenTouchListener;
import unnamed.ProgressListener;

public class FullscreenPepperView extends GLSurfaceView implements ProgressListener, GLSurfaceView.Renderer
{
    private PepperObjectView pepperView;
    private int mNativeClass;
    private int width;
    private int height;
    private Rect bounds;

    public static PepperObjectView getPepperView(FullscreenPepperView view) {
        return view.pepperView;
    }
    
    public FullscreenPepperView( Context context, PepperObjectView pepperView, int width, int height ) {
        super(context);
        
        this.width = width;
        this.height = height;
        
        bounds = new Rect( 0, 0, this.width, this.height );
        
        this.pepperView = pepperView;
        // ni runs before setRenderer starts the GL thread, so the native side is bound before the
        // first surface or draw callback.
        setNativeClass( this.pepperView.getNativeClass() );
        
        // The listener stays registered until destroyView removes it.
        BrowserClient.getInstance().addConnectionListener( this );
        
        // use opengl es 2.0
        setEGLContextClientVersion(2);

        // RGB565, no depth or stencil buffer
        setEGLConfigChooser( 5, 6, 5, 0, 0, 0 );

        // set our renderer to be the main renderer
        setRenderer(this);

        // GLSurfaceView receives touch events first via this listener.
        setOnTouchListener( new FullscreenTouchListener( this ) );
        
        setOnKeyListener( new FullscreenKeyListener( this ) );
    }
    
    /**
     * Order matters: unregistering stops further releaseFullscreen calls, and onPause halts the GL
     * thread so df does not run after lf has released the native side.
     */
    public void destroyView(){
        BrowserClient.getInstance().removeConnectionListener( this );
        onPause();
        releaseNative();
    }

    @Override
    public void onConnectionStateChanged(int state)
    {
        Log.e( "lemon_java", "onConnectionStateChanged state=" + state );
        if( state!=2 ){
            pepperView.releaseFullscreen();
        }
    }
    @Override
    public void onProgressFinished()
    {
        
    }
    @Override
    public void onProgressPaused()
    {
        
    }
    @Override
    public void onProgressStarted()
    {

    }
    @Override
    public void onProgressReset()
    {

    }


    @Override
    public void onProgressChanged(float position)
    {
       
    }


    @Override
    public void onContentLengthChanged(int contentLength)
    {

    }



    @Override
	public void onDrawFrame(GL10 gl)
	{
    	drawFrame();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The surface size in pixels is passed along with the static PuffinView.density.
		changeSurface(width, height, PuffinView.density);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		surfaceCreated();
	}

    // the main JNI methods
    public void setNativeClass(int nativeClass){
        ni(nativeClass);
    };
	public native void ni(int nativeClass);
	 
	public void drawFrame(){
	    df();
	};
	public native void df();
	
	public void changeSurface(int width, int height, float density){
	    sch(width, height, density);
	};
	public native void sch(int width, int height, float density);
	
	public void surfaceCreated(){
	    scr();
	};
	public native void scr();
	
	
	public void releaseNative(){
		lf();
	};
	public native void lf();
	
	

    public void onTouchDown( int x, int y ){
        std( x, y );
    }
    public native void std( int x, int y );
    
    public void onTouchMove( int x, int y ){
        stm( x, y );
    }
    public native void stm( int x, int y );
    
    public void onTouchUp( int x, int y ){
        stu( x, y );
    }
    public native void stu( int x, int y );
    
    
    public void sendEvents(){
        sek();
    }
    public native void sek();
}
