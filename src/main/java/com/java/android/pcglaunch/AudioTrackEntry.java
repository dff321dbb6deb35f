/*
 * Slot in DemoRenderer's track table: a track and whether it is taken.
 */
package com.java.android.pcglaunch;

import android.media.AudioTrack;

class AudioTrackEntry {
	public AudioTrack MyTrack; 
	public boolean  Used = false;
}
