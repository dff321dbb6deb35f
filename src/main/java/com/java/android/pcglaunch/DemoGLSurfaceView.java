/*
 * GL view that owns a DemoRenderer and forwards key and touch input to native code. Key callbacks
 * pass the Android key code straight to native KeyDown and KeyUp, whose result becomes the handled
 * flag. Touch events are split into down, move and up calls with integer coordinates and a pointer
 * id.
 */
package com.java.android.pcglaunch;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {
    DemoRenderer mRenderer;

    public DemoGLSurfaceView(Context context) {
        super(context);        
        mRenderer = new DemoRenderer();
        setRenderer(mRenderer);
        // Focus in touch mode lets the view keep receiving key events while the user is touching
        // the screen.
        setFocusableInTouchMode(true);
        setFocusable(true);
        
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return KeyDown(keyCode);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return KeyUp(keyCode);
	}
		
		
    @Override public boolean onTouchEvent(MotionEvent event) {
    	// multitouch: the pointer index is packed into the action value
    	int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
    	// For a secondary pointer going down or up, such as a second finger, the index of that
    	// pointer sits in the high bits of the action.
    	int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerId = event. getPointerId(index);

    	switch (actionCode) {
        case MotionEvent.ACTION_DOWN:    
        case MotionEvent.ACTION_POINTER_1_DOWN:
        	TouchEventDown((int)event.getX(index),(int)event.getY(index),pointerId);
        	break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_1_UP:
			TouchEventUp((int)event.getX(index),(int)event.getY(index),pointerId);
			break;
		// A move event carries every active pointer, and each is reported.
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++)
				TouchEventMove((int)event.getX(i),(int)event.getY(i),event.getPointerId(i));
			break;
		}
     	try {
            // Every touch event pauses the UI thread for 10 ms before it returns.
            Thread.sleep(10);
        } catch( InterruptedException e ) { }		
        
        return true;
    }


    static private native boolean TouchEventDown(int x,int y,int i);
    static private native boolean TouchEventMove(int x,int y,int i);
    static private native boolean TouchEventUp(int x,int y,int i);

    static private native boolean KeyDown(int i);

    static private native boolean KeyUp(int i);

}
