package com.java.android.pcglaunch;

import android.view.ViewGroup;

import com.garlevex.android.coregame.GameTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the older demo activity under Robolectric, its host, with the GL thread's part played on
 * its view's renderer. Prints the demo's log and what the engine stand-in was told.
 * Run: mvn -q test -Dtest=StartDemo
 */
public class StartDemo extends GameTest {
	@BeforeClass
	public static void beforeTheApplicationStarts() throws Exception {
		// Emptied before the activity is built, so the printed log holds every engine call it
		// makes.
		clearEngineLog();
		// Android log calls are printed as they are made.
		ShadowLog.stream = System.out;
	}

	@Test
	public void start() throws Exception {
		wiidemo demo = Robolectric.buildActivity(wiidemo.class).setup().get();
		idle();
		DemoGLSurfaceView view = (DemoGLSurfaceView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		playGLThread(view.mRenderer, view);
		System.out.println("Engine log:\n" + engineLog());
	}
}
