/*
 * Starts the game and checks what the start leaves behind: the game view as the content's first
 * child, the calls the engine log received in the order the checks need, and the demo-mode dialog
 * that follows the store reporting the full game as not owned. The log is emptied at class level,
 * before the shared start runs, so the calls made while the application comes up are kept for the
 * checks.
 */
package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1, the start: the engine log is emptied before the application starts. */
public class StartTest extends GameTest {
	@BeforeClass
	public static void emptyLogBeforeTheApplicationStarts() throws Exception {
		clearEngineLog();
	}

	@Test
	public void start() throws Exception {
		startGame();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertSame(game.mGLView, content.getChildAt(0));
		String log = engineLog();
		// With (?s), .* also spans newlines, so the pattern requires only that the first line be
		// the file-system init call with four space-free fields, the second being 0.
		assertTrue(log, log.matches("(?s)GameBase.NativeFileSystemInit \\S+ 0 \\S+ \\S+\n.*"));
		// Each contains check matches a literal run of lines, so these four calls must arrive one
		// after another in this order.
		assertTrue(log, log.contains("GameBase.SetLocale en\nGameBase.SetAppVersionString 1.0\nGameBase.SetPlatformName android\nGameBase.EnableGamePortal false\n"));
		assertTrue(log, log.contains("GameBase.NativeRegisterAsset resources/terrainracegame/terrainracegame.gml "));
		assertTrue(log, log.contains("GameBase.SetDeviceInfo robolectric robolectric\nGameBase.EnableExternalControllers true\n"));
		// The last field, false, is what the dialog below answers with its demo-mode message.
		assertTrue(log, log.contains("OnlineStoreBase.OnProductStatusChanged AndroidMarket acceler8.fullgame acceler8.fullgame false"));
		assertTrue(dialogMessage().contains("Acceler8 will continue in demo mode"));
		// the game's view sets the GL ES version, which arrives at level 8
		assertEquals(8, activity.getApplicationInfo().minSdkVersion);
	}
}
