package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Job 10, the sound players of older platforms, and the SoundPool player's slots. */
public class SoundPlayersTest extends GameTest {
	@Before
	public void startWithAnEmptyLog() throws Exception {
		// The game is started before the log is emptied, so each test sees only the engine calls
		// it makes itself.
		startGame();
		clearEngineLog();
	}

	@Test
	public void olderPlatformsSound() throws Exception {
		SoundPlayerSoundPool pool = new SoundPlayerSoundPool(game);
		File hit = new File(WadFileReader.GetSDDataDir(activity), "hit.ogg");
		// An empty file is enough: the test checks which path is played, not what is heard.
		hit.createNewFile();
		int slot = pool.LoadAudioFile("hit.ogg");
		int stream = pool.PlayAudioSample(slot, 0);
		assertTrue(shadowOf(pool.GameSounds).wasPathPlayed(hit.getPath()));
		pool.StopAudioSample(slot, stream);

		SoundPlayerAudioTrack player = new SoundPlayerAudioTrack(game);
		// one channel for the mono track
		String log = awaitEngineLog("SoundPlayerAudioTrack.FetchAudioData 1024 1 22050\n");
		// The log was emptied before the track was made, so startsWith shows this was the first
		// engine call.
		assertTrue(log.startsWith("SoundPlayerAudioTrack.FetchAudioData 1024 1 22050\n"));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.mAudioTrack.getPlayState());
		player.OnPause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, player.mAudioTrack.getPlayState());
		player.OnResume();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.mAudioTrack.getPlayState());
		// destroyed: the stream ends and the track is freed
		player.OnDestroy();
		// join returns quietly after 5 seconds, so isAlive is what tells a stopped thread from a
		// hung one.
		player.mUpdateThread.join(5000);
		assertFalse(player.mUpdateThread.isAlive());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, player.mAudioTrack.getState());
	}

	@Test
	public void soundPoolSlots() throws Exception {
		SoundPlayerSoundPool pool = new SoundPlayerSoundPool(game);
		new File(WadFileReader.GetSDDataDir(activity), "a.ogg").createNewFile();
		new File(WadFileReader.GetSDDataDir(activity), "b.ogg").createNewFile();
		// a name already loaded keeps its slot
		assertEquals(0, pool.LoadAudioFile("a.ogg"));
		assertEquals(1, pool.LoadAudioFile("b.ogg"));
		assertEquals(0, pool.LoadAudioFile("a.ogg"));
		// neither on the card nor among the assets: the slot is named but never plays
		int missing = pool.LoadAudioFile("missing.ogg");
		// Slots go in order of first load, so the third new name gets 2.
		assertEquals(2, missing);
		assertEquals(-1, pool.PlayAudioSample(missing, 0));
		// nothing plays while the game waits for an activity
		GameBase.WaitForActivity = true;
		assertEquals(-1, pool.PlayAudioSample(0, 0));
		// The flag is static and seen by every test, so it is set back at once.
		GameBase.WaitForActivity = false;
		assertTrue(pool.PlayAudioSample(0, 0) != -1);
		// once all 60 slots are named, another name gets none, though its file is there
		new File(WadFileReader.GetSDDataDir(activity), "60.ogg").createNewFile();
		// Slots 0 to 2 are taken, so 3 to 59 fill the 60; these names have no file, and a missing
		// file still takes a slot.
		for (int i = 3; i < 60; i++)
			assertEquals(i, pool.LoadAudioFile(i + ".ogg"));
		assertEquals(-1, pool.LoadAudioFile("60.ogg"));
	}
}
