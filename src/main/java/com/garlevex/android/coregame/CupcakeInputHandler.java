/*
 * Turns single-pointer touch events into TouchEventDown, TouchEventUp and TouchEventMove calls on
 * InputHandler. The coordinates are scaled by input_position_scale, and 0 is passed as the last
 * argument in every case.
 */
package com.garlevex.android.coregame;

import android.content.Context;
import android.view.MotionEvent;

class CupcakeInputHandler extends InputHandler
{
	CupcakeInputHandler(Context context)
	{
		super(context);
	}
    public boolean onTouchEvent(MotionEvent event, float input_position_scale)
    {
		int action_code = event.getAction();
		// On devices that are landscape by default, x and y are swapped. For example, a touch at
		// (100, 40) with scale 2 reaches TouchEventDown as (80, 200).
		if (GameBase.TheGame.mDeviceInfo.mIsLandscapeByDefault)
		{
			switch (action_code)
			{
			case MotionEvent.ACTION_DOWN:
				TouchEventDown((int) (event.getY() * input_position_scale), (int) (event.getX() * input_position_scale), 0);
				break;
			case MotionEvent.ACTION_UP:
				TouchEventUp((int) (event.getY() * input_position_scale), (int) (event.getX() * input_position_scale), 0);
				break;
			case MotionEvent.ACTION_MOVE:
				TouchEventMove((int) (event.getY() * input_position_scale), (int) (event.getX() * input_position_scale), 0);
				break;
			}
		} else
		{
			switch (action_code)
			{
			case MotionEvent.ACTION_DOWN:
				TouchEventDown((int) (event.getX() * input_position_scale), (int) (event.getY() * input_position_scale), 0);
				break;
			case MotionEvent.ACTION_UP:
				TouchEventUp((int) (event.getX() * input_position_scale), (int) (event.getY() * input_position_scale), 0);
				break;
			case MotionEvent.ACTION_MOVE:
				TouchEventMove((int) (event.getX() * input_position_scale), (int) (event.getY() * input_position_scale), 0);
				break;
			}
		}
        // The event is reported as handled for every action, including ones the switches skip,
        // such as ACTION_CANCEL.
        return true;
    }
}
