package com.garlevex.android.coregame;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

class HoneycombInputHandler extends GingerbreadInputHandler implements View.OnGenericMotionListener
{
	HoneycombInputHandler(Context context)
	{
		super(context);
	}
	
	@Override
	public void SetGameView( View game_view )
	{
		super.SetGameView( game_view );
		
		// Low-profile mode dims the system bars while the game view is shown.
		game_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// Initialize game controller support
		
		game_view.setOnGenericMotionListener(this);
	}
	
    @Override
    public boolean onGenericMotion( View v, MotionEvent event ) 
    {    	
		// Only events for the view given to SetGameView are handled; false is always returned so
		// the event keeps propagating.
		if ( v == mGameView )
    	{
			if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 
					&& event.getAction() == MotionEvent.ACTION_MOVE)
			{
				InputDevice joystick_device = event.getDevice();
	            
				int axis_ind_x = MotionEvent.AXIS_X;
				int axis_ind_y = MotionEvent.AXIS_Y;
				
				float axis_x = event.getAxisValue(axis_ind_x);
				float axis_y = event.getAxisValue(axis_ind_y);
				
				// The ranges are read but not used; raw axis values go to JoystickEventMove
				// unnormalised. A device just unplugged is no longer there to read them from.
				if (joystick_device != null)
				{
					InputDevice.MotionRange range_x = joystick_device.getMotionRange(axis_ind_x, event.getSource());
					InputDevice.MotionRange range_y = joystick_device.getMotionRange(axis_ind_y, event.getSource());
				}
				
				// Every joystick move is reported as joystick 0.
				JoystickEventMove(EAndroidJoystick_Joy0, axis_x, axis_y);
			}
    	}
		return false;
    }
}
