/*
 * Shows a floating mouse pad inflated from mouse_pad_view, with a close button, a title bar, a pad
 * area and a wheel. Each of these has a listener that receives this view. The panel moves through
 * the sequence startDrag, moveDrag, endDrag, which shifts its FrameLayout margins.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.puffin.R;
import unnamed.PadCloseClickListener;
import unnamed.PadTouchListener;
import unnamed.TitleBarTouchListener;
import unnamed.WheelTouchListener;

public class MousePadView extends FrameLayout
{
    private PuffinView puffinView;
    private boolean active;
    
    private ImageView closeButton;
    private DragView titleBar;
    private DragView pad;
    private DragView wheel;
    
    private float dragStartX;
    private float dragStartY;
    private boolean dragging;
    
    public static PuffinView getPuffinView(MousePadView v) {
		return v.puffinView;
	}

	/**
	 * Returns the value it was given.
	 */
	public static boolean setActive(MousePadView v, boolean active) {
		v.active = active;
		return active;
	}

	public static boolean isActive(MousePadView v) {
		return v.active;
	}

	public static DragView getWheel(MousePadView v) {
		return v.wheel;
	}

	public MousePadView( Context context, PuffinView puffinView ) {
        super(context);
        this.puffinView = puffinView;

        LayoutInflater inflater = LayoutInflater.from( context );
        inflater.inflate( R.layout.mouse_pad_view, this );
        
        closeButton = (ImageView) findViewById( R.id.mouse_pad_close );
        titleBar = (DragView) findViewById( R.id.mouse_pad_title_bar );
        pad = (DragView) findViewById( R.id.pad );
        wheel = (DragView) findViewById( R.id.wheel );
        
        closeButton.setOnClickListener( new PadCloseClickListener( this ) );
        titleBar.setOnTouchListener( new TitleBarTouchListener( this ) );
        pad.setOnTouchListener( new PadTouchListener( this ) );
        wheel.setOnTouchListener( new WheelTouchListener( this ) );
    }
    
    public void startDrag( float x, float y ){
        dragStartX = x;
        dragStartY = y;
        dragging = true;
    }
    
    /**
     * Adds the offset from the drag start to the current margins on every call, without moving the
     * start point. For example, start (10, 10) and move (15, 12) shift the panel by 5 and 2; the
     * float sum is truncated when stored into the int margin. The parent must supply
     * FrameLayout.LayoutParams, or the cast fails.
     */
    public void moveDrag( float x, float y ){
        if( dragging ){
            LayoutParams frameRect = (LayoutParams) getLayoutParams();
            frameRect.leftMargin += x - dragStartX;
            frameRect.topMargin += y - dragStartY;
            setLayoutParams( frameRect );
        }
    }
    
    /**
     * After this, moveDrag does nothing until the next startDrag.
     */
    public void endDrag(){
        dragging = false;
    }
    
}
