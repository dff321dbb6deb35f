/*
 * Subclasses FroyoGameView without changing its behaviour: the constructor forwards every
 * argument, and Init calls the parent's Init with the same depth and stencil.
 */
package com.garlevex.android.coregame;

import android.content.Context;

class HoneycombGameView extends FroyoGameView
{

	public HoneycombGameView(Context context, GameBase game,
			boolean auto_config, boolean auto_init, int gl_version, float surface_scale)
	{
		super(context, game, auto_config, auto_init, gl_version, surface_scale);
		
	}
	
	@Override
	void Init( int depth, int stencil ) 
	{
		super.Init( depth, stencil );
	}
}
