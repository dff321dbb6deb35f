/*
 * Connects a GLSurfaceView's render callbacks to a native game engine, and gives it bridge methods
 * that forward audio, music, save-file, network, store, ad, analytics and text-box requests to
 * GameBase and the objects it holds. onSurfaceCreated runs NativeInit with the resource path and
 * API level, then posts GameBase.PostNativeInit to the UI thread. onSurfaceChanged records the
 * surface size and passes it on, and onDrawFrame runs each frame's native update while holding the
 * shared mSync lock. Many requests that touch views or the game portal are posted to the
 * activity's UI thread with runOnUiThread and return at once. Data, file and network requests run
 * on the calling thread and return results directly. Most bridges reach the game through the
 * static GameBase.TheGame, and the rest through the mGame given to the constructor.
 */
package com.garlevex.android.coregame;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.net.InetAddress;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//=============================================================================

public class GameRenderer implements GLSurfaceView.Renderer
{
	//=========================================================================
	
	public static Object mSync = new Object();

	//=========================================================================
	
	GameBase mGame;
	
	/**
	 * Last size given to onSurfaceChanged, in pixels; both are zero until the first resize.
	 */
	int mSurfaceSizeX;
	int mSurfaceSizeY;

	//=========================================================================
	
	GameRenderer( GameBase game )
	{
		// Used by the bridges that go through this instance rather than the static
		// GameBase.TheGame.
		mGame = game;

		Log.w( "renderer", "About to init" );
		// Calling a native method here means an unloaded native library fails with
		// UnsatisfiedLinkError when the renderer is built, rather than on the first frame.
		Log.w( "Renderer", "Test Native:" + TestNative() );
	}

	//=========================================================================

	native private void NativeInit( String resource_path, int api_level, String device_id );
	/**
	 * NativeInit, NativeUpdate and NativeResize are private and are called only from the renderer
	 * callbacks below, so they run on the GL thread in the order GLSurfaceView uses: created,
	 * changed, then each frame.
	 */
	native private void NativeUpdate();
	native private void NativeResize( int width, int height );
	/**
	 * Public lifecycle entry points implemented in native code; no caller of them appears in this
	 * class.
	 */
	public native void NativeResume();
	public native void NativeSuspend();
	public native void NativeExit();
	public static native void NativePreDestroyContext();
	public static native float GetFrameTime();
	private static native String TestNative();

	//=========================================================================

	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		// Build.VERSION.SDK holds the API level as a string, so it is parsed into the int that
		// NativeInit takes.
		int sdk_version = Integer.parseInt( Build.VERSION.SDK );
		Log.w( "Renderer", "Surface created. api level " + sdk_version );
		
		String device_id = mGame.GetDeviceID();
		// The path is wrapped in literal double-quote characters, so a product name Foo gives
		// "resources/Foo/Foo.gml" with the quotes as part of the string.
		NativeInit( "\"resources/" + mGame.PRODUCT_NAME + "/" + mGame.PRODUCT_NAME + ".gml\"", sdk_version, device_id );
		Log.w( "renderer", "Done NativeInit" );

		// PostNativeInit is posted only after NativeInit has returned on the GL thread, so it
		// cannot start before native initialization has finished.
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
        		mGame.PostNativeInit();
            }
        });
	}

	//=========================================================================

	public void onSurfaceChanged( GL10 gl, int w, int h )
	{
		mSurfaceSizeX = w;
		mSurfaceSizeY = h;
		Log.w( "renderer", "Surface changed to size:" + mSurfaceSizeX + " x " + mSurfaceSizeY  );
		// The new size is forwarded on every surface change, including the one GLSurfaceView makes
		// right after creation.
		NativeResize( mSurfaceSizeX, mSurfaceSizeY );
	}

	//=========================================================================
	
	public void onDrawFrame( GL10 gl )
	{
		// mSync is a static lock shared by every renderer; it is held across the wait-state update
		// and NativeUpdate, so other code that synchronizes on it never runs in the middle of a
		// frame.
		synchronized( mSync )
		{
			try
			{
				GameBase.SetAppWaiting( GameBase.WaitForActivity );
			}
			catch ( java.lang.UnsatisfiedLinkError exp )
			{
				// Native method not available yet; carry on with the update.
			}
			
			// Advances the native game by one frame, still inside the lock.
			NativeUpdate();
		}
	}

	//=========================================================================

	public int LoadAudioFile( String file_name )
	{
		// The one-argument form passes the name unchanged, while the two-argument form below
		// appends .ogg and loads into the given sample_id, so "hit" becomes "hit.ogg".
		return GameBase.TheGame.mSoundPlayer.LoadAudioFile( file_name );
	}

	//=========================================================================

	public void LoadAudioFile( String file_name, int sample_id )
	{
		GameBase.TheGame.mSoundPlayer.LoadAudioFile( file_name + ".ogg", sample_id );
	}

	//=========================================================================

	public int PlayAudioSample( int sample_id, int looping, float pitch_scale )
	{
		return GameBase.TheGame.mSoundPlayer.PlayAudioSample( sample_id, looping );
	}
	
	//=========================================================================
	
	public void StopAudioSample( int sample_id, int stream_id )
	{
		GameBase.TheGame.mSoundPlayer.StopAudioSample( sample_id, stream_id );
	}

	//=========================================================================

	public static int StaticLoadAudioFile( String file_name )
	{
		// Static copies of the audio bridges reach the sound player through GameBase.TheGame, so
		// they work without a renderer instance; the two-argument load also appends .ogg.
		return GameBase.TheGame.mSoundPlayer.LoadAudioFile( file_name );
	}

	//=========================================================================

	public static void StaticLoadAudioFile( String file_name, int sample_id )
	{
		GameBase.TheGame.mSoundPlayer.LoadAudioFile( file_name + ".ogg", sample_id );
	}

	//=========================================================================

	public static int StaticPlayAudioSample( int sample_id, int looping, float pitch_scale )
	{
		return GameBase.TheGame.mSoundPlayer.PlayAudioSample( sample_id, looping );
	}
	
	//=========================================================================
	
	public static void StaticStopAudioSample( int sample_id, int stream_id )
	{
		GameBase.TheGame.mSoundPlayer.StopAudioSample( sample_id, stream_id );
	}

	//=========================================================================
	
	public void SetStreamPitchScale( int stream_id, float pitch_scale )
	{
		GameBase.TheGame.mSoundPlayer.SetStreamPitchScale( stream_id, pitch_scale );
	}

	//=========================================================================
	
	public void SetStreamVolume( int stream_id, float volume )
	{
		GameBase.TheGame.mSoundPlayer.SetStreamVolume( stream_id, volume );
	}

	//=========================================================================

	public void LoadMusic(final String file_name)
	{
		// With async music on, the load is posted to the UI thread and this method returns before
		// it runs; otherwise it loads on the calling thread. Posted runnables run in order, so a
		// LoadMusic followed by a PlayMusic from one thread keeps that order.
		boolean use_async_music = GameBase.TheGame.mSettings.mAsyncMusicPlaying;
		if ( use_async_music )
		{
			GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
	            public void run() {
	            	GameBase.TheGame.mSoundPlayer.LoadMusic(file_name);
	            }
	        });
		}
		else
		{
			GameBase.TheGame.mSoundPlayer.LoadMusic(file_name);
		}
	}
	
	//=========================================================================

	void PlayMusic(final int num_loops)
	{
		// Uses the same async switch as LoadMusic, so a play is queued behind a load posted just
		// before it.
		boolean use_async_music = GameBase.TheGame.mSettings.mAsyncMusicPlaying;
		if ( use_async_music )
		{
			GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
	            public void run() {
	            	GameBase.TheGame.mSoundPlayer.PlayMusic(num_loops);
	            }
	        });
		}
		else
		{
			GameBase.TheGame.mSoundPlayer.PlayMusic(num_loops);
		}
	}
	
	//=========================================================================

	void StopMusic()
	{
		// Like LoadMusic and PlayMusic, stopping is posted to the UI thread only when async music is
		// set, so a stop runs before a load and play that follow it.
		if ( !GameBase.TheGame.mSettings.mAsyncMusicPlaying )
		{
			GameBase.TheGame.mSoundPlayer.StopMusic();
			return;
		}
		GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
            	GameBase.TheGame.mSoundPlayer.StopMusic();
            }
        });
	}

	//=========================================================================

	public String GetCurrentMusic()
	{
		// Reads on the calling thread without waiting for any music load still queued on the UI
		// thread.
		return GameBase.TheGame.mSoundPlayer.GetCurrentMusic();
	}
	
	//=========================================================================
	
	public void SetMusicVolume( float v )
	{
		GameBase.TheGame.mSoundPlayer.SetMusicVolume( v );
	}
	
	//=========================================================================
	
	public void SetSFXVolume( float v )
	{
		GameBase.TheGame.mSoundPlayer.SetSFXVolume( v );
	}

	//=========================================================================

	boolean OpenGameDataFileForWrite( String file_name )
	{
		// The save-file bridges call GameBase's static file methods directly on the calling
		// thread; reading and writing each have their own open and close call.
		return GameBase.OpenGameDataFileForWrite(file_name);
	}

	//=========================================================================

	boolean OpenGameDataFileForRead( String file_name )
	{
		return GameBase.OpenGameDataFileForRead(file_name);
	}

	//=========================================================================

	int GameDataFileRead( byte[] buffer, int num_bytes )
	{
		return GameBase.GameDataFileRead( buffer, num_bytes );
	}
	
	//=========================================================================

	void GameDataFileWrite( byte[] buffer, int num_bytes )
	{
		GameBase.GameDataFileWrite( buffer, num_bytes );
	}

	//=========================================================================

	void CloseReadGameDataFile()
	{
		GameBase.CloseReadGameDataFile();
	}

	//=========================================================================

	void CloseWriteGameDataFile()
	{
		GameBase.CloseWriteGameDataFile();
	}

	//=========================================================================

	void BeginNetworkDiscovery()
	{
		// Discovery and broadcast start and stop calls go straight to TheGame on the calling
		// thread.
		GameBase.TheGame.BeginNetworkDiscovery();
	}

	//=========================================================================

	void EndNetworkDiscovery()
	{
		GameBase.TheGame.EndNetworkDiscovery();
	}

	//=========================================================================

	void BeginNetworkDiscoveryBroadcast()
	{
		GameBase.TheGame.BeginNetworkDiscoveryBroadcast();
	}

	//=========================================================================

	void EndNetworkDiscoveryBroadcast()
	{
		GameBase.TheGame.EndNetworkDiscoveryBroadcast();
	}
	
	//=========================================================================

	public void ShowKeyboard()
	{
		// The keyboard is shown and hidden on the UI thread; both methods return before the posted
		// work runs.
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() {
				GameBase.ShowKeyboard();
	        }
	    });
	}

	//=========================================================================

	public void HideKeyboard()
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() {
				GameBase.HideKeyboard();
	        }
	    });
	}

	//=========================================================================

	void ShowWebPage( String url_name )
	{
		// Unlike most view work here, this starts the viewing activity directly on the calling
		// thread, with url_name parsed as given.
		Uri uri = Uri.parse(url_name);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		mGame.mGameActivity.startActivity(intent);
	}

	//=========================================================================

	void ShowStoreWebPage(String url_name)
	{
		// With the override set, the game handles the store button itself and url_name is not
		// used. Otherwise mStoreURLPrefix and url_name are joined with no separator, so prefix P
		// and name N open PN.
		if (mGame.mSettings.mStoreButtonOverride)
		{
			mGame.OnStoreButtonPressed();
		}
		else
		{
			Log.d(GameBase.TAG, "showing store webpage: " + mGame.mSettings.mStoreURLPrefix + url_name);
			Uri uri = Uri.parse(mGame.mSettings.mStoreURLPrefix + url_name);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mGame.mGameActivity.startActivity(intent);
		}
	}

	//=========================================================================
	
	void ShowInfoPage()
	{
		mGame.OnInfoButtonPressed();
	}

	//=========================================================================

	void PublishOnFacebook( String story )
	{
		// Each call starts a new FacebookThread, so the story is published off the calling thread.
		FacebookThread fb_thread = new FacebookThread( mGame, story );
		fb_thread.start();
	}

	//=========================================================================

	void ShareSocialNetworkMessage( final String title, final String story )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() {
        		// Builds a plain-text send intent with story as the body and title as the subject,
        		// and shows it through a chooser titled Share using.
        		Intent sharing_intent = new Intent(Intent.ACTION_SEND);
        		sharing_intent.setType("text/plain");
        		sharing_intent.putExtra(Intent.EXTRA_TEXT, story);
        		sharing_intent.putExtra( Intent.EXTRA_SUBJECT, title );
        		mGame.mGameActivity.startActivity(Intent.createChooser(sharing_intent, "Share using"));
	        }
	    });
	}

	//=========================================================================

	void OpenFeintStartup( final String app_name,
						   final String display_name,
						   final String product_key,
						   final String secret_key )
	{
		// Wait a moment before signing in.
		try {
			// Blocks the calling thread for one second before the sign-in is posted; an interrupt
			// only prints the stack trace, and the sign-in still goes ahead.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	// The portal is checked when the runnable runs, not when it is posted, so a portal
	        	// that is null by then is skipped; the other portal bridges below work the same
	        	// way.
	        	if (mGame.mGamePortal != null)
	        	{
	        		mGame.mGamePortal.SignIn();
	        	}
	        }
		});
	}
	
	//=========================================================================

	void OpenFeintLaunchDashboard()
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	if (mGame.mGamePortal != null)
	        	{
	        		mGame.mGamePortal.LaunchDashboard();
	        	}
	        }
		});
	}

	//=========================================================================

	void OpenFeintLaunchDashboardWithLeaderboard( final String leaderboard_id )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	if (mGame.mGamePortal != null)
	        	{
	        		mGame.mGamePortal.LaunchDashboardWithLeaderboard( leaderboard_id );
	        	}
	        }
		});
	}

	//=========================================================================

	void OpenFeintSubmitScore( final String leaderboard_id, final int score )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	if (mGame.mGamePortal != null)
	        	{
	        		// A plain score submission is the string version called with a null score
	        		// string.
	        		mGame.mGamePortal.SubmitScoreWithString( leaderboard_id, score, null );
	        	}
	        }
		});
	}

	//=========================================================================

	void OpenFeintSubmitScoreWithString( final String leaderboard_id, final int score, final String score_string )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	if (mGame.mGamePortal != null)
	        	{
	        		mGame.mGamePortal.SubmitScoreWithString( leaderboard_id, score, score_string );
	        	}
	        }
		});
	}
	
	//=========================================================================
	
	void OpenFeintUnlockAchievement( final String achievement_id )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() {
	        public void run() 
	        {
	        	if (mGame.mGamePortal != null)
	        	{
	        		mGame.mGamePortal.UnlockAchievement( achievement_id );
	        	}
	        }
		});
	}
	
	//=========================================================================
	
	int ReceiveNetworkData( byte[] buffer, int num_bytes )
	{
		// The network data calls go straight to the game on the calling thread and return its
		// result unchanged.
		return mGame.ReceiveNetworkData( buffer, num_bytes );
	}

	//=========================================================================
	
	void SendNetworkData( byte[] buffer, int num_bytes )
	{
		mGame.SendNetworkData( buffer, num_bytes );
	}

	//=========================================================================
	
	void OpenNetworkConnection( String host_name )
	{
		mGame.OpenNetworkConnection( host_name );
	}

	//=========================================================================
	
	void CloseNetworkConnection()
	{
		mGame.CloseNetworkConnection();
	}

	//=========================================================================
	
	void InitOpenGL()
	{
		// Posts only GameBase.DoLicenseCheck to the UI thread; no GL state is touched here.
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
            	GameBase.DoLicenseCheck();
            }
        });
 	}
	
	//=========================================================================
	
	String RequestPlatformOwnedProducts( String platform )
	{
		Log.d(GameBase.TAG, "RequestPlatformProductInfo " + platform);
		// Answers synchronously on the calling thread and returns null when no online store
		// exists; platform appears only in the log line.
		if ( GameBase.TheGame.mOnlineStore != null )
		{
			return GameBase.TheGame.mOnlineStore.RequestPlatformOwnedProducts();
		}
		return null;
	}
	
	//=========================================================================
	
	void RequestPurchaseProduct( String platform, final String product_id, final String request_id )
	{
		Log.d(GameBase.TAG, "RequestPurchaseProduct " + platform + " " + product_id);
		// The purchase is started on the UI thread and nothing is returned to the caller;
		// request_id is passed along with product_id, and the store is checked for null only when
		// the runnable runs.
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
        		if ( GameBase.TheGame.mOnlineStore != null )
        		{
        			GameBase.TheGame.mOnlineStore.RequestPurchaseProduct( product_id, request_id );
        		}
            }
        });
	}
	
	//=========================================================================
	
	void ExitApp()
	{
		// RequestExit runs on the UI thread after this call has already returned.
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() 
            {
                mGame.RequestExit();
            }
        });
	}
	
	//=========================================================================
	
	void EnableScreenLock()
	{
		// Screen-lock changes go to the game directly on the calling thread.
		mGame.EnableScreenLock();
	}

	//=========================================================================
	
	void DisableScreenLock()
	{
		mGame.DisableScreenLock();
	}
	
	//=========================================================================
	
	void RefreshNetworkInformation()
	{
		// Grab our network address...
		InetAddress my_inet_address = MiniSquadronWifiDiscovery.GetLocalIpAddress();
		if ( my_inet_address != null )
		{
			GameBase.SetPreferredNetworkIP( my_inet_address.toString().substring(1) );
		}
	}
	
	//=========================================================================
	
	void VerifyWifi()
	{
		// Grab our network address so we can verify that WiFI is on
		InetAddress my_inet_address = MiniSquadronWifiDiscovery.GetLocalIpAddress();
		// A null local address is taken to mean WiFi is off, and the check-Wi-Fi dialog is shown.
		if ( my_inet_address == null )
		{
			// ShowDialogOnUIThread is called from the current thread; the dialog id selects the
			// Wi-Fi check dialog.
			mGame.ShowDialogOnUIThread(GameBase.DIALOG_CHECK_WIFI);
		}
	}
	
	//=========================================================================
	
	void SyncExternalDevices()
	{
		GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
                mGame.SyncExternalDevices();
            }
        });
	}

	//=========================================================================
	void OnIntroComplete()
	{
		GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
            	mGame.OnNativeIntroComplete();
            }
        });
	}

	//=========================================================================
	public void ShowAds(final boolean enable)
	{
		GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
            	mGame.ShowAds(enable);
            }
        });
	}
	
	//=========================================================================
	public void ShowInterstitialAd()
	{
		GameBase.TheGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
            	// mAds is checked on the UI thread when the runnable runs, so nothing happens when
            	// there is no ads object.
            	if ( mGame.mAds != null )
            	{
            		mGame.mAds.ShowInterstitial();
            	}
            }
        });
	}
	
	//=========================================================================
	void DownloadDataFile( final String url )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run() {
            	mGame.DownloadDataFile(url);
            }
        });
	}
	
	//=========================================================================
	void ShowTextBox( int x, int y, int sizex, final int sizey, final String text, final String font_name, final float font_size )
	{	
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run()
            {
            	// The editor is looked up when the runnable runs; if there is no editor, nothing
            	// is shown.
            	if ( mGame.mTextEditor != null )
            	{
            		Typeface font = StringRenderer.GetTypeFace(font_name);
            		// The current typeface is kept when the named font is not found.
            		if (font != null)
            		{
            			mGame.mTextEditor.setTypeface(font);
            		}
            		
            		mGame.mTextEditor.setVisibility(View.VISIBLE);
            		mGame.mTextEditor.setTextSize(font_size);
            		// The box shows the text it is given; later changes arrive through
            		// SetTextBoxText.
            		mGame.mTextEditor.setText(text);
					// The cast needs the editor's layout params to be AbsoluteLayout params, which
					// means the editor must sit in an AbsoluteLayout.
					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)mGame.mTextEditor.getLayoutParams();
					
					params.width = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
					// The height is the native size divided by the render surface scale, so sizey
					// 60 with scale 1.5 gives 40; the width follows the text.
					params.height = (int)(sizey / mGame.mSettings.mRenderSurfaceScale);
					mGame.mTextEditor.setLayoutParams(params);
            	}
            }
        });
		
		// The listeners are attached on the calling thread, just after the display work is posted,
		// and only when an editor exists at the time of the call.
		if (mGame.mTextEditor != null)
		{
			mGame.mTextEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{
					boolean handled = false;
					// Done, Go, Send or a null IME action, or a key event that is Enter, Back or
					// any key-up, counts as finishing. Anything else returns false so the view's
					// default handling goes on.
					if(actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_GO || actionId==EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL
							|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getAction() == KeyEvent.ACTION_UP))) 
					{  
						// A finishing action or key commits the text
						InputHandler.TextEditDone(mGame.mTextEditor.getText().toString());
						// HideKeyboard posts to the UI thread, so the keyboard closes after this
						// handler returns.
						HideKeyboard();
						handled = true;  
					}
					return handled;  
				}
			});

			mGame.mTextEditor.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable s)
				{
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					// Every change reports the editor's whole current text through TextEditDone,
					// not just the changed range.
					InputHandler.TextEditDone(mGame.mTextEditor.getText().toString());
				}
			});
		}
	}

	//=========================================================================
	void CloseTextBox()
	{
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run()
            {
            	if ( mGame.mTextEditor != null )
            	{
            		// INVISIBLE hides the box but keeps its layout space, and the keyboard is not
            		// hidden here.
            		mGame.mTextEditor.setVisibility(View.INVISIBLE);
            	}
            }
        });
	}

	//=========================================================================
	void SetTextBoxText(final String str)
	{
		// prevent from messing with keyboard when updating text
		if (!str.equals(mGame.mTextEditor.getText().toString())) {
			// The comparison reads the editor on the calling thread, and the update is posted only
			// when the text differs, so setting the same text again leaves the editor untouched.
			mGame.mGameActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mGame.mTextEditor != null) {
						mGame.mTextEditor.setText(str);
					}
				}
			});
		}
	}

	//=========================================================================
	void SetTextBoxCenterPos( final int x, final int y )
	{
		mGame.mGameActivity.runOnUiThread(new Runnable () {
            public void run()
            {
            	if ( mGame.mTextEditor != null )
            	{
					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)mGame.mTextEditor.getLayoutParams();
					
					// Native x and y are swapped onto the view: scaled y is measured from the
					// parent's right edge, and scaled x becomes the vertical position, each
					// centred on the box. With parent width 800, scale 2, y 200 and box width 100,
					// params.x is 800 - 100 - 50 = 650; with x 300 and height 40, params.y is 150
					// - 20 = 130.
					params.x = (int)(mGame.mParentView.getWidth() - (y / mGame.mSettings.mRenderSurfaceScale) - (mGame.mTextEditor.getWidth() / 2));
					params.y = (int)(x / mGame.mSettings.mRenderSurfaceScale) - (params.height / 2);
					mGame.mTextEditor.setLayoutParams(params);
            	}
            }
        });
	}

	//=========================================================================
	public static AssetManager NativeGetAssetManager()
	{
		// Static, so the activity's asset manager can be fetched through TheGame without a
		// renderer instance.
		return GameBase.TheGame.mGameActivity.getAssets();
	}

	//=========================================================================
	public void TrackAnalyticsEvent( final String cat, final String action, final String label, final int value )
	{
		// The analytics calls run on the calling thread and are dropped when no analytics object
		// exists.
		if ( GameBase.TheGame.mAnalytics != null )
		{
			GameBase.TheGame.mAnalytics.TrackEvent( cat, action, label, value );
		}
	}

	//=========================================================================
	public void TrackAnalyticsPageView( final String page )
	{
		if ( GameBase.TheGame.mAnalytics != null )
		{
			GameBase.TheGame.mAnalytics.TrackPageView( page );
		}
	}
}

//=============================================================================
