package com.garlevex.android.coregame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, its host: CoreGameActivity under the manifest's
 * Acceler8FullApp, with the GL thread's part played on the game view's renderer. Prints the game's
 * log, the dialog on screen and what the engine stand-in was told. Run: mvn -q test -Dtest=StartGame
 */
public class StartGame extends GameTest {
	@BeforeClass
	public static void beforeTheApplicationStarts() throws Exception {
		// Emptied before the game starts, so the printed log holds every engine call from the
		// start on.
		clearEngineLog();
		// Android log calls are printed as they are made.
		ShadowLog.stream = System.out;
	}

	@Test
	public void start() throws Exception {
		startGame();
		playGLThread(game.mGLView.mRenderer, game.mGLView);
		System.out.println("Dialog on screen: " + dialogMessage());
		System.out.println("Engine log:\n" + engineLog());
	}
}
