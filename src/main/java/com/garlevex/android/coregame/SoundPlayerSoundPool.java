/*
 * Adds sound effects played through a SoundPool on top of the base music player. Each effect file
 * gets a slot index from 0 to 59, and that index is the sample id callers keep. mFileNames maps a
 * slot to its file, and SoundLookup maps it to the SoundPool sound id, or to SLOT_FREE until a
 * load succeeds. PlayAudioSample returns a SoundPool stream id, and the stream-level methods take
 * that id. OnDestroy releases the music player first and then the pool.
 */
package com.garlevex.android.coregame;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SoundPlayerSoundPool extends SoundPlayerBase
{
	
	// SFX Methods 
	public float SFXVolume;
	public SoundPool GameSounds;
	public int[] SoundLookup;

	public String[] mFileNames;
	
	public int[] mPausedSounds;

	/**
	 * Real SoundPool ids are non-negative, so the negative SLOT_FREE fails the >=0 checks in
	 * PlayAudioSample and StopAudioSample for slots that are not loaded.
	 */
	private final int SLOT_FREE;
	private final int SLOT_ALLOCATED;
	
	SoundPlayerSoundPool(GameBase game)
	{
		super(game);

		// Slot markers; SoundLookup starts with every slot SLOT_FREE.
		SLOT_FREE=-2;
		SLOT_ALLOCATED=-1;
		
		// SFX Methods 
		SFXVolume=1.0f;
		SoundLookup = new int[60];
		mFileNames = new String[60];
		mPausedSounds = new int[64];
		
		// At most 12 effects play at once; they share the music audio stream, and srcQuality is 0.
		GameSounds = new SoundPool(12,AudioManager.STREAM_MUSIC,0);
		for(int i=0;i<60;i++)
		{
			SoundLookup[i]=SLOT_FREE;
		}
	}

	
	//////////////////////////////////
	// SFX methods
	public int LoadAudioFile(String file_name)
	{
		//first look to see if this file has already been allocated a slot
		//if it has, then just return the thwe same sample id else create 
		// a new slot if needed
		for(int i=0;i<mFileNames.length;i++)
		{
			// Names are matched by exact string, and a slot is returned even if its earlier load
			// failed, in which case its SoundLookup entry is still SLOT_FREE and playing it
			// returns -1.
			if(mFileNames[i]!=null)
			{
				if(mFileNames[i].equals(file_name ))
				{
					return i;
				}
			}
		}
		
		// When all 60 slots are used this returns -1, and nothing is loaded.
		int sample_id = AllocateAudioFile(file_name);
		if(sample_id >= 0)
			LoadAudioFile(file_name,sample_id);
		return sample_id;
	}
	
	/**
	 * Takes the first slot with no file name. The name is stored before loading, so the slot stays
	 * taken even when the load later fails.
	 */
	public int AllocateAudioFile(String file_name)
	{
		
		for(int i=0;i<SoundLookup.length;i++)
		{
			if(mFileNames[i]==null)
			{
				mFileNames[i] = file_name;
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * sample_id must lie between 0 and 59 or the array store throws; the external data folder is
	 * checked before the assets.
	 */
	public void LoadAudioFile(String file_name,int sample_id)
	{	
		AssetManager assets = mGame.mGameActivity.getAssets();
        File sd_music_file=new File(WadFileReader.GetSDDataDir(mGame.mGameActivity),file_name);        
        if(sd_music_file.exists())
        {
        	// load returns a sound id immediately, while decoding happens asynchronously, so a
        	// play issued right after loading may produce no sound.
        	SoundLookup[sample_id] = GameSounds.load(sd_music_file.getPath(), 1);		//Load from SD card
        	Log.w("audio","slot  "+sample_id+" ["+SoundLookup[sample_id]+"]used for audio file "+sd_music_file.getPath() );
        }
        else 
        {
        	try
        	{
	        	// openFd only works on assets stored uncompressed in the apk; otherwise it throws
	        	// an IOException, which is logged, and the slot stays SLOT_FREE.
	        	AssetFileDescriptor fd=assets.openFd("resources/"+file_name);
	        	SoundLookup[sample_id] = GameSounds.load(fd, 1);		//Load directly from assets
	        	Log.w("audio","slot  "+sample_id+" ["+SoundLookup[sample_id]+"]used for audio file "+"resources/"+file_name);
	        	fd.close();
        	} catch(IOException e)
        	{
        		Log.e("MINISQUADRON",e.getMessage());
        	}
        }        
	}

	/**
	 * While GameBase.WaitForActivity is true, nothing plays and -1 is returned. looping is passed
	 * as SoundPool's loop count, where -1 repeats forever and 0 plays once, with priority 1 and
	 * normal rate.
	 */
	public int PlayAudioSample(int sample_id,int looping) 
	{ 
		if(!GameBase.WaitForActivity)
		{
			if(SoundLookup[sample_id]>=0)
			{
				return GameSounds.play(SoundLookup[sample_id], SFXVolume, SFXVolume, 1, looping, 1.0f);
			}
		}
		return -1;
	}
	/**
	 * stream_id is the value PlayAudioSample returned; sample_id is only used to confirm that the
	 * slot was loaded.
	 */
	public void StopAudioSample(int sample_id,int stream_id) 
	{
		if(SoundLookup[sample_id]>=0)
		{
			GameSounds.stop(stream_id);
		}
	}
	/**
	 * Applies only to later PlayAudioSample calls; streams already playing keep their volume
	 * unless SetStreamVolume is called.
	 */
	public void SetSFXVolume(float new_volume)
	{
		SFXVolume=new_volume;
	}

	public void SetStreamPitchScale(int stream_id, float pitch_scale)
	{
		// The rate is clamped to SoundPool's range of 0.5 to 2.0, so 3.0 becomes 2.0, 0.2 becomes
		// 0.5 and 1.3 stays 1.3.
		float final_val = Math.max(0.5f, Math.min(pitch_scale, 2.0f));
		GameSounds.setRate(stream_id, final_val);
	}
	public void SetStreamVolume(int stream_id, float volume)
	{
		GameSounds.setVolume(stream_id, volume, volume);
	}
	
	////////////////////////////////////////
	public void OnPause()
	{
		super.OnPause();
	}
	public void OnResume()
	{
		super.OnResume();
	}
	/**
	 * The base class releases music first; afterwards GameSounds is null, so the effect methods
	 * cannot be used again.
	 */
	void OnDestroy()
	{
		super.OnDestroy();

		if(GameSounds!=null)
		{
			GameSounds.release();
			GameSounds=null;
		}
	}
}
