package com.garlevex.android.coregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.zeemote.zc.Controller;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.JoystickEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** The game's jobs, each through the app as it joins itself. */
public class GameJobsTest extends GameTest {
	/**
	 * The view's renderer, the object the engine's calls come through; set in setUp for each test.
	 */
	GameRenderer renderer;

	@Before
	public void startWithAnEmptyLog() throws Exception {
		// the host's part: every media file is playable
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		startGame();
		// Startup's own engine calls are cleared next, so they never show in a test's expected
		// log.
		renderer = game.mGLView.mRenderer;
		clearEngineLog();
	}

	/**
	 * Builds a multi-pointer event from x,y pairs, and pointer i gets id i, so ids equal indices.
	 * An odd trailing value is dropped by the integer halving; for example, three values make one
	 * pointer.
	 */
	public static MotionEvent touch(int action, float... xy_pairs) {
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
		// Down and event times, meta and button state, device, edge flags, source and flags are
		// all zero; both precisions are 1.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static boolean wakeLockHeld() {
		// Only the most recently created wake lock is checked, which is the game's screen lock
		// here.
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	/**
	 * An empty file in the game's data folder is enough, since setUp makes the shadowed media
	 * player accept any source not given an exception.
	 */
	File dataFile(String name) throws Exception {
		File file = new File(WadFileReader.GetSDDataDir(activity), name);
		file.createNewFile();
		return file;
	}

	@Test
	public void rendering() throws Exception {
		// Null stands in for the GL objects, so this passes only while the renderer leaves them
		// unused.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 240, 352);
		renderer.onDrawFrame(null);
		// Each GL callback maps to engine calls in order: creation to NativeInit with the game's
		// main file, the size to NativeResize, and the frame to SetAppWaiting false and then
		// NativeUpdate.
		assertEquals("GameRenderer.NativeInit \"resources/terrainracegame/terrainracegame.gml\" 35 null\n"
				+ "GameRenderer.NativeResize 240 352\nGameBase.SetAppWaiting false\nGameRenderer.NativeUpdate\n", engineLog());
	}

	@Test
	public void pauseAndResume() throws Exception {
		// Music is started so the pause below can be seen to stop it and the resume to restart it.
		dataFile("theme.mp3");
		renderer.LoadMusic("theme.mp3");
		renderer.PlayMusic(-1);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Startup takes one Wi-Fi lock; pausing must release it and resuming take it back.
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		controller.pause();
		// Pausing sends the engine NativeSuspend and nothing else, while the screen lock, Wi-Fi
		// lock and music all stop.
		assertEquals("GameRenderer.NativeSuspend\n", engineLog());
		assertFalse(wakeLockHeld());
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		assertFalse(game.mSoundPlayer.MusicPlayer.isPlaying());
		controller.resume();
		// Only the last entry is pinned, so other calls may come before the resume.
		assertTrue(engineLog().endsWith("GameRenderer.NativeResume\n"));
		// GFSGame keeps the screen awake always
		assertTrue(wakeLockHeld());
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		assertTrue(game.TheWifiLock.isHeld());
		assertTrue(game.mSoundPlayer.MusicPlayer.isPlaying());
	}

	@Test
	public void touch() throws Exception {
		// Marks pointer index 1 as the acting pointer (1 << 8); the handler reads it back with the
		// mask and shift.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 300, 40));
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 104, 208, 300, 44));
		// With no index bits, the pointer-up event acts on index 0, the first pointer.
		game.mGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 104, 208, 300, 44));
		// The view's scale here is 0.75: (100, 200) becomes (75, 150), (300, 40) becomes (225,
		// 30), and the move to (300, 44) gives (225, 33).
		assertEquals("InputHandler.TouchEventDown 75 150 0\nInputHandler.TouchEventDown 225 30 1\n"
				+ "InputHandler.TouchEventMove 78 156 0\nInputHandler.TouchEventMove 225 33 1\n"
				+ "InputHandler.TouchEventUp 78 156 0\n", engineLog());
	}

	@Test
	public void keysTrackballAndGamePad() throws Exception {
		GameView view = game.mGLView;
		// Menu and volume-up presses reach no engine call, as the expected log shows.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		GameBase.ShowKeyboard();
		// While the keyboard is shown, releasing A logs AsciiKeyPress 97 and KeyUp 29. After
		// HideKeyboard, releasing B logs only KeyUp 30.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		GameBase.HideKeyboard();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
		// A trackball move is logged as JoystickEventMove on controller 4, with its raw 0.5 and
		// -1.
		view.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, -1, 0));
		// the host's part: a game pad's stick, with the device and ranges that the handler reads
		MotionEvent stick = touch(MotionEvent.ACTION_MOVE, -0.25f, 0.75f);
		stick.setSource(InputDevice.SOURCE_JOYSTICK);
		shadowOf(stick).setDevice(InputDeviceBuilder.newBuilder().setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build());
		view.dispatchGenericMotionEvent(stick);
		// a move from a game pad just unplugged comes with no device
		MotionEvent unplugged = touch(MotionEvent.ACTION_MOVE, 1, 0);
		unplugged.setSource(InputDevice.SOURCE_JOYSTICK);
		// The expected log shows the values 1 and 0 still reaching the engine on controller 0,
		// even with no device to read ranges from.
		view.dispatchGenericMotionEvent(unplugged);
		assertEquals("InputHandler.KeyDown 21\nInputHandler.KeyUp 21\nInputHandler.AsciiKeyPress 97\nInputHandler.KeyUp 29\n"
				+ "InputHandler.KeyUp 30\nInputHandler.JoystickEventMove 4 0.5 -1\nInputHandler.JoystickEventMove 0 -0.25 0.75\n"
				+ "InputHandler.JoystickEventMove 0 1 0\n", engineLog());
	}

	@Test
	public void motionControls() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.5f, 0}).build());
		// An accelerometer reading alone logs nothing; once a magnetometer reading arrives,
		// acceleration and orientation go out together.
		assertEquals("", engineLog());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {0, 20, -40}).build());
		String log = engineLog();
		// Orientation values are matched only as three tokens, since they come from the computed
		// rotation.
		assertTrue(log, log.matches("InputHandler.SetDeviceAcceleration 0 9.5 0\nInputHandler.SetDeviceOrientation \\S+ \\S+ \\S+\n"));
	}

	@Test
	public void saveFiles() throws Exception {
		byte[] read = new byte[16];
		// With the card unmounted, the save round-trips through the game's own storage alone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(renderer.OpenGameDataFileForWrite("save.dat"));
		renderer.GameDataFileWrite("lap 1".getBytes(), 5);
		renderer.CloseWriteGameDataFile();
		assertTrue(renderer.OpenGameDataFileForRead("save.dat"));
		// The read returns the count actually read, 5, though 16 bytes were offered.
		assertEquals(5, renderer.GameDataFileRead(read, 16));
		renderer.CloseReadGameDataFile();
		assertEquals("lap 1", new String(read, 0, 5));

		// with the card mounted, a copy goes to the card too, and that copy is read back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		renderer.OpenGameDataFileForWrite("save.dat");
		renderer.GameDataFileWrite("lap 2".getBytes(), 5);
		renderer.CloseWriteGameDataFile();
		// The copy's place on the card: android/data/<package>/files under the external storage
		// root.
		File sd_copy = new File(Environment.getExternalStorageDirectory(), "android/data/" + activity.getPackageName() + "/files/save.dat");
		assertEquals("lap 2", new String(Files.readAllBytes(sd_copy.toPath())));
		// Only the card copy is changed, so reading back "lap 3" shows the card copy is read
		// before the internal one.
		Files.write(sd_copy.toPath(), "lap 3".getBytes());
		renderer.OpenGameDataFileForRead("save.dat");
		renderer.GameDataFileRead(read, 16);
		renderer.CloseReadGameDataFile();
		assertEquals("lap 3", new String(read, 0, 5));
	}

	@Test
	public void music() throws Exception {
		dataFile("theme.mp3");
		renderer.LoadMusic("theme.mp3");
		// Played with 1, the track does not loop, as the assertion below shows.
		renderer.PlayMusic(1);
		renderer.SetMusicVolume(0.5f);
		MediaPlayer player = game.mSoundPlayer.MusicPlayer;
		assertTrue(player.isPlaying());
		assertFalse(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		assertEquals("theme.mp3", renderer.GetCurrentMusic());
		renderer.StopMusic();
		// The stop shows only after the main looper has run.
		idle();
		assertFalse(player.isPlaying());
		// neither in the data folder nor a raw resource: nothing to play
		renderer.LoadMusic("no-such-track.mp3");
		assertNull(game.mSoundPlayer.MusicPlayer);
		// a file in the data folder that the player cannot open
		File broken = dataFile("broken.mp3");
		// Makes the shadowed player throw when handed this file, as an unreadable file would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.fromFile(broken)), new IOException("unreadable"));
		renderer.LoadMusic("broken.mp3");
		assertNull(game.mSoundPlayer.MusicPlayer);
	}

	/**
	 * Counts DoCheck calls in place of a real licence check.
	 */
	static class CountingDRM extends NullDRM {
		int mChecks;

		@Override
		public void DoCheck() {
			mChecks++;
		}
	}

	@Test
	public void dialogs() throws Exception {
		// Indexed by dialog id, so each entry sits in its id's slot; the null slots belong to no
		// tested id.
		String[] messages = {null, "licensed", "licence error", "Successfully posted on facebook!", null,
				"Please ensure that you are connected to a wifi network", "licence message"};
		for (int id : new int[] {GameBase.DIALOG_LICENSED_ID, GameBase.DIALOG_LICENSE_ERROR_ID, GameBase.FACEBOOK_STORY_POSTED_ID,
				GameBase.DIALOG_CHECK_WIFI, GameBase.DIALOG_LICENSE_MESSAGE}) {
			// Set for each id, so dialogs built from the status text show the entry; the others
			// must show that same text on their own.
			GameBase.mLicenseStatusText = messages[id];
			AlertDialog dialog = (AlertDialog) game.OnCreateDialog(id);
			dialog.show();
			assertEquals(messages[id], dialogMessage());
		}
		// The achievement id builds no dialog here.
		assertNull(game.OnCreateDialog(GameBase.OPENFEINT_ACHIEVEMENT_UNLOCKED_ID));

		CountingDRM drm = new CountingDRM();
		game.mDRMSystem = drm;
		game.OnDRMCheckFailure("not licensed");
		AlertDialog not_licensed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("not licensed", dialogMessage());
		// The positive button runs the DRM check again, exactly once, after the looper runs.
		not_licensed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, drm.mChecks);
		// The negative button on the same dialog finishes the activity.
		not_licensed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameController() throws Exception {
		ZeeMoteInput pad = game.mZeemote;
		Controller zeemote = new Controller(1);
		// The press logs KeyDown 19 and the release logs KeyUp 302, both on the engine's
		// controller 0.
		pad.buttonPressed(new ButtonEvent(zeemote, 0, 1));
		pad.buttonReleased(new ButtonEvent(zeemote, 2, 0));
		// Stick values are scaled into -1..1: 127 becomes 1 and -127 becomes -1.
		pad.joystickMoved(new JoystickEvent(zeemote, 127, -127));
		pad.disconnected(new DisconnectEvent(zeemote));
		// A disconnect releases the screen wake lock, and a reconnect takes it again.
		assertFalse(wakeLockHeld());
		pad.connected(new ControllerEvent(zeemote));
		assertTrue(wakeLockHeld());
		assertEquals("InputHandler.KeyDown 19\nInputHandler.KeyUp 302\nInputHandler.JoystickEventMove 0 1 -1\n"
				+ "InputHandler.SetControllerDisconnected 0\nInputHandler.SetControllerConnected 0\n", engineLog());

		// SyncExternalDevices asks for Bluetooth, and connects once it is granted
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(false);
		renderer.SyncExternalDevices();
		idle();
		// With Bluetooth off, the sync asks the user through an enable request started for a
		// result.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(bluetooth).setEnabled(true);
		// An OK result with the adapter now on sends the connection attempt, which logs under the
		// controller UI tag.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertFalse(ShadowLog.getLogsForTag("ControllerAndroidUi").isEmpty());
	}

	@Test
	public void pages() throws Exception {
		renderer.ShowWebPage("http://www.example.com/help");
		// A plain web page opens as a VIEW intent carrying the address unchanged.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.example.com/help", page.getDataString());
		renderer.ShowStoreWebPage("com.garlevex.android.acceler8full");
		// The store page is the market details page with the package as its id.
		assertEquals("http://market.android.com/details?id=com.garlevex.android.acceler8full",
				shadowOf(activity).getNextStartedActivity().getDataString());
		game.mSettings.mStoreButtonOverride = true;
		renderer.ShowStoreWebPage("com.garlevex.android.acceler8full");
		renderer.ShowInfoPage();
		// With the store override set, neither the store page nor the info page starts an
		// activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		renderer.ShareSocialNetworkMessage("New record", "I raced the track in 1:02");
		// The share starts a chooser, and the SEND intent with subject and text rides in its
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("New record", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I raced the track in 1:02", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebook() throws Exception {
		// Startup's licence message is the latest dialog, so a different latest dialog means the
		// share dialog has appeared.
		Dialog licence_message = ShadowDialog.getLatestDialog();
		renderer.PublishOnFacebook("I won the cup & the race");
		// Polls for up to 100 rounds of 20 ms, idling each time, while the share thread posts to
		// the UI thread.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == licence_message; i++) {
			Thread.sleep(20);
			idle();
		}
		Dialog share = ShadowDialog.getLatestDialog();
		WebView page = (WebView) share.findViewById(R.id.WebView01);
		// URLEncoder turns each space into "+" and "&" into "%26", so the story stays one
		// parameter.
		assertEquals("https://m.facebook.com/sharer.php?t=I+won+the+cup+%26+the+race", shadowOf(page).getLastLoadedUrl());
		// Pages under the share address stay in the dialog, including the confirmation step.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.facebook.com/sharer.php?t=x&confirm=1"));
		// a signed-out user signs in first, in the dialog
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"https://m.facebook.com/login.php?next=https%3A%2F%2Fm.facebook.com%2Fsharer.php%3Ft%3Dx"));
		assertTrue(share.isShowing());
		// Any other page ends the share: the client takes the load, closes the dialog and, after
		// idle, shows the posted message.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.facebook.com/home.php"));
		idle();
		assertFalse(share.isShowing());
		assertEquals("Successfully posted on facebook!", dialogMessage());
	}

	@Test
	public void analytics() throws Exception {
		renderer.TrackAnalyticsEvent("race", "won", "track 1", 3);
		renderer.TrackAnalyticsPageView("menu");
		// Nothing is dispatched while the game runs.
		assertTrue(ShadowLog.getLogsForTag("GAServiceManager").isEmpty());
		// Pausing dispatches the queued event and page view, along with the two custom dimensions
		// that the assertions list.
		controller.pause();
		String dispatched = ShadowLog.getLogsForTag("GAServiceManager").toString();
		assertTrue(dispatched, dispatched.contains("dispatch UA-00000000-1 event race/won/track 1/3"));
		assertTrue(dispatched, dispatched.contains("dispatch UA-00000000-1 view menu"));
		assertTrue(dispatched, dispatched.contains("dispatch UA-00000000-1 dimension 1=" + Build.VERSION.RELEASE));
		assertTrue(dispatched, dispatched.contains("dispatch UA-00000000-1 dimension 2=1.0"));
	}

	@Test
	public void purchasesAndExit() throws Exception {
		// the app's store, the Android Market licensing, lists no owned products
		assertEquals("", renderer.RequestPlatformOwnedProducts("AndroidMarket"));
		renderer.DisableScreenLock();
		// DisableScreenLock leaves the wake lock released, and EnableScreenLock holds it again.
		assertFalse(wakeLockHeld());
		renderer.EnableScreenLock();
		assertTrue(wakeLockHeld());
		renderer.ExitApp();
		// ExitApp finishes the activity only once the main looper has run.
		idle();
		assertTrue(activity.isFinishing());
	}
}
