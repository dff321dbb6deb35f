/*
 * Init must run before the view is shown, since it sets the EGL config and then attaches the
 * renderer. The constructor runs it with 16-bit depth and no stencil when auto_init is set;
 * otherwise the caller must. SetInputHandler must run before the first input arrives, because
 * every input override goes straight to mInputHandler. The render surface and the touch
 * coordinates are both scaled by mSurfaceScale, so they meet in surface pixels.
 */
package com.garlevex.android.coregame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's GL view: draws through a GameRenderer and hands its input to the InputHandler.
 * newInstance picks a subclass by platform level.
 */
public abstract class GameView extends GLSurfaceView
{
	GameRenderer mRenderer;
	InputHandler mInputHandler;
	/**
	 * When true, Init ignores the sizes it is given and lets GLSurfaceView pick a config with a
	 * depth buffer.
	 */
	boolean mAutoConfig;
	int mGLVersion;
	float mSurfaceScale;		// render surface size relative to the view

	static GameView newInstance(Context context, GameBase game, boolean auto_config, boolean auto_init, int gl_version, float surface_scale)
	{
		// Build.VERSION.SDK is a string, hence the parse; levels below 11 get the view that sets
		// the GL ES client version.
		if (Integer.parseInt(Build.VERSION.SDK) < 11)
		{
			return new FroyoGameView(context, game, auto_config, auto_init, gl_version, surface_scale);
		}
		return new HoneycombGameView(context, game, auto_config, auto_init, gl_version, surface_scale);
	}

	public GameView(Context context, GameBase game,
			boolean auto_config, boolean auto_init, int gl_version, float surface_scale)
	{
		super(context);
		mAutoConfig = auto_config;
		mGLVersion = gl_version;
		mSurfaceScale = surface_scale;
		mRenderer = new GameRenderer(game);
		setFocusable(true);
		setFocusableInTouchMode(true);
		if (auto_init)
		{
			Init(16, 0);
		}
	}

	void Init( int depth, int stencil )
	{
		if (mAutoConfig)
		{
			setEGLConfigChooser(true);
		}
		else
		{
			setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
		}
		// GLSurfaceView accepts the config chooser and the client version only before setRenderer,
		// so this call stays last.
		setRenderer(mRenderer);
	}

	public void SetInputHandler(InputHandler handler)
	{
		mInputHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mInputHandler.onTouchEvent(event, mSurfaceScale);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mInputHandler.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mInputHandler.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		return mInputHandler.onTrackballEvent(event) || super.onTrackballEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The display stretches the smaller buffer over the view: at 0.75, a 320 by 480 view
		// renders into 240 by 360.
		getHolder().setFixedSize((int) (w * mSurfaceScale), (int) (h * mSurfaceScale));
	}

	public void RequestPause()
	{
		onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The pair of the NativeSuspend that GameBase.OnPause sends.
		mRenderer.NativeResume();
	}

	public void OnDestroy()
	{
		mRenderer.NativeExit();
	}
}
