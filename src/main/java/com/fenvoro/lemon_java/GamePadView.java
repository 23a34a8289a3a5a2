/*
 * Shows an on-screen game pad, either a direction pad or a panel of four buttons, and turns
 * touches into key press and release calls on PuffinView. Each touch event rebuilds the pressed
 * set from all pointers still down. It then compares that set with the previous one and sends only
 * the changes: nativeSetTitle with the key label on press, nativeSetIconUrl on release. Labels and
 * button bounds are static and shared by all instances. While the menu is open in buttons mode, a
 * tap picks a button to remap instead of pressing it.
 */
package com.fenvoro.lemon_java;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoro.puffin.R;
import unnamed.CloseClickListener;
import unnamed.DialogBuilder;
import unnamed.KeySelectListener;
import unnamed.PadType;
import unnamed.SettingClickListener;
import unnamed.SetupClickListener;

public class GamePadView extends FrameLayout
{
    /**
     * Index i is the same button in prefKeys, buttonLabels, buttons, prevButtons and
     * selectedButton: 0 X, 1 Y, 2 A, 3 B.
     */
    private static String[] prefKeys = { "button_x", "button_y", "button_a", "button_b" };
    /**
     * Index order matches direction[] as set by checkDirection: 0 up, 1 down, 2 left, 3 right.
     */
    private static String[] directionLabels = { "Up", "Down", "Left", "Right" };
    /**
     * These defaults are overwritten from preferences by each buttons-mode constructor. Being
     * static, a change is seen by every instance.
     */
    private static String[] buttonLabels = { "Esc", "X", "Enter", "Space" };
	/**
	 * Shared by all instances and recomputed by each constructor, so the last constructed pad
	 * decides the centre.
	 */
	private static Point center;
	
	private PuffinView puffinView;
	private PadType padType;
	
	/**
	 * The prev arrays hold the state last sent to PuffinView; only differences from them cause
	 * calls.
	 */
	private boolean[] prevDirection = new boolean[4];
    private boolean[] direction = new boolean[4];
    private boolean[] prevButtons = new boolean[4];
    private boolean[] buttons = new boolean[4];
    private boolean menuOpen;
    private TextView labelX;
    private TextView labelY;
    private TextView labelA;
    private TextView labelB;
    private TextView closeButton;
    private TextView setupButton;
    private ImageView settingButton;
    /**
     * Index of the button last tapped while the menu was open. A tap outside all bounds leaves the
     * old value.
     */
    private int selectedButton;
    
    /**
     * Assigned outside this class in this view's touch coordinates. They must be non-null before
     * the first buttons-mode touch.
     */
    public static Rect buttonXBounds;
    public static Rect buttonYBounds;
    public static Rect buttonABounds;
    public static Rect buttonBBounds;
	
	public static void toggleMenuOf(GamePadView v) {
		v.toggleMenu();
	}

	public static PuffinView getPuffinView(GamePadView v) {
		return v.puffinView;
	}

	public static String[] getButtonLabels() {
		return buttonLabels;
	}

	public static int getSelectedButton(GamePadView v) {
		return v.selectedButton;
	}

	public static String[] getPrefKeys() {
		return prefKeys;
	}

	public static void updateLabelsOf(GamePadView v) {
		v.updateLabels();
	}

	public GamePadView( Context context, PuffinView puffinView, PadType type ) {
        super(context);
        this.puffinView = puffinView;

        LayoutInflater inflater = LayoutInflater.from( context );
        padType = type;
        if( padType==PadType.TYPE_DIRECTION ){
            inflater.inflate( R.layout.game_pad_view_direction, this );
        }else{
            inflater.inflate( R.layout.game_pad_view_buttons, this );
            labelX = (TextView) findViewById( R.id.gamepad_button_x );
            labelY = (TextView) findViewById( R.id.gamepad_button_y );
            
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            
            // Each stored label replaces the current static value, which also serves as the
            // default when the key is absent.
            buttonLabels[0] = sharedPreferences.getString(prefKeys[0], buttonLabels[0]);
            buttonLabels[1] = sharedPreferences.getString(prefKeys[1], buttonLabels[1]);
            buttonLabels[2] = sharedPreferences.getString(prefKeys[2], buttonLabels[2]);
            buttonLabels[3] = sharedPreferences.getString(prefKeys[3], buttonLabels[3]);
            
            // Layout sizes above 2 have A and B labels and a setting icon; smaller ones have only
            // X and Y plus setup and close buttons. updateLabels repeats this test because labelA
            // and labelB exist only in the first case.
            int layoutSize = LemonUtilities.getDeviceLayoutSize();
            if( layoutSize>2 ){
                labelA = (TextView) findViewById( R.id.gamepad_button_a );
                labelB = (TextView) findViewById( R.id.gamepad_button_b );
                settingButton = (ImageView) findViewById( R.id.gamepad_button_setting );
                settingButton.setOnClickListener( new SettingClickListener( this ) );
            }else{
                setupButton = (TextView) findViewById( R.id.gamepad_button_setup );
                closeButton = (TextView) findViewById( R.id.gamepad_button_close );
                setupButton.setOnClickListener( new SetupClickListener( this ) );
                closeButton.setOnClickListener( new CloseClickListener( this ) );
            }
            
            // updateLabels needs labelX and labelY, which are found only in buttons mode.
            updateLabels();
        }
        
        // Example: a game pad of 200 by 160 gives a centre of (100, 80).
        center = new Point( PuffinView.gamePadWidth/2 , PuffinView.gamePadHeight/2);
        
    }

    
    /**
     * While the menu is open, buttons-mode touches select a button to remap instead of sending key
     * events.
     */
    private void toggleMenu(){
        if( !menuOpen ){
            menuOpen = true;
            puffinView.showGamePadOverlay();
        }else{
            menuOpen = false;
            puffinView.hideGamePadOverlay();
        }
    }

    public void hideMenu(){
        menuOpen = false;
        puffinView.hideGamePadOverlay();
    }

    private void updateLabels(){
        labelX.setText( buttonLabels[ 0 ] );
        labelY.setText( buttonLabels[ 1 ] );
        int layoutSize = LemonUtilities.getDeviceLayoutSize();
        if(layoutSize >2){
            labelA.setText( buttonLabels[ 2 ] );
            labelB.setText( buttonLabels[ 3 ] );
        }
    }
    
    /**
     * The y axis is flipped so up is positive, and atan2 gives -180 to 180 degrees. Each direction
     * covers 60 degrees either side of its axis, so neighbouring sectors overlap by 30 degrees and
     * a diagonal sets two flags. Example: 50 right and 50 up gives 45 degrees, which sets right
     * (|45| < 60) and up (|45-90| = 45). Right is tested before negative angles are moved into
     * 180..360, because its sector spans -60 to 60. Flags are only set here; the caller clears
     * them.
     */
    private void checkDirection( float x, float y ){
      // touch control
        x = x - center.x;
        y = -(y - center.y);
 
        double rad = Math.atan2( y, x );
        double deg = 180 * rad / Math.PI;
 
        if (Math.abs(deg) < 60) {
            direction[3] = true;
        }
 
        if (deg < 0) {
            deg += 360;
        }
 
        if (Math.abs(deg - 90) < 60) {
            direction[0] = true;
        }
 
        if (Math.abs(deg - 180) < 60) {
            direction[2] = true;
        }
 
        if (Math.abs(deg - 270) < 60) {
            direction[1] = true;
        }
    }
    
    /**
     * The first matching bounds in the order X, Y, A, B wins, so overlapping bounds press only one
     * button per pointer.
     */
    private void checkButton( int x, int y ){
        if( buttonXBounds.contains( x, y ) ){
            buttons[0] = true;
        } else if( buttonYBounds.contains( x, y ) ){
            buttons[1] = true;
        } else if( buttonABounds.contains( x, y ) ){
            buttons[2] = true;
        } else if( buttonBBounds.contains( x, y ) ){
            buttons[3] = true;
        }
        
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent motionEvent )
    {
        // pointerIndex names the pointer that caused a POINTER_UP or POINTER_DOWN action; the
        // masked action drops that index.
        int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int action = (motionEvent.getAction() & MotionEvent.ACTION_MASK);

        if( padType==PadType.TYPE_DIRECTION ){
            for( int i=0; i<4; ++i ){
                direction[i] = false;
            }
            for( int pointer=0; pointer<motionEvent.getPointerCount(); ++pointer ){
                float x = motionEvent.getX( pointer );
                float y = motionEvent.getY( pointer );
                // Touches farther than half the view width from the centre, or closer than a tenth
                // of it, are ignored. With a width of 200, only distances from 20 to 100 count.
                double touchCenter = Math.sqrt( Math.pow( ( x - center.x ), 2 ) + (Math.pow( ( y - center.y ), 2 ) ) );
                
                if( (touchCenter>getWidth()/2) || (touchCenter<getWidth()/10) ){
                	continue;
                }
                // The pointer being lifted no longer counts. On ACTION_UP no pointer sets
                // anything, so every held direction is released.
                if( (pointerIndex==pointer) && (action==MotionEvent.ACTION_POINTER_UP) ){
                    continue;
                }
                
                if(( action!=MotionEvent.ACTION_UP ) ){
                    checkDirection(x, y);
                }
            }

            for( int i=0; i<4; ++i ){
                if( direction[i]!=prevDirection[i] ){
                    prevDirection[i] = direction[i];
                    
                    if( direction[i] ){
                        Log.e( "lemon_java", "send direction "+ directionLabels[i] +" down");
                        puffinView.nativeSetTitle( directionLabels[i] );
                    }else{
                        Log.e( "lemon_java", "send direction "+ directionLabels[i] +" up");
                        puffinView.nativeSetIconUrl( directionLabels[i] );
                    }
                }
            }

            
        }else if( padType==PadType.TYPE_BUTTONS ){
            
            // In menu mode only ACTION_UP of the first pointer matters. The key dialog opens on
            // every such up, even when no bounds were hit.
            if( menuOpen ){
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if( action==MotionEvent.ACTION_UP ){
                    if( buttonXBounds.contains( x, y ) ){
                        selectedButton = 0;
                    } else if( buttonYBounds.contains( x, y ) ){
                        selectedButton = 1;
                    } else if( buttonABounds.contains( x, y ) ){
                        selectedButton = 2;
                    } else if( buttonBBounds.contains( x, y ) ){
                        selectedButton = 3;
                    }
                    
                    new DialogBuilder(getContext()).setItems(R.array.gamepad_keys, new KeySelectListener(this)).show();
                }
                
            }else{
                for( int i=0; i<4; ++i ){
                    buttons[i] = false;
                }
                for( int pointer=0; pointer<motionEvent.getPointerCount(); ++pointer ){
                    int x = (int) motionEvent.getX( pointer );
                    int y = (int) motionEvent.getY( pointer );
                    
                    // The lifting pointer is skipped, and ACTION_UP sets nothing, so buttons still
                    // held by other fingers stay pressed while all others release.
                    if( (pointerIndex==pointer) && (action==MotionEvent.ACTION_POINTER_UP) ){
                        continue;
                    }
                    
                    if( action!=MotionEvent.ACTION_UP  ){
                        checkButton( x, y );
                    }
                }
                
                for( int i=0; i<4; ++i ){
                    if( buttons[i]!=prevButtons[i] ){
                        prevButtons[i] = buttons[i];
                        
                        if( buttons[i] ){
                            Log.e( "lemon_java", "send button "+ buttonLabels[i] +" down");
                            puffinView.nativeSetTitle( buttonLabels[i] );
                        }else{
                            Log.e( "lemon_java", "send button "+ buttonLabels[i] +" up");
                            puffinView.nativeSetIconUrl( buttonLabels[i] );
                        }
                    }
                }
            }
        }
        
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }
    
}
