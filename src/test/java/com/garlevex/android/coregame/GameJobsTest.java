package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

/** The game's jobs, each through the app as it joins itself. */
public class GameJobsTest extends GameTest {
	@Before
	public void startWithAnEmptyLog() throws Exception {
		startGame();
		clearEngineLog();
	}

	static MotionEvent touch(int action, float... xy_pairs) {
		int count = xy_pairs.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy_pairs[2 * i];
			coords[i].y = xy_pairs[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touch() throws Exception {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 300, 40));
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 104, 208, 300, 44));
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 104, 208, 300, 44));
		assertEquals("InputHandler.TouchEventDown 75 150 0\nInputHandler.TouchEventDown 225 30 1\n"
				+ "InputHandler.TouchEventMove 78 156 0\nInputHandler.TouchEventMove 225 33 1\n"
				+ "InputHandler.TouchEventUp 78 156 0\n", engineLog());
	}
}
