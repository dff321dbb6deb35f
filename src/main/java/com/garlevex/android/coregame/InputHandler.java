/*
 * Routes Android input to native game code. A static factory picks a subclass by the running
 * platform level, and the instance then forwards key and trackball events (and, in subclasses,
 * touch events) through static native calls. With motion controls on, it listens to the first
 * accelerometer and the first magnetometer and low-pass filters acceleration into a gravity
 * estimate. Once a magnetic reading has arrived, it builds a rotation matrix from gravity and the
 * field, remaps it for the screen rotation and sends orientation and acceleration to native code.
 * ShowKeyboard and HideKeyboard toggle a flag that makes key releases also deliver their
 * character.
 */
package com.garlevex.android.coregame;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

abstract public class InputHandler implements SensorEventListener {
	
	/**
	 * Picks the subclass by the platform API level. For example, a level string of 7 fails 7 < 5,
	 * stops at 7 < 8 and gives EclairInputHandler. Motion controls are set up on the chosen
	 * instance before it is returned.
	 */
	static public InputHandler newInstance(Context context, boolean enable_motion_controls) {
		
		InputHandler handler;
		
		final int sdk = Integer.parseInt(Build.VERSION.SDK);
		
    	if(sdk < 5)
    	{
    		handler = new CupcakeInputHandler(context);
    	}
    	else if(sdk < 8)
    	{
    		handler = new EclairInputHandler(context);
    	}
    	else if(sdk < 9)
    	{
    		handler = new FroyoInputHandler(context);
    	}
    	else if(sdk < 11)
    	{
    		handler = new GingerbreadInputHandler(context);
    	}
    	else
    	{
    		handler = new HoneycombInputHandler(context);
    	}
		
		handler.EnableMotionControls(enable_motion_controls);
		
		return handler;

	}
	
	// ---- Game View ----
	protected Context mContext;
	protected View mGameView;
    public void SetGameView(View theView) { mGameView = theView; }
    
    // ---- Sensor values ----

	float[] mMagnetValues = new float[6];
	/**
	 * Both this array and mMagnetValues are replaced by a clone of each event's values, so a
	 * stored reading is not overwritten when the framework reuses its event; they start allocated
	 * and so are never null.
	 */
	float[] mAccelValues = new float[6];
	
	// Add a gravity vector
	
	float[] mLinearAccelValues = new float[3];
	/**
	 * Starts at zero and is built up by the filter, so it takes several accelerometer readings to
	 * approach real gravity.
	 */
	float[] mGravity = new float[3];
	
	float[] mRotateVectorValues = new float[6];
	
	/**
	 * Set on the first magnetic reading; no orientation is computed before then.
	 */
	boolean mSensorReady = false;
	
	float[] R = new float[16];
	float[] R2 = new float[16];
	float[] I = new float[16];
	
	
	/**
	 * Azimuth, pitch and roll in radians, filled by getOrientation from R2.
	 */
	float actual_orientation[] = new float[3];
    
    // ---- Native bindings ----
    public static native boolean TouchEventDown(int screen_x, int screen_y, int touch_id);
    public static native boolean TouchEventUp(int screen_x, int screen_y, int touch_id);
    public static native boolean TouchEventMove(int screen_x, int screen_y, int touch_id);
    public static native boolean KeyDown(int key_code);
    public static native boolean KeyUp(int key_code);
    public static native void TextEditDone(String edited_text);
    public static native boolean JoystickEventMove(int joy_index, float dx, float dy);
    public static native void SetControllerConnected(int joy_index);
    public static native void SetControllerDisconnected(int joy_index);
    protected static native void SetTrueMultiTouchMode(boolean enable);
    protected static native boolean SetDeviceOrientation(float yaw, float pitch, float roll);
    protected static native boolean SetDeviceOrientation4(float x, float y, float z, float w);
    protected static native boolean SetDeviceOrientation9(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22);
    protected static native boolean SetDeviceAcceleration(float x, float y, float z);
    protected static native void AsciiKeyPress(int ascii_char);
    
    
	/**
	 * Indices passed as joy_index to JoystickEventMove; trackball motion goes out as index 4.
	 */
	public static final int EAndroidJoystick_Joy0 = 0;
	public static final int EAndroidJoystick_Joy1 = 1;
	public static final int EAndroidJoystick_Joy2 = 2;
	public static final int EAndroidJoystick_Joy3 = 3;
	public static final int EAndroidJoystick_Trackball = 4;
     
    InputHandler(Context context)
    {
    	mContext = context;
    }
    
    void EnableMotionControls(boolean enable_motion_controls)
    {
    	// Registers only when both an accelerometer and a magnetometer exist, taking the first of
    	// each, since the rotation matrix needs both; otherwise no sensor events arrive and no
    	// orientation is sent.
    	if(enable_motion_controls)
        {
        	SensorManager sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        	if(sm != null)
        	{
        		List<Sensor> sl_accel = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
        		List<Sensor> sl_mag = sm.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        		if(sl_accel.size() > 0 && sl_mag.size() > 0)
        		{
        			sm.registerListener(this, sl_accel.get(0), SensorManager.SENSOR_DELAY_GAME);
        			sm.registerListener(this, sl_mag.get(0), SensorManager.SENSOR_DELAY_GAME);
        		}
        	}
        }
    	
    }
    
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void onSensorChanged(SensorEvent event) {
		
		boolean update = false;
		
		// Weight of the previous gravity estimate in the low-pass filter.
		final float alpha = 0.8f;
		
		switch(event.sensor.getType())
		{
			case Sensor.TYPE_ACCELEROMETER:
				// Each filter step keeps 80% of the old gravity and adds 20% of the new reading:
				// from 0 with a reading of 9.8, gravity becomes 1.96 and the linear part is 9.8 −
				// 1.96 = 7.84.
				mAccelValues = event.values.clone();
			
				// Isolate the force of gravity with the low-pass filter.
				mGravity[0] = alpha * mGravity[0] + (1 - alpha) * mAccelValues[0];
		        mGravity[1] = alpha * mGravity[1] + (1 - alpha) * mAccelValues[1];
		        mGravity[2] = alpha * mGravity[2] + (1 - alpha) * mAccelValues[2];
		        
		        // Remove the gravity contribution with the high-pass filter.
		        mLinearAccelValues[0] = mAccelValues[0] - mGravity[0];
		        mLinearAccelValues[1] = mAccelValues[1] - mGravity[1];
			    mLinearAccelValues[2] = mAccelValues[2] - mGravity[2];
			    update = true;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagnetValues = event.values.clone();
				mSensorReady = true;
				update = true;
				break;
		}
		
		// Both value arrays start allocated, so mSensorReady is the deciding condition:
		// accelerometer events alone compute nothing until a magnetic reading is in.
		if(update &&
			mMagnetValues != null &&
			mAccelValues != null &&
			mSensorReady)
		{
			 // Uses the filtered gravity, not the raw reading, so short jolts move the orientation
			 // less.
			 SensorManager.getRotationMatrix(R, I, mGravity, mMagnetValues);
		 
				 // Needs GameBase.TheGame and its activity to be set, as this runs on every
				 // qualifying sensor event.
				 Display disp = GameBase.TheGame.mGameActivity.getWindowManager().getDefaultDisplay();
				 
				 // In landscape the axes are remapped differently so that yaw, pitch and roll stay
				 // relative to the screen the player sees; reverse landscape turns X and Y round.
				 if((disp.getRotation() == Surface.ROTATION_90) || (disp.getRotation() == Surface.ROTATION_270))
				 {
					 if(disp.getRotation() == Surface.ROTATION_270)
						 SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_Y, R2);
					 else
						 SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_Y, R2);
					 SensorManager.getOrientation(R2, actual_orientation);
					 // Native code receives roll, negated pitch, then azimuth as its yaw, pitch
					 // and roll, and the raw, unfiltered acceleration goes with it.
					 SetDeviceAcceleration(mAccelValues[0], mAccelValues[1], mAccelValues[2]);
					 SetDeviceOrientation(actual_orientation[2], -actual_orientation[1], actual_orientation[0]);
				 }
				 else
				 {
					 SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_Z, R2);
					 SensorManager.getOrientation(R2, actual_orientation);
					 SetDeviceAcceleration(mAccelValues[0], mAccelValues[1], mAccelValues[2]);
					 SetDeviceOrientation(actual_orientation[2], -actual_orientation[1], actual_orientation[0]);
				 }

		}
	}
	
	
    public abstract boolean onTouchEvent(MotionEvent evt, float input_position_scale);
    
    public boolean onTrackballEvent (MotionEvent evt)
    {
		// Only moves are forwarded; for trackball events getX and getY hold relative motion, not a
		// screen position.
		if(evt.getAction() == MotionEvent.ACTION_MOVE)
		{
			return JoystickEventMove(EAndroidJoystick_Trackball, evt.getX(), evt.getY());
		}
		
		return false;
    }
    
    
    public boolean onKeyDown (int keyCode, KeyEvent evt)
    {
    	switch (keyCode)
		{
			// Returning false leaves these keys unhandled here, so the system's default handling
			// applies instead of native code.
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return false;
		}
    	
    	return KeyDown(keyCode);
    }
    
    public boolean onKeyUp (int keyCode, KeyEvent evt)
    {
    	switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				return false;
		}
    	
    	// While the soft keyboard is active, each release also sends its character. getUnicodeChar
    	// gives 0 for keys with no character, such as arrows, so those are skipped; KeyUp is sent
    	// either way.
    	if(KeyboardActive)
    	{
    		int ascii = evt.getUnicodeChar();
    		
    		if(ascii != 0)
        	{
    			AsciiKeyPress(ascii);
        	}
    	}
    	
    	return KeyUp(keyCode);
    }
    
    /**
     * Set by ShowKeyboard and cleared by HideKeyboard; read only in onKeyUp.
     */
    private boolean KeyboardActive = false;
    
    public void ShowKeyboard()
	{
		this.KeyboardActive = true;
		InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The receiver gets the outcome of this show request. On RESULT_HIDDEN, the editor's
		// current text is sent as the finished edit, and nothing is sent if there is no editor.
		mgr.showSoftInput(GameBase.TheGame.mGLView, 0, new ResultReceiver(null)
			{
				public void onReceiveResult (int resultCode, Bundle resultData)
				{
					if(resultCode == InputMethodManager.RESULT_HIDDEN)
					{
						if(GameBase.TheGame.mTextEditor != null)
	                	{
	                		TextEditDone(GameBase.TheGame.mTextEditor.getText().toString());
	                	}
					}
				}
			});
	}
    
    public void HideKeyboard()
	{
		this.KeyboardActive = false;
		InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(GameBase.TheGame.mGLView.getWindowToken(), 0);
	}

}
