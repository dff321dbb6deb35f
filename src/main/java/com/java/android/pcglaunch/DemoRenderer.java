/*
 * GL renderer that drives the native game loop and also provides audio methods addressed by track
 * id. The GL callbacks run native init, resize and per-frame update in turn, and init is given the
 * quoted path of the product's .gml file. Audio uses a fixed table of 16 AudioTrackEntry slots.
 * CreateAudioTrack claims a slot id, SetAudioTrackData16 or SetAudioTrackData8 loads PCM into a
 * static AudioTrack for that id, and play, stop and rewind then act on it. Whole files go to
 * wiidemo's shared MediaPlayer instead.
 */
package com.java.android.pcglaunch;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	DemoRenderer() {
		// Every slot is filled before use, so the audio methods find an entry at each index; all
		// slots start unused.
		for(int i = 0; i < Tracks.length;i++)
			Tracks[i] = new AudioTrackEntry();
		Log.w("renderer","About to init");
		Log.w("Renderer","Test Native:" + TestNative());
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
		Log.w("Renderer","Surface created");

		// With the default product name the argument is resources/gauntlet/gauntlet.gml wrapped in
		// double quotes, and the quotes are part of the string.
		NativeInit("\"resources/" + PRODUCT_NAME + "/" + PRODUCT_NAME + ".gml\"");

		Log.w("renderer","Done NativeInit");

	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {		
		NativeResize(w, h);
		Log.w("renderer","Surface changed  to size:" + w + " x " + h);
	}
	
	public void onDrawFrame(GL10 gl) {
		NativeUpdate();
	}

	private native void NativeInit(String Filename);
	private native void NativeUpdate();
	private static native String TestNative();
	private native void NativeResize(int w, int h);
	
	String PRODUCT_NAME = "gauntlet";
	
	/**
	 * Linear scan for the first unused slot; returns its index and marks it used, or returns -1
	 * once all 16 are taken.
	 */
	public int CreateAudioTrack() {
		
		for(int i = 0; i < Tracks.length;i++)
			if(!Tracks[i].Used)
			{
				Tracks[i].Used  = true;
				return i;
			}
		Log.w("audio","Failed to  CreateAudioTrack ");
		return -1;
	}

	public void ReleaseAudioTrack(  ) {
	}
	
	public AudioTrackEntry[] Tracks = new AudioTrackEntry[16];  
	public void SetAudioTrackData16(int TrackId,short[] data, int data_size,int SampleRateInHz,int nChannels) { 

        int AudioChannelConfig;
        // Only mono and stereo are accepted; any other channel count returns early and leaves the
        // slot's track unchanged.
        if(nChannels==1) {
        	AudioChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if(nChannels==2)
        {
        	AudioChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else
        	return; // todo - support for more than 2 channels

        int AudioForamt = AudioFormat.ENCODING_PCM_16BIT;
		
		// A 16-bit static track needs two bytes per sample, so data_size 1000 gives a 2000-byte
		// buffer.
		Tracks[TrackId].MyTrack =new AudioTrack( 
        		AudioManager.STREAM_MUSIC ,
        		SampleRateInHz,
        		AudioChannelConfig,
        		AudioForamt,
        		data_size*2,           
        		AudioTrack.MODE_STATIC);

		if(Tracks[TrackId].MyTrack != null)
			Tracks[TrackId].MyTrack.write(data, 0, data_size);
	}

	public void SetAudioTrackData8(int TrackId,byte[] data, int data_size,int SampleRateInHz,int nChannels) { 

        int AudioChannelConfig;
        if(nChannels==1) {
        	AudioChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else if(nChannels==2)
        {
        	AudioChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else
        	return; // todo - support for more than 2 channels

        int AudioForamt = AudioFormat.ENCODING_PCM_8BIT;
		
		// For 8-bit PCM one sample is one byte, so the buffer size equals data_size.
		Tracks[TrackId].MyTrack =new AudioTrack( 
        		AudioManager.STREAM_MUSIC ,
        		SampleRateInHz,
        		AudioChannelConfig,
        		AudioForamt,
        		data_size,           
        		AudioTrack.MODE_STATIC);
        
		Tracks[TrackId].MyTrack.write(data, 0, data_size);
	}

	public	void PlayAudioTrack(int track_id,float pitch)
	{
		// Stopping, reloading the static data and resetting the head lets a track that has already
		// played start again from the beginning.
		Tracks[track_id].MyTrack.stop();
		Tracks[track_id].MyTrack.reloadStaticData();
		Tracks[track_id].MyTrack.setPlaybackHeadPosition(0);
		// Pitch scales the track's sample rate: 22050 Hz at pitch 1.5 plays at 33075 Hz, which
		// sounds higher and faster.
		int rate = (int)(Tracks[track_id].MyTrack.getSampleRate()*pitch);
		Tracks[track_id].MyTrack.setPlaybackRate(rate);
		Tracks[track_id].MyTrack.play();
	}

	public	void StopAudioTrack(int track_id)
	{
		Tracks[track_id].MyTrack.stop();
	}

	public	void RewindAudioTrack(int track_id)
	{
		Tracks[track_id].MyTrack.setPlaybackHeadPosition(0);
	}

	public void PlayAudioFile(String name)
	{
		// A name such as /sfx/hit.wav becomes sfx/hit.mp3, so the asset opened is the MP3 of the
		// same name; only a trailing .wav is replaced.
		name = name.substring(1); // remove / from start of name
		wiidemo.PlayAudioFile(name.replaceFirst("\\.wav$", ".mp3"));
	}

	

}
