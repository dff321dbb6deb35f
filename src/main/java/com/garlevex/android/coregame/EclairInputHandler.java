package com.garlevex.android.coregame;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Multi-touch input (level 5): each pointer reaches the native side with its own id.
 */
class EclairInputHandler extends InputHandler
{
	EclairInputHandler(Context context)
	{
		super(context);
		SetTrueMultiTouchMode(true);
	}

	// Scaled coordinates of one pointer, X and Y swapped on landscape-by-default devices as in
	// CupcakeInputHandler.
	static int ScaledX(MotionEvent event, int index, float scale)
	{
		return (int) ((GameBase.TheGame.mDeviceInfo.mIsLandscapeByDefault ? event.getY(index) : event.getX(index)) * scale);
	}

	static int ScaledY(MotionEvent event, int index, float scale)
	{
		return (int) ((GameBase.TheGame.mDeviceInfo.mIsLandscapeByDefault ? event.getX(index) : event.getY(index)) * scale);
	}

	public boolean onTouchEvent(MotionEvent event, float input_position_scale)
	{
		int action = event.getAction();
		// the acting pointer's index is packed into the action value
		int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			TouchEventDown(ScaledX(event, index, input_position_scale), ScaledY(event, index, input_position_scale), event.getPointerId(index));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			TouchEventUp(ScaledX(event, index, input_position_scale), ScaledY(event, index, input_position_scale), event.getPointerId(index));
			break;
		case MotionEvent.ACTION_MOVE:
			// a move carries every pointer
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				TouchEventMove(ScaledX(event, i, input_position_scale), ScaledY(event, i, input_position_scale), event.getPointerId(i));
			}
			break;
		}
		return true;
	}
}
