package com.garlevex.android.coregame;

import android.content.Context;

/**
 * Sets the GL ES client version (level 8) before the view is initialised.
 */
class FroyoGameView extends GameView
{
	public FroyoGameView(Context context, GameBase game,
			boolean auto_config, boolean auto_init, int gl_version, float surface_scale)
	{
		super(context, game, auto_config, auto_init, gl_version, surface_scale);
	}

	@Override
	void Init( int depth, int stencil )
	{
		setEGLContextClientVersion(mGLVersion);
		super.Init( depth, stencil );
	}
}
