package com.garlevex.android.coregame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Runs the game as it joins itself under Robolectric (the manifest's Acceler8FullApp and
 * CoreGameActivity) and reads what the engine stand-in was told from its log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static final Path ENGINE_LOG = Paths.get(System.getenv("ENGINE_LOG"));

	ActivityController<CoreGameActivity> controller;
	CoreGameActivity activity;
	GameBase game;

	protected static void clearEngineLog() throws IOException {
		Files.deleteIfExists(ENGINE_LOG);
	}

	protected static String engineLog() throws IOException {
		idle();
		return Files.exists(ENGINE_LOG) ? new String(Files.readAllBytes(ENGINE_LOG), "UTF-8") : "";
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startGame() {
		controller = Robolectric.buildActivity(CoreGameActivity.class);
		activity = controller.get();
		// the host's part: a device with the sensors that motion controls read
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		controller.setup();
		idle();
		game = activity.mGame;
	}

	/** Waits for another thread's work to reach the engine log. */
	static String awaitEngineLog(String expected) throws Exception {
		for (int i = 0; i < 100 && !engineLog().contains(expected); i++)
			Thread.sleep(50);
		return engineLog();
	}

	/** The host runs no GL thread: plays its part on a view's renderer (surface created and sized, three frames). */
	protected static void playGLThread(GLSurfaceView.Renderer renderer, View view) {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		for (int frame = 0; frame < 3; frame++)
			renderer.onDrawFrame(null);
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
