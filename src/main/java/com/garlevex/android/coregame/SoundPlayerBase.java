/*
 * Plays one background music track through a MediaPlayer and leaves the sound-effect methods as
 * no-ops for subclasses to override. Construction first extracts mp3 entries from the WAD assets
 * into the external data folder. It then records whether other music is already active; while that
 * flag is set, LoadMusic and PlayMusic do nothing, and the shown code sets it only in the
 * constructor. LoadMusic prefers a file in the external data folder and otherwise falls back to a
 * raw resource derived from the path. All music state is guarded by mMusicLock, including the
 * completion callback, and OnResume reloads and restarts the last loaded track.
 */
package com.garlevex.android.coregame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SoundPlayerBase
{
	/////////////////////////////////////////////////////////
	//Common music playing
	public float MusicVolume;

	/**
	 * Path of the last loaded track, relative to the external data folder. OnResume restarts it
	 * while it is non-null, so the completion listener and OnDestroy clear it to keep a finished
	 * or destroyed track from coming back.
	 */
	String CurrentMusic=null;
	MediaPlayer MusicPlayer=null;
	AudioManager mAudioManager=null;
	boolean mExternalMusicPlaying=false;
	/**
	 * Starts true, is set true by OnPause and false by OnResume, and is read only through
	 * IsPaused.
	 */
	boolean mPaused=true;
	/**
	 * Guards every music field; the nested synchronized blocks in OnResume work because Java
	 * monitors are reentrant.
	 */
	Object mMusicLock;

	GameBase mGame=null;
    /////////////////////////////////////////////////////////
	// MusicPlayer constructor
	SoundPlayerBase(GameBase game)
	{		
		MusicVolume=1.0f;
		mMusicLock=new Object();

		// mGame must be assigned before extraction, because extraction reaches the activity and
		// settings through it; passing false copies only mp3 entries and skips ogg.
		mGame = game;
		// inits 
		ExtractAudioToLocalStorage(false);

		mAudioManager = (AudioManager)mGame.mGameActivity.getSystemService(Context.AUDIO_SERVICE);
		if(mAudioManager != null)
		{
			// Checked once at construction, so if another app's music was playing then, this
			// player stays silent for the object's lifetime.
			mExternalMusicPlaying = mAudioManager.isMusicActive();
			if(mExternalMusicPlaying)
			{
				Log.d("SoundPlayerBase","External music is playing");
			}
			else
			{
				Log.d("SoundPlayerBase","No External music");
			}
		}
	}

	//SFX Methods (Unused here)
	public int LoadAudioFile(String file_name) { return -1; }
	public void LoadAudioFile(String file_name,int sample_id) { }
	public int PlayAudioSample(int sample_id,int looping) { return -1;}
	public void StopAudioSample(int sample_id, int stream_id) { }
	public void SetSFXVolume(float new_volume){}
	public void SetStreamPitchScale(int stream_id, float pitch_scale){}
	public void SetStreamVolume(int stream_id, float volume){}

	//Control
	boolean IsPaused()
	{
		synchronized(mMusicLock)
		{
			return mPaused;
		}
	}
	/**
	 * The player is paused but not released; OnResume builds a new one through LoadMusic anyway.
	 */
	public void OnPause() 
	{
		synchronized(mMusicLock)
		{	
			mPaused=true;
			if(MusicPlayer!=null)
			{
				if(MusicPlayer.isPlaying())
				{
		           MusicPlayer.pause();
		        }
			}
		}
	}
	/**
	 * Reloading through LoadMusic releases any old player, and PlayMusic(-1) loops because -1 is
	 * not 1, so the track restarts from the beginning rather than from the pause point.
	 */
	public void OnResume()
	{
		synchronized(mMusicLock)
		{	
			mPaused=false;
			
			if(CurrentMusic!=null)
			{
				LoadMusic(CurrentMusic);
				PlayMusic(-1);
			}
		}
	}
	/**
	 * stop() throws IllegalStateException if the player is in a state that cannot be stopped; this
	 * is logged and release() still runs.
	 */
	void OnDestroy()
	{
		synchronized(mMusicLock)
		{			
			if(MusicPlayer!=null)
			{
			   try
			   {
                  MusicPlayer.stop();
			   }
			   catch(IllegalStateException e)
			   {
				  Log.e(GameBase.TAG,"Mediaplayer can't be stopped - "+e.toString()); 
			   }
               MusicPlayer.release();
               MusicPlayer=null;
			}
			// Cleared so that a later OnResume does not recreate a track after destruction.
			CurrentMusic=null;
		}
	}
	
	//////////////////////////////////////
	//Music Methods
	
	// Control external Getter/Setter
	public String GetCurrentMusic()
	{
		synchronized(mMusicLock)
		{	
			return CurrentMusic;
		}
	}

	// Music Methods
	public void LoadMusic(String path)
	{
		synchronized(mMusicLock)
		{	
			if(!mExternalMusicPlaying)
			{
				// Recorded before loading, so if loading fails the path still stays current and
				// OnResume tries it again.
				CurrentMusic=path;
				if(MusicPlayer != null)
				{
					// The previous player is stopped and released before a new one is created, so
					// at most one MediaPlayer exists at a time.
					MusicPlayer.stop();
					MusicPlayer.release();
					MusicPlayer=null;
				}
				
		        File sd_music_file=new File(WadFileReader.GetSDDataDir(mGame.mGameActivity),path);
		        
		        if(sd_music_file.exists())
		        {
					// MediaPlayer.create returns null on failure, and MusicPlayer then stays null.
					MusicPlayer=MediaPlayer.create(mGame.mGameActivity,Uri.fromFile(sd_music_file));
					// The listener clears CurrentMusic when a non-looping track finishes, so
					// OnResume will not replay it.
					if(MusicPlayer != null)
					MusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				    {
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							synchronized(mMusicLock)
							{	
								CurrentMusic=null;
							}
						} 
					});  
		        }
		        else
		        {
					Resources res=mGame.mGameActivity.getResources();
	
					// The resource name drops the last four characters (the extension), maps '-'
					// to '_' and lowercases, so "Title-Theme.mp3" becomes "title_theme"; a path
					// shorter than four characters throws StringIndexOutOfBoundsException.
					Log.w("music","LoadMusic "+" looking for "+path.substring(0,path.length()-4).replace('-','_').toLowerCase());
					int resource_id=res.getIdentifier(path.substring(0,path.length()-4).replace('-','_').toLowerCase(),"raw", mGame.mGameActivity.getPackageName());
					
					// getIdentifier returns 0 when no raw resource has that name; MusicPlayer then
					// stays null and PlayMusic does nothing.
					if(resource_id!=0)
					{
						// This branch attaches no completion listener, so CurrentMusic stays set
						// after the track ends and OnResume will start it again.
						MusicPlayer=MediaPlayer.create(mGame.mGameActivity,resource_id);										
					}
					else
					{
						Log.e("MINISQUADRON","can't  find music resource");
					}
		        }
			}
		}
	}
	public void PlayMusic(int num_loops)
	{
		synchronized(mMusicLock)
		{	
			if(!mExternalMusicPlaying)
			{
				if(MusicPlayer != null)
				{
					try
					{
						Log.d(GameBase.TAG, "Play music "+num_loops+" volume"+MusicVolume);
						// Only a count of exactly 1 plays once; every other value, such as -1, 0
						// or 3, loops forever.
						MusicPlayer.setLooping(num_loops != 1);
						// The current MusicVolume is applied on every start, so a volume set while
						// no player existed still takes effect.
						MusicPlayer.setVolume(MusicVolume,MusicVolume);
						MusicPlayer.start();
					}
					catch(IllegalStateException e)
					{
						Log.e("Minisquadron","can't start music");
					}
				}
			}
		}
	}
	/**
	 * A stopped MediaPlayer must be prepared again before start, so PlayMusic after StopMusic
	 * throws IllegalStateException, which is logged; LoadMusic must be called first.
	 */
	public void StopMusic()
	{
		synchronized(mMusicLock)
		{	
			if(MusicPlayer != null)
			{
				try
				{				
					if(MusicPlayer.isPlaying())
					{
						MusicPlayer.stop();
					}
				}
				catch(IllegalStateException e)
				{
					Log.e("Minisquadron","can't stop music");
				}
			}
		}
	}
	public void SetMusicVolume(float v)
	{
		synchronized(mMusicLock)
		{
			// With MusicVolume 1.0 and v 1.00005, the difference of 0.00005 is below 0.0001 and
			// the call returns without touching the player.
			float volume_change=MusicVolume-v;
			final double threshold=0.0001;
			if(Math.abs(volume_change)<threshold)
			{
				//Only update if the change is significant
				return;
			}
			
			MusicVolume=v;
			if(MusicPlayer!=null)
			{
				try
				{
					MusicPlayer.setVolume(MusicVolume,MusicVolume);
				}
				catch(IllegalStateException e)
				{
					Log.e(GameBase.TAG,"Can't set music volume "+e.toString());
				}
			}
		}	
	}
	
	/**
	 * ProcessAssets walks the assets under the native root directory and reports each asset's
	 * offset and size inside the apk. An mp3 asset is only logged. For a .wad asset, the apk file
	 * itself is opened as the archive at that offset, and overwrite=false skips files already
	 * extracted at the expected size.
	 */
	void ExtractAudioToLocalStorage(final boolean extract_sfx)
	{
		mGame.ProcessAssets(mGame.mGameActivity.getAssets(), mGame.mSettings.mNativeRootDirectory, new GameBase.ProcessAssetsListener() 
		{
			@Override
			public void OnAssetFound(String asset_name, long offset, long size, boolean compressed) throws IOException
			{
				if(asset_name.endsWith(".mp3"))
				{
					Log.w(GameBase.TAG,"Found mp3 in assets but extrqct from apk not yet implemented");
				}
				else if(asset_name.endsWith(".wad"))
				{					
					try
					{
						// sourceDir is the path of the installed apk, so the WAD is read directly
						// from the package at the asset's byte offset; offset and size are
						// narrowed to int.
						ApplicationInfo appinfo = mGame.mGameActivity.getPackageManager().getApplicationInfo(mGame.mGameActivity.getPackageName(),0);
				    	File apk_file=new File(appinfo.sourceDir);
				
						WadFileReader wad_file=new WadFileReader(apk_file,(int)offset,(int)size);					
						wad_file.ExtractFilesOfType("mp3",WadFileReader.GetSDDataDir(mGame.mGameActivity).getPath(),false);
						if(extract_sfx)
						{
							wad_file.ExtractFilesOfType("ogg",WadFileReader.GetSDDataDir(mGame.mGameActivity).getPath(),false);
						}
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
}
