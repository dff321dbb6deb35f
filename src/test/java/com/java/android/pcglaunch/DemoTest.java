/*
 * Builds the older demo activity and checks several paths. Its startup calls into the engine
 * library and the asset it registers are checked first. Touch and key events on its view are then
 * expected to reach the library as logged calls. The renderer's audio-track calls must move the
 * platform AudioTrack through playing and stopped. Last, two asset files are played one after
 * another through a shared static MediaPlayer, with Robolectric's media shadows given info for
 * each asset.
 */
package com.java.android.pcglaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.garlevex.android.coregame.GameJobsTest;
import com.garlevex.android.coregame.GameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 20: the older demo activity and its own engine library. */
public class DemoTest extends GameTest {
	@Test
	public void demoActivity() throws Exception {
		// Cleared before the activity is built, so the log holds only the demo's own startup
		// calls.
		clearEngineLog();
		wiidemo demo = Robolectric.buildActivity(wiidemo.class).setup().get();
		String log = engineLog();
		assertTrue(log, log.startsWith("wiidemo.NativeFileSystemInit " + demo.getApplicationInfo().sourceDir + " 0\n"));
		// the game file that DemoRenderer names
		assertTrue(log, log.matches("(?s).*\nwiidemo.NativeRegisterAsset resources/gauntlet/gauntlet.gml \\d+ 82\n.*"));

		DemoGLSurfaceView view = (DemoGLSurfaceView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		clearEngineLog();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// two fingers move at once
		view.dispatchTouchEvent(GameJobsTest.touch(MotionEvent.ACTION_MOVE, 12, 22, 30, 40));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// 21 is the value of KEYCODE_DPAD_LEFT.
		assertEquals("DemoGLSurfaceView.TouchEventDown 10 20 0\nDemoGLSurfaceView.TouchEventMove 12 22 0\nDemoGLSurfaceView.TouchEventMove 30 40 1\n"
				+ "DemoGLSurfaceView.KeyDown 21\nDemoGLSurfaceView.KeyUp 21\n", engineLog());

		DemoRenderer renderer = view.mRenderer;
		int track = renderer.CreateAudioTrack();
		renderer.SetAudioTrackData8(track, new byte[440], 440, 22050, 2);
		renderer.PlayAudioTrack(track, 1.5f);
		// Tracks is indexed by the value CreateAudioTrack returned.
		AudioTrack audio = renderer.Tracks[track].MyTrack;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, audio.getPlayState());
		renderer.StopAudioTrack(track);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, audio.getPlayState());
		// the host's track reports frames written, not the head, so only the call is seen here
		renderer.RewindAudioTrack(track);

		// the host's part: media info for each asset's stretch of the package, by its start
		DataSource.setFileDescriptorTransform((fd, offset) -> "package at " + offset);
		for (String asset : new String[] {"resources/terrainracegame/terrainracegame.gml.png", "resources/gauntlet/gauntlet.gml.png"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("package at " + demo.getAssets().openFd(asset).getStartOffset()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The player is read from wiidemo's static field, the one PlayAudioFile is checked
		// through.
		MediaPlayer player = ReflectionHelpers.getStaticField(wiidemo.class, "AudioPlayerObj");
		// a player in the wrong state throws, as Android's does
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The second file is played while the first may still hold the player. The test requires
		// it to end up playing, with nothing logged under the audio tag.
		renderer.PlayAudioFile("/resources/terrainracegame/terrainracegame.gml.png");
		renderer.PlayAudioFile("/resources/gauntlet/gauntlet.gml.png");
		assertTrue(player.isPlaying());
		assertEquals("[]", ShadowLog.getLogsForTag("audio").toString());
	}
}
