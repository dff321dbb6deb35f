/*
 * Takes every touch and key path unchanged from EclairInputHandler.
 */
package com.garlevex.android.coregame;

import android.content.Context;

class FroyoInputHandler extends EclairInputHandler
{
	FroyoInputHandler(Context context)
	{
		super(context);
	}
}
