package com.garlevex.android.coregame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the game as it joins itself under Robolectric (the manifest's Acceler8FullApp and
 * CoreGameActivity) and reads what the engine stand-in was told from its log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static final Path ENGINE_LOG = Paths.get(System.getenv("ENGINE_LOG"));

	CoreGameActivity activity;
	GameBase game;

	static void clearEngineLog() throws IOException {
		Files.deleteIfExists(ENGINE_LOG);
	}

	static String engineLog() throws IOException {
		idle();
		return Files.exists(ENGINE_LOG) ? new String(Files.readAllBytes(ENGINE_LOG), "UTF-8") : "";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startGame() {
		activity = Robolectric.buildActivity(CoreGameActivity.class).setup().get();
		idle();
		game = activity.mGame;
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
