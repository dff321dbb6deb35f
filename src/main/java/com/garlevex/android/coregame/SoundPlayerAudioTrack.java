/*
 * Streams mono 16-bit audio produced by native code. The constructor creates a streaming
 * AudioTrack at 22050 Hz with the smallest buffer the platform allows and starts it playing. It
 * then starts a thread that keeps filling a 1024-sample buffer from FetchAudioData and writing it
 * to the track. Pause and resume change only the track's play state while the thread keeps
 * running.
 */
package com.garlevex.android.coregame;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SoundPlayerAudioTrack extends SoundPlayerBase {
	
	final int SampleRate = 22050;
	
	short[] mAudioBuffer = new short[1024];
	
	class AudioUpdateThread extends MiniSquadronThread
	{
		public void run()
		{
			while (!this.GetShouldExit())
			{
				// One channel, as the track is mono; 1024 shorts at 22050 Hz is about 46 ms of
				// samples.
				FetchAudioData(mAudioBuffer, mAudioBuffer.length, 1, SampleRate);
				
				mAudioTrack.write(mAudioBuffer, 0, mAudioBuffer.length);
			}
		}
	};
	
	protected static native void FetchAudioData(short[] audio_buffer, int length, int channels, int sample_rate);
	
	AudioTrack mAudioTrack;
	AudioUpdateThread mUpdateThread;

	public SoundPlayerAudioTrack(GameBase gamebase)
	{
		super(gamebase);
		
		// getMinBufferSize gives a size in bytes; each write of 1024 shorts is 2048 bytes.
		int min_size = AudioTrack.getMinBufferSize(SampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, min_size, AudioTrack.MODE_STREAM);
		mAudioTrack.play();
		
		mUpdateThread = new AudioUpdateThread();
		mUpdateThread.start();
	}
	
	@Override
	void OnDestroy()
	{
		super.OnDestroy();
		
		// The update thread ends after its current write; stop lets a blocked write return.
		mUpdateThread.ExitThread();
		mAudioTrack.stop();
		mAudioTrack.release();
	}
	
	@Override
	public void OnPause()
	{
		super.OnPause();
		
		if (mAudioTrack != null)
		{
			// The state checks make repeated pause or resume calls do nothing.
			if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
			{
				mAudioTrack.pause();
			}
		}
	}
	
	@Override
	public void OnResume()
	{
		super.OnResume();
		
		if (mAudioTrack != null)
		{
			if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
			{
				mAudioTrack.play();
			}
		}
	}
	
}
