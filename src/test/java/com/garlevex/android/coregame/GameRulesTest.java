package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

/** Rules that the jobs rest on: asset names and the landscape swap of touch coordinates. */
public class GameRulesTest extends GameTest {
	@Before
	public void startWithAnEmptyLog() throws Exception {
		startGame();
		clearEngineLog();
	}

	String assetsUnder(String root, int level) {
		StringBuilder found = new StringBuilder();
		game.mSettings.mNativeRootDirectory = root;
		game.ProcessAssets(activity.getAssets(), root, (name, offset, size, compressed) -> {
			if (name.contains("terrainracegame"))
				found.append(name).append(compressed ? " compressed" : " uncompressed");
		}, level);
		return found.toString();
	}

	@Test
	public void assetNames() {
		// the uncompressed suffix (GFSGame's ".png") is dropped from the registered name
		assertEquals("resources/terrainracegame/terrainracegame.gml uncompressed", assetsUnder("", 0));
		game.mSettings.mUncompressedFileExtension = ".mp3";
		assertEquals("resources/terrainracegame/terrainracegame.gml.png compressed", assetsUnder("", 0));
		// names drop the native root
		assertEquals("/terrainracegame/terrainracegame.gml.png compressed", assetsUnder("resources", 0));
		// no more than ten folders deep
		assertEquals("/terrainracegame/terrainracegame.gml.png compressed", assetsUnder("resources", 10));
		assertEquals("", assetsUnder("resources", 11));
	}

	@Test
	public void landscapeSwap() throws Exception {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		InputHandler cupcake = new CupcakeInputHandler(activity);
		cupcake.onTouchEvent(down, 0.5f);
		game.mDeviceInfo.mIsLandscapeByDefault = true;
		cupcake.onTouchEvent(down, 0.5f);
		game.mInputHandler.onTouchEvent(down, 0.5f);
		assertEquals("InputHandler.TouchEventDown 50 100 0\nInputHandler.TouchEventDown 100 50 0\n"
				+ "InputHandler.TouchEventDown 100 50 0\n", engineLog());
	}
}
