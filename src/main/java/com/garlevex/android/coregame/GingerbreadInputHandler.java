/*
 * Extends FroyoInputHandler, adding only the mRotVecValues float array, which starts as null.
 */
package com.garlevex.android.coregame;

import android.content.Context;

class GingerbreadInputHandler extends FroyoInputHandler
{
	float[] mRotVecValues = null;
	
	GingerbreadInputHandler(Context context)
	{
		super(context);
	}
	
}
