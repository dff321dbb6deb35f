/*
 * Base class that connects an Android activity to a native game library and drives its startup,
 * lifecycle, licensing dialogs, network discovery and save-file I/O. The constructor calls the
 * subclass hook OnInit and loads the native libraries. OnApplicationInit hands file-system paths,
 * locale and version to native code. StartGame then runs InitialiseGame, which registers packaged
 * assets, picks a sound player, takes the Wi-Fi and wake locks, and moves through IncrementIntro
 * to OnReadyForMainActivity, where the GL view and input handler are built. Static native methods
 * and static callbacks reach the single live instance through TheGame. Discovery requests go to
 * Bluetooth or Wi-Fi according to mSettings.UseBlueToothDiscovery.
 */
package com.garlevex.android.coregame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements both the DRM and the Bluetooth discovery callback interfaces, so one object receives
 * licence results and device-discovery events and can forward them to native code or dialogs.
 */
public abstract class GameBase implements DRMSystem.DRMSystemCallback, BluetoothDiscovery.BluetoothDiscoveryCallback  {
	/**
	 * Null until ActivateBluetooth first creates it, which is why the network helpers check it
	 * before use.
	 */
	BluetoothDiscovery mBlueTooth;
	/**
	 * Static log tag, also used to build the Bluetooth service name in ActivateBluetooth;
	 * OnDestroy sets it to null.
	 */
	public static String TAG = "MiniSquadron";
	public String PRODUCT_NAME = "MiniSquadron";

	/**
	 * A load failure is logged and reported, not rethrown, so the first later native call is what
	 * fails, with UnsatisfiedLinkError, which several callers catch.
	 */
	public void LoadNativeLibrary(String library_name) {
		try {
			System.loadLibrary(library_name);
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "unable to load native library " + library_name);
			AnalyticsBase.ReportException(e.toString(), true);			
		}    			
	}

	/**
	 * Runs from the base constructor before the libraries load, so a subclass can change mSettings
	 * (for example mNativeLibraryName) here; by Java rules it also runs before the subclass's own
	 * field initialisers.
	 */
	protected abstract void OnInit();
	
	/**
	 * Defaults a subclass may change in OnInit; mNativeLibraryName is read in the constructor,
	 * most other fields only later in InitialiseGame, IncrementIntro and OnReadyForMainActivity.
	 */
	public class GameSettings {
		public boolean mAutoInit = true;
		public String mPlatformName = "android";		// platform name passed to native code
		public boolean mEnableMotionControls = false;	// enable reading device sensors for accelerometer and orientation etc
		public boolean mEnableExternalControllers = false;
		public boolean mAutoChooseGLContext = true;
		public int mGLVersion = 1;         				// default to GLES1.0
		public float mRenderSurfaceScale = 0.75f;		// render surface size relative to the screen
		/**
		 * Used by ProcessAssets to decide which assets are registered as uncompressed and stripped
		 * of this suffix.
		 */
		public String mUncompressedFileExtension = ".mp3";
		public String mNativeRootDirectory = "resources";//prefix to use for all native file lookups
		public boolean UseOpenFeint = true;
		public boolean mAutoInitGamePortal = true;		//auto-login to the game portal
		public boolean mInitGamePortalOnAppStartup = false; //false = sign in to game portal once the main activity is ready. true = sign in on app startup
		public boolean UseBlueToothDiscovery = false;
		public boolean mKeepAwakeAlways = false;		//if true keep screen on always
		public String mNativeLibraryName = "minisquadron";//name of main library
		public String mStoreURLPrefix = "http://market.android.com/details?id=";
		public boolean mStoreButtonOverride = false;
		public String mStoreButtonTextOverride = "";	//text to show on the store button
		public boolean mAsyncMusicPlaying = true;
		public boolean mUseSoundPoolAudio = false;		//true to use the sound pool player instead of audio track
		public boolean mNoIntroPhase = true;			//if true then skip the intro phase
	}
	public GameSettings mSettings = new GameSettings();
	public InAppAds mAds = null;
	
	public OnlineStoreBase mOnlineStore;
	public AnalyticsBase mAnalytics = null;
	public GamePortalBase mGamePortal;
	
	public GameView mGLView;
	/**
	 * Static streams shared by the open, read, write and close callbacks below, so only one save
	 * file can be open for reading and one for writing at a time.
	 */
	public static FileInputStream SavedGameDataInputStream;
	public static FileOutputStream SavedGameDataOutputStream;
	public static FileInputStream SDSavedGameDataInputStream; //optional SD card input stream
	public static FileOutputStream SDSavedGameDataOutputStream;//optional SD card output stream

	public InputHandler mInputHandler;		
	public Activity mGameActivity;
	/**
	 * Set in the constructor and cleared in OnDestroy; every static method that dereferences it
	 * needs a live instance.
	 */
	public static GameBase TheGame;

	public ViewGroup mParentView, mOverlayView;
	public EditText mTextEditor;
	
	boolean mWantsGamePortalAutoLogin = false;
	
	/**
	 * Fixed identifiers passed to BluetoothDiscovery, one for discovery and one for play.
	 */
	UUID mAppUUID, mBTPlayUUID;

	/**
	 * Created in InitialiseGame and made non-reference-counted, so a single release undoes any
	 * number of acquires.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	public class DeviceInfo
	{
		public boolean mIsLandscapeByDefault;//true if device normal orientation is landscape
	}
	public DeviceInfo mDeviceInfo = new DeviceInfo();
	
	/**
	 * TheGame is assigned before OnInit, so subclass code in OnInit can already use the static
	 * helpers. The optional second library is loaded the same way, so its absence is only logged.
	 */
	public GameBase() {

		mAppUUID = UUID.fromString("075f9ab0-dbaf-11df-937b-0800200c9a66");
		mBTPlayUUID = UUID.fromString("eec1d060-e7aa-11df-9492-0800200c9a66");

		
		Log.d(TAG, "1");
		TheGame = this;
		//do one time application init
		Log.d(TAG, "running on " + Build.MANUFACTURER + " " + Build.MODEL);
		OnInit();
	
		LoadNativeLibrary(mSettings.mNativeLibraryName);
		//load optional sub library
		LoadNativeLibrary("api10");

	}
	
	public void PostNativeInit() {	}
	
	
	/**
	 * Any exception from the portal turns the portal off instead of propagating; on success native
	 * code is told whether the portal is enabled, following the settings flag.
	 */
	public void InitGamePortal() {
		if (mGamePortal != null) {
			try {
				mGamePortal.InitGamePortal(true, this);
				EnableGamePortal(mSettings.UseOpenFeint);
			} catch (Exception e) {
				mGamePortal.Enable(false);
			}
		}
	}

	    
	/**
	 * Must run before anything that uses mGameActivity, since InitialiseGame and every later step
	 * read it.
	 */
	public void StartGame(Activity activity) {
		mGameActivity = activity;

		InitialiseGame();
	}
	/**
	 * Compares the current display size, so 800x480 gives true and 480x800 gives false; a square
	 * display counts as portrait.
	 */
	void UpdateDeviceInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        mGameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        mDeviceInfo.mIsLandscapeByDefault = dm.widthPixels > dm.heightPixels;
}
	protected void PreInitialiseGame() {
		
	}
	
	/**
	 * Order matters: the DRM system is initialised with the activity first, assets are registered
	 * before native code can look them up, and IncrementIntro runs last because it may create the
	 * GL view at once. Native calls are wrapped individually so a missing library only skips that
	 * call.
	 */
	protected void InitialiseGame() {
		PreInitialiseGame();
		
		 
		// Whatever DRMSystem is in mDRMSystem at this point is the one initialised, so a subclass
		// must replace it in OnInit or PreInitialiseGame.
		mDRMSystem.Init(mGameActivity, this);	 
	
		Log.d(TAG, "4");

		AssetManager assetManager = mGameActivity.getAssets();
		//load all the assets
		RegisterFileSystem(assetManager, mSettings.mNativeRootDirectory);
		Log.d(TAG, "5");
		// A player already assigned by a subclass is kept. On SDK 9 and later SoundPlayerBase is
		// used and mUseSoundPoolAudio is ignored; for example SDK "8" gives 8, which is below 9,
		// so the audio-track player is used unless the sound-pool flag is set.
		if (mSoundPlayer == null) {
			if (Integer.parseInt(Build.VERSION.SDK) >= 9 ) {
				mSoundPlayer = new SoundPlayerBase(this);
				} else {
					if (mSettings.mUseSoundPoolAudio)
						mSoundPlayer = new SoundPlayerSoundPool(this);
					else
						mSoundPlayer = new SoundPlayerAudioTrack(this);
				}
				
		}
		Log.d(TAG, "6");		
		GetWifiLock();

		WifiDiscovery = new MiniSquadronWifiDiscovery(this);
		
		try {
			SetUseBluetoothDiscovery(mSettings.UseBlueToothDiscovery);
		} catch (UnsatisfiedLinkError e) {
				AnalyticsBase.ReportException(e.toString(), false);
		}
		//get device info and pass info back to native code
		try {
			SetDeviceInfo(Build.MANUFACTURER, Build.MODEL);
		} catch (UnsatisfiedLinkError e) {
				AnalyticsBase.ReportException(e.toString(), false);
		}
		
		UpdateDeviceInfo();

		Log.d(TAG, "7");
		// A stored "auto_init_game_portal" value overrides the default in mSettings; when the key
		// is absent the current setting is kept.
		SharedPreferences settings = mGameActivity.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		mSettings.mAutoInitGamePortal = settings.getBoolean("auto_init_game_portal", mSettings.mAutoInitGamePortal);
		PowerManager pm = (PowerManager) mGameActivity.getSystemService(Context.POWER_SERVICE);
		// Bright screen lock that also keeps the screen on briefly after release; it is held only
		// while mKeepAwakeAlways is set or during network discovery.
		mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "MyWakeLock");
		mWakeLock.setReferenceCounted(false);
		if (mSettings.mKeepAwakeAlways) {
			EnableScreenLock();}
		
		try {
			EnableExternalControllers(mSettings.mEnableExternalControllers);
		} catch (UnsatisfiedLinkError e) {
				AnalyticsBase.ReportException(e.toString(), false);
		}
		
		// An empty override string means native code keeps its own store button text.
		if (mSettings.mStoreButtonTextOverride.length() != 0)
			SetStoreButtonTextOverride(mSettings.mStoreButtonTextOverride);
		InitZeemote();
		
		if (mOnlineStore != null)
			mOnlineStore.Init(mGameActivity);
		
		OnInitialised();
		
		InitAds();
		
		IncrementIntro();
	}

	protected void OnInitialised()
	{
	//	callback to activity
	}
	
	public void SetDeviceID(String id) {

		
	}
	

	
	//DEVICE ID EXTRACTION
	public String GetDeviceID()
	{
		return Settings.Secure.getString(TheGame.mGameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		
	}
	/**
	 * Starts at -1 so the first UpdateIntro call moves it to state 0.
	 */
	protected int IntroState = -1;
    /**
     * With the intro disabled, sign-in happens here only when a portal exists, auto-init is on and
     * sign-in was not already done at app startup in OnApplicationInit. OnReadyForMainActivity
     * then runs on the caller's thread.
     */
    public void IncrementIntro()
    {
    	if (mSettings.mNoIntroPhase) 
    	{
    		//intro is disabled so go straight to main activity
			if (mGamePortal != null && mSettings.mAutoInitGamePortal) {
				if (!mSettings.mInitGamePortalOnAppStartup)
					mGamePortal.SignIn();
			}
			OnReadyForMainActivity();

    	} else {
    		//run intro in UI thread
        	mGameActivity.runOnUiThread(new Runnable() { public void run() { UpdateIntro(); } });
    	}
    }
    /**
     * Each call advances IntroState by one; the main view is built only when OnIntroStateChanged
     * returns true, so with the default (always true) the first call, at state 0, finishes the
     * intro. A false result leaves the view uncreated until UpdateIntro is called again.
     */
    public void UpdateIntro()
    {
		IntroState++;		
		if (OnIntroStateChanged(IntroState)) {
			mGameActivity.runOnUiThread(new Runnable() { public void run() { 
				if (mGamePortal != null && mSettings.mAutoInitGamePortal) {
					if (!mSettings.mInitGamePortalOnAppStartup)
						mGamePortal.SignIn();
				}

					OnReadyForMainActivity(); } });
		}

    }

    public boolean OnIntroStateChanged(int state) {
    	return true;
    }

    /**
     * The notice appears only when a portal exists, the portal flag is on and auto-init is off.
     * The flag is committed before the dialog is shown, so the notice is shown at most once per
     * install.
     */
    public void OnNativeIntroComplete() {
    	if (mGamePortal != null && mSettings.UseOpenFeint && !mSettings.mAutoInitGamePortal) {
    		SharedPreferences settings = mGameActivity.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    		boolean done_notice = settings.getBoolean("done_game_portal_autoinit_notice", false);
    		if (!done_notice) {
    			//only show the game portal notice once
    			SharedPreferences.Editor editor = settings.edit();
    			editor.putBoolean("done_game_portal_autoinit_notice", true);
    			editor.commit();
    			AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);
    			builder.setMessage("Openfeint allows your high scores to to be shared across the world. Tap the icon in the bottom right corner to join/sign in")
    			.setCancelable(false)
    			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.cancel();
    				}
    			});
    			AlertDialog alert = builder.create();
    			alert.show();
    		}
    	}
    }

    /**
     * The view goes into mParentView when one was supplied, filling it, and otherwise becomes the
     * activity's whole content view. Focus is requested on the UI thread so key events reach the
     * view.
     */
    public void OnReadyForMainActivity() {

		mGLView = GameView.newInstance(mGameActivity, this, mSettings.mAutoChooseGLContext, true, mSettings.mGLVersion, mSettings.mRenderSurfaceScale);

		mInputHandler = InputHandler.newInstance(mGameActivity, mSettings.mEnableMotionControls);

		mGLView.SetInputHandler(mInputHandler);					
		
		//WHERE TO PUT GLVIEW
		if (mParentView != null)
			mParentView.addView(mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		else
			mGameActivity.setContentView(mGLView);
		mInputHandler.SetGameView(mGLView);
		mGameActivity.runOnUiThread(new Runnable() { public void run() { if (mGLView != null) mGLView.requestFocus();  } });					
		Log.d(TAG, "8");
    }


	/**
	 * Does nothing before InitialiseGame has created the lock; because the lock is not reference
	 * counted, repeated calls are harmless.
	 */
	void EnableScreenLock() {
		if (mWakeLock != null)
		mWakeLock.acquire();
	}
	/**
	 * The isHeld check makes a release without a matching acquire a no-op.
	 */
	void DisableScreenLock() {
		if (mWakeLock != null)
		if (mWakeLock.isHeld())
			mWakeLock.release();
	}


	/**
	 * Static entry point that reaches the DRM system through TheGame; results come back through
	 * the OnDRMCheck callbacks.
	 */
	public static void DoLicenseCheck() {
		TheGame.mDRMSystem.DoCheck();
	}

	/**
	 * Holds the message for the licence dialogs; it is written by displayResult before the dialog
	 * is requested, and the dialog builders read it when they create the dialog.
	 */
	static String mLicenseStatusText;

	private void displayResult(String result) {
		mLicenseStatusText = result;
	}
	
	/**
	 * The Bluetooth request codes are passed to startActivityForResult and matched in
	 * onActivityResult; the server code only selects a branch in ActivateBluetooth and is never
	 * sent as a request code.
	 */
	static final int REQUEST_ENABLE_BT_FOR_SERVER = 1;
	static final int REQUEST_ENABLE_BT_FOR_CLIENT = 2;
	
	static final int REQUEST_ENABLE_BT_DISCOVERABILITY = 3;
	static final int REQUEST_ENABLE_BT_FOR_EXTERNAL_DEVICES = 4;
	
	/**
	 * Wraps showDialog in a Runnable so the dialog is always shown on the UI thread, whatever
	 * thread asks for it.
	 */
	class DialogLauncher
	implements Runnable {
		DialogLauncher(int code) {
			mCode = code;
		}
		public void run() {
			mGameActivity.showDialog(mCode);
		}
		int mCode;
	}
    public void ShowDialogOnUIThread(int code)
    {
		mGameActivity.runOnUiThread(new DialogLauncher(code));
    }
	/**
	 * Dialog ids handled by OnCreateDialog; id 4 has no case there, so it yields a null dialog.
	 */
	static final int DIALOG_NOT_LICENSED_ID = 0;
	static final int DIALOG_LICENSED_ID = 1;
	static final int DIALOG_LICENSE_ERROR_ID = 2;
	static final int FACEBOOK_STORY_POSTED_ID = 3;
	static final int OPENFEINT_ACHIEVEMENT_UNLOCKED_ID = 4;
	static final int DIALOG_CHECK_WIFI = 5;
	static final int DIALOG_LICENSE_MESSAGE = 6;

	/**
	 * Most recent progress dialog shown; ProgressDialogStopper dismisses this reference.
	 */
	ProgressDialog mProgressDialog;


	@Override
	public void OnDRMStartBusy(String message)
	{
		ShowProgressDialog(true, message);
	}
	@Override
	public void OnDRMStopBusy()
	{
		ShowProgressDialog(false, "");		
	}
	/**
	 * Results that arrive while the activity is finishing are dropped, so no text is stored and no
	 * dialog is shown.
	 */
	public void OnDRMCheckSuccess() {
		if (!mGameActivity.isFinishing()) {
			displayResult("User is licensed");
		}
	}

	/**
	 * Stores the error text, then shows the not-licensed dialog, whose buttons depend on the DRM
	 * system.
	 */
	public void OnDRMCheckFailure(String error_string) {
		if (!mGameActivity.isFinishing()) {
			displayResult(error_string);
			ShowDialogOnUIThread(DIALOG_NOT_LICENSED_ID);
		}
	}

	public void ShowLicenseMessage(String error_string) {
		if (!mGameActivity.isFinishing()) {
			displayResult(error_string);
			ShowDialogOnUIThread(DIALOG_LICENSE_MESSAGE);
		}
	}
	/**
	 * Shows the error dialog, whose Ok button finishes the activity.
	 */
	public void OnDRMCheckError(String error_string) {
		if (!mGameActivity.isFinishing()) {
			displayResult(error_string);
			ShowDialogOnUIThread(DIALOG_LICENSE_ERROR_ID);
		}
	}

	/**
	 * Defaults to NullDRM; replace it before InitialiseGame to use another licensing scheme.
	 */
	protected DRMSystem mDRMSystem = new NullDRM();
	
	public void InitAds()
	{
		
	}


	public void ShowAds(boolean enable)
	{
		
	}

    public void OnCreateOptionsMenu(Menu menu) {
    }
	
	public boolean OnOptionsItemSelected(MenuItem item) 
	{
		return false;
	}
	public void OnStoreButtonPressed()
	{
		//default nothing
	}
	public void OnInfoButtonPressed()
	{
		//default nothing
	}
	/**
	 * Both start and stop are posted to the UI thread, so the DRM callbacks can call this from any
	 * thread.
	 */
	public void ShowProgressDialog(boolean enable, String text)
	{
		if (enable)
			mGameActivity.runOnUiThread(new ProgressDialogStarter(text));
		else
			mGameActivity.runOnUiThread(new ProgressDialogStopper());
		
	}
	private class ProgressDialogStarter implements Runnable {
		String mText;
	
		ProgressDialogStarter(String text) {
			mText = text;
		}
		public void run() {
			mProgressDialog = ProgressDialog.show(mGameActivity, "", mText);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
	}
	private class ProgressDialogStopper implements Runnable {
		public void run() {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Opens the store page for this app's own package name.
	 */
	protected AlertDialog.Builder Dialog_NotLicensed_AddNeutralButton(AlertDialog.Builder builder)
	{
			builder = builder.setNeutralButton("Purchase", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/details?id=" + mGameActivity.getPackageName()));
				mGameActivity.startActivity(marketIntent);
			}
		});
        return builder;
	}
	
	/**
	 * The button text comes from the DRM system; pressing it closes the game.
	 */
	protected AlertDialog.Builder Dialog_NotLicensed_AddNegativeButton(AlertDialog.Builder builder)
	{
	    builder = builder.setNegativeButton(mDRMSystem.GetExitButtonText(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mGameActivity.finish();
			}
		});
        return builder;
	}
	/**
	 * Retry appears only if the DRM system allows retries and reruns the check, whose callbacks
	 * may show a dialog again. Purchase appears only if purchases are allowed, and exit is always
	 * added. The dialog cannot be cancelled, so the user must pick a button.
	 */
	protected Dialog Dialog_NotLicensed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);
		if (mDRMSystem.AllowRetries())
			builder = builder.setPositiveButton( "Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mDRMSystem.DoCheck();
			}
		});

		
		if (mDRMSystem.AllowPurchases())
			builder = Dialog_NotLicensed_AddNeutralButton(builder);
		builder = Dialog_NotLicensed_AddNegativeButton(builder);					
        return builder.setMessage(mLicenseStatusText)
        .setCancelable(false)
        .create();
	}
	/**
	 * Ok only dismisses, so play continues after the message.
	 */
	protected Dialog Dialog_ShowLicenseMessage() {

        return new AlertDialog.Builder(mGameActivity)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        })
        .setMessage(mLicenseStatusText)
        .setCancelable(false)
        .create();
	}
	protected Dialog Dialog_Licensed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);
		builder.setMessage(mLicenseStatusText)
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		return builder.create();

	}
	protected Dialog Dialog_CheckWifi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);
		builder.setMessage("Please ensure that you are connected to a wifi network")
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		return builder.create();

	}
	/**
	 * Ok finishes the activity, so a licence error ends the session.
	 */
	protected Dialog Dialog_Error() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);
		builder.setMessage(mLicenseStatusText)
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mGameActivity.finish();

			}
		});

		return builder.create();

	}
	
	// Called once per dialog invocation
	public Dialog OnCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_NOT_LICENSED_ID:
			dialog = Dialog_NotLicensed();
			break;
		case DIALOG_LICENSED_ID:
			dialog = Dialog_Licensed();
			break;
		case DIALOG_LICENSE_ERROR_ID:
			dialog = Dialog_Error();
			break;
		case FACEBOOK_STORY_POSTED_ID: {
			AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);
			builder.setMessage("Successfully posted on facebook!")
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			dialog = builder.create();
			break;
		}
		case DIALOG_LICENSE_MESSAGE:
			dialog = Dialog_ShowLicenseMessage();
			break;

		case DIALOG_CHECK_WIFI:
			dialog = Dialog_CheckWifi();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	
	/**
	 * Multicast lock, set by GetMulticastLock and cleared by ReleaseMulticastLock.
	 */
	WifiManager.MulticastLock TheMultiCastLock = null;
	WifiManager.WifiLock TheWifiLock = null;
	/**
	 * Created in InitialiseGame; used for discovery whenever Bluetooth discovery is off.
	 */
	MiniSquadronWifiDiscovery WifiDiscovery = null;
	/**
	 * Created lazily by InitZeemote, and only when external controllers are enabled.
	 */
	ZeeMoteInput mZeemote;

	
	/**
	 * A lock that is held already is released first, so repeated Get calls from InitialiseGame and
	 * OnResume hold one lock at a time; a failed acquire leaves the field null so release is skipped.
	 */
	public synchronized void GetWifiLock() {
		
		ReleaseWifiLock();
		// take the Wi-Fi lock.
		// This prevents the Wi-Fi radio from shutting off.
		WifiManager wifiMgr = (WifiManager) mGameActivity.getSystemService(Context.WIFI_SERVICE);
		TheWifiLock = wifiMgr.createWifiLock("minisquadron_wifi");
		
		if (TheWifiLock != null) {
			
			try {									
				// Not reference counted, so the single release in ReleaseWifiLock frees it however
				// many times it was acquired.
				TheWifiLock.setReferenceCounted(false);
				TheWifiLock.acquire();
			} catch (Exception e) {
				TheWifiLock = null;				
				AnalyticsBase.ReportException(e.toString(), false);
			}
		}
	}
	
	/**
	 * Synchronized on this object like GetWifiLock, so the null check, release and clearing happen
	 * as one step.
	 */
	public synchronized void ReleaseWifiLock() {
		if (TheWifiLock != null) {
			TheWifiLock.release();
			TheWifiLock = null;
		}
	}
	/**
	 * Non-reference-counted like the Wi-Fi lock, so one ReleaseMulticastLock call frees it.
	 */
	public synchronized void GetMulticastLock() {
		// take the multicast lock.
		WifiManager wifiMgr = (WifiManager) mGameActivity.getSystemService(Context.WIFI_SERVICE);

		TheMultiCastLock = wifiMgr.createMulticastLock("fliing_lock");
		if (TheMultiCastLock != null) {
			TheMultiCastLock.setReferenceCounted(false);
			TheMultiCastLock.acquire();
		}
	}
	
	public synchronized void ReleaseMulticastLock() {
		if (TheMultiCastLock != null) {
			TheMultiCastLock.release();
			TheMultiCastLock = null;
		}
	}
	
	//try and turn on bluetooth
	public boolean ActivateBluetooth(int request_code) {

		if (mBlueTooth == null) {
			mBlueTooth = new BluetoothDiscovery(this, "discover" + TAG, mAppUUID, TAG, mBTPlayUUID, this);
		}
		
		BluetoothAdapter bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
		
		if (bluetooth_adapter == null) {
		    // Device does not support Bluetooth
			return false;
		} else {
			ClearAvailableNetworkConnections();
			FinaliseAvailableNetworkConnections();

			// Discoverability is requested under its own code rather than request_code, so
			// onActivityResult routes the answer to the discoverability branch.
			if (request_code == REQUEST_ENABLE_BT_FOR_SERVER) {
				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				// Requests 300 seconds of discoverability; the server also starts at once, and
				// again (in place of the first) from onActivityResult if the user accepts.
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				mGameActivity.startActivityForResult(discoverableIntent, REQUEST_ENABLE_BT_DISCOVERABILITY);

				mBlueTooth.StartServer();

			} else if (request_code == REQUEST_ENABLE_BT_FOR_CLIENT) {
				// With the adapter off, the client starts later from onActivityResult when the
				// user accepts.
				if (!bluetooth_adapter.isEnabled()) {
				    Intent enable_bt_intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				    mGameActivity.startActivityForResult(enable_bt_intent, request_code);
				    return false;
				}
				mBlueTooth.StartClient();
			}
			return true;
		}
	}
	

	/**
	 * Rebuilds the native list from every valid device, each at the fixed port 8765; Clear, Set
	 * for each entry, then Finalise must come in that order. For example, three devices of which
	 * two are valid give two entries.
	 */
	@Override
	public void OnBluetoothDiscoveryCompleted() {
    	ClearAvailableNetworkConnections();

    	for (int i = 0; i < mBlueTooth.mDevicesInfo.size(); i++)
    	{
    		if (mBlueTooth.mDevicesInfo.elementAt(i).mValid) {
    			Log.d(TAG, "Bluetooth opponent " + mBlueTooth.mDevicesInfo.elementAt(i).mDevice.getName() + " at " + mBlueTooth.mDevicesInfo.elementAt(i).mIPAddress);
    			SetAvailableNetworkConnection(mBlueTooth.mDevicesInfo.elementAt(i).mDevice.getName(), mBlueTooth.mDevicesInfo.elementAt(i).mIPAddress, 8765);
    		}
    	}
    	FinaliseAvailableNetworkConnections();
	}


	@Override
	public void OnBluetoothDeviceFound(BluetoothDevice device) {
		
	}
	
    /**
     * Performs the same full rebuild each time a compatible device is found, so the native list
     * grows as discovery proceeds.
     */
    @Override
	public void OnCompatibleBluetoothDeviceFound(BluetoothDevice device)
    {
    	ClearAvailableNetworkConnections();

    	for (int i = 0; i < mBlueTooth.mDevicesInfo.size(); i++)
    	{
    		if (mBlueTooth.mDevicesInfo.elementAt(i).mValid) {
    			Log.d(TAG, "Bluetooth opponent " + mBlueTooth.mDevicesInfo.elementAt(i).mDevice.getName() + " at " + mBlueTooth.mDevicesInfo.elementAt(i).mIPAddress);
    			SetAvailableNetworkConnection(mBlueTooth.mDevicesInfo.elementAt(i).mDevice.getName(), mBlueTooth.mDevicesInfo.elementAt(i).mIPAddress, 8765);
    		}
    	}
    	FinaliseAvailableNetworkConnections();
    }
    
   /**
    * Returns 0 when no Bluetooth object exists yet; otherwise the count comes from
    * BluetoothDiscovery.
    */
   int ReceiveNetworkData(byte buffer[], int len) {
	   if (mBlueTooth != null)
		   return mBlueTooth.ReceiveNetworkData(buffer, len);
	   else
		   return 0;
   }

   void SendNetworkData(byte buffer[], int len) {
	   if (mBlueTooth != null)
		   mBlueTooth.SendNetworkData(buffer, len);
   }
   /**
    * Looks up the discovered device by name and opens a connection to it.
    */
   void OpenNetworkConnection(String device_name)
   {
	   if (mBlueTooth != null)
		   mBlueTooth.OpenNetworkConnection(mBlueTooth.FindDiscoveredDevice(device_name));
	   
   }
   /**
    * Requires mBlueTooth to have been created by ActivateBluetooth.
    */
   void CloseNetworkConnection()
   {
	   mBlueTooth.CloseNetworkConnection();
   }
   
	// Check the result of the attempt to enable BT
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT_FOR_EXTERNAL_DEVICES)
		{
			if (resultCode == Activity.RESULT_OK) {
				
				SyncExternalDevices();
			}
		}
        else if(requestCode == REQUEST_ENABLE_BT_DISCOVERABILITY)
        {
        	// For a discoverability request the result code is the granted duration in seconds, or
        	// 0 when refused, so 300 starts the server and a refusal does not.
        	if (resultCode > 0)
        		mBlueTooth.StartServer();
        } else if (requestCode == REQUEST_ENABLE_BT_FOR_CLIENT) {
    		if (resultCode == Activity.RESULT_OK) {
    			mBlueTooth.StartClient();
    		}
        } else if (requestCode == OnlineStoreBase.mPurchaseRequestCode) {
        	if (mOnlineStore != null)
         	mOnlineStore.OnActivityResult(resultCode, data);
        
        }
	}

	
	
	/**
	 * The screen lock stays held until EndNetworkDiscovery. Bluetooth activation is posted to the
	 * UI thread because it may start system activities.
	 */
	void BeginNetworkDiscovery() {
		Log.d("MINISQUADRON", "Begin network discovery");
		EnableScreenLock();

		if (mSettings.UseBlueToothDiscovery) {
    		mGameActivity.runOnUiThread(new Runnable() { public void run() { ActivateBluetooth(REQUEST_ENABLE_BT_FOR_CLIENT); } });

		} else {
			WifiDiscovery.BeginNetworkDiscovery();
		}
	}
	/**
	 * Releases the screen lock even when mKeepAwakeAlways is set; OnResume takes it again.
	 */
	void EndNetworkDiscovery() {
		Log.d("MINISQUADRON", "End network discovery");
		DisableScreenLock();

		if (mSettings.UseBlueToothDiscovery) {
			if (mBlueTooth != null)
			mBlueTooth.StopClient();
		} else {
			WifiDiscovery.EndNetworkDiscovery();
		}
	}
	/**
	 * Advertises this device as a host: the Bluetooth server path, or the Wi-Fi broadcast.
	 */
	void BeginNetworkDiscoveryBroadcast() {
		Log.d("MINISQUADRON", "Begin network discovery broadcast");
		EnableScreenLock();
		if (mSettings.UseBlueToothDiscovery) {
			mGameActivity.runOnUiThread(new Runnable() { public void run() { ActivateBluetooth(REQUEST_ENABLE_BT_FOR_SERVER); } });

		} else {
			WifiDiscovery.BeginNetworkDiscoveryBroadcast();
		}
	}
	void EndNetworkDiscoveryBroadcast() {
		Log.d("MINISQUADRON", "End network discovery broadcast");
		DisableScreenLock();

		if (mSettings.UseBlueToothDiscovery) {
			if (mBlueTooth != null)
			mBlueTooth.StopServer();
		} else {
			WifiDiscovery.EndNetworkDiscoveryBroadcast();
		}
	}

	/**
	 * Receives each registered asset's name, its offset and length inside the package file, and
	 * whether it is flagged compressed.
	 */
	interface ProcessAssetsListener {
		void OnAssetFound(String asset_name, long offset, long size, boolean compressed) throws java.io.IOException;
	}
	
	void
	ProcessAssets(AssetManager assetManager, String path, ProcessAssetsListener callback)
	{
		ProcessAssets(assetManager, path, callback, 0);
	}
	/**
	 * Recursion stops beyond level 10. An entry whose file descriptor cannot be opened is taken to
	 * be a directory and listed one level deeper.
	 */
	void
	ProcessAssets(AssetManager assetManager, String path, ProcessAssetsListener callback, int level)
	{
	        if (level > 10)
		{
				return;
		}
	// A listing failure is logged and reported, and nothing under that path is registered.
	try {	  
	        String[] files = assetManager.list(path);

		if (path.length() > 0) {
			path += "/";
		}

	        for (int i = 0; i < files.length; i++) {


			    AssetFileDescriptor fd = null;
				try {
				    String file_name = files[i];
					fd = assetManager.openFd(path + file_name);
					long start_offset = fd.getStartOffset();
					long length = fd.getLength();			        
					fd.close();

					//files with the uncompressed extension are registered without the last 4 characters of their name
					boolean uncompressed = file_name.endsWith(mSettings.mUncompressedFileExtension) && file_name.length() > 8 && file_name.charAt(file_name.length()-8) == '.';
					if (uncompressed) file_name = file_name.substring(0, file_name.length() - 4);
					// The root prefix is cut off, so "resources/sfx/boom.wav" is registered as
					// "/sfx/boom.wav".
					callback.OnAssetFound(path.substring(mSettings.mNativeRootDirectory.length()) + file_name, start_offset, length, !uncompressed);

				} catch (IOException e) {
					//File may be another asset directory, so recurse
					if (fd != null)
						fd.close();
			        	//avoid recursion through an empty name
						if (files[i] != "")
							ProcessAssets(assetManager, path + files[i], callback, level + 1);
				}
	        }
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			AnalyticsBase.ReportException(e.toString(), false);			
		}
	}
	

	/**
	 * Native code receives the package file's path with each asset so it can read the bytes at
	 * offset and size directly; mApplication must already be set by OnApplicationInit.
	 */
	void
	RegisterFileSystem(AssetManager asset_manager, String path)
	{
		ProcessAssets(asset_manager, path, new ProcessAssetsListener() {
			  public void OnAssetFound(String asset_name, long offset, long size, boolean compressed) {
				    PackageManager pkmgr = mApplication.getPackageManager();
					ApplicationInfo appinfo;
					try {
						appinfo = pkmgr.getApplicationInfo(mApplication.getPackageName(), 0);
						NativeRegisterAsset(asset_name, offset, size, appinfo.sourceDir);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e(TAG, e.toString());
						AnalyticsBase.ReportException(e.toString(), false);						
					}
				}
			  });  
	}

	    /**
	     * These are implemented in the loaded native library, and any call before a successful
	     * load throws UnsatisfiedLinkError, which explains the catches around them.
	     */
	    private static native void NativeFileSystemInit(String source_dir, long offset, String sd_data_dir, String internal_data_dir);
	    protected static native void SetAppWaiting(boolean waiting);
	    
	    
	    /**
	     * Used with ClearAvailableNetworkConnections and FinaliseAvailableNetworkConnections to
	     * rebuild the list of joinable games.
	     */
	    protected static native void SetAvailableNetworkConnection(String name, String ip_address, int port);
	    
	    
	    protected static native void ClearAvailableNetworkConnections();

		protected static native void SetPreferredNetworkIP(String ip_address);

		protected static native void NativeRegisterAsset(String asset_name, long offset, long size, String source_dir);
	    protected static native void NotifyBluetoothPeerConnected(String name);
	    protected static native void FinaliseAvailableNetworkConnections();
	    protected static native void SetUseBluetoothDiscovery(boolean enable);
	    protected static native void SetLocale(String locale_language);
	    public static native void SetAppVersionString(String app_version);
	    public static native void SetDefaultPlayerName(String player_name);
	    protected static native void SetScreenDPI(int dpi);
	    private static native void SetDeviceInfo(String manufacturer, String model);
		protected static native void EnableMultiplayer(boolean enable);
		protected static native void EnableGamePortal(boolean enable);
		protected static native String GetPlayerName();
		protected static native void SetPlatformName(String platform);
		protected static native void EnableExternalControllers(boolean enable);		
		protected static native void SetStoreButtonTextOverride(String override);
		protected static native void EnableInfoButton(boolean enable);
		public static native void SetNativeDeviceID(String device_id);
	    private static native void SetLowSpecGPU(boolean low_spec);

	    // ZeeMote
	    public void InitZeemote()
	    {
	        if (mSettings.mEnableExternalControllers && mZeemote == null) {
	        	mZeemote = new ZeeMoteInput();
	        	mZeemote.Init(mGameActivity, this);
	        }
	    }
		/**
		 * When an adapter exists but is off, the user is asked to enable it and onActivityResult
		 * calls this method again on success; otherwise, including when there is no adapter, the
		 * controller is set up and connected at once. Nothing happens if external controllers are
		 * disabled.
		 */
		public void SyncExternalDevices() {
		        if (mSettings.mEnableExternalControllers) {
		        	
		        	
			WaitForActivity = true;
				BluetoothAdapter bluetooth_adapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetooth_adapter != null && !bluetooth_adapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					mGameActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_FOR_EXTERNAL_DEVICES);
				} else {
					InitZeemote();
					mZeemote.Connect();	        	
				}
		        }
		    } 

		    // File IO
	    static boolean
	    OpenGameDataFileForWrite(String file_name) {
	    	boolean result = true;
	    	try {
	    	SDSavedGameDataOutputStream = null;
	    	if (IsSDCardAvailable()) {
	        File sd_card_dir = Environment.getExternalStorageDirectory();
	        String data_dir_file_path = "android/data/" + TheGame.mGameActivity.getPackageName() + "/files/";
	        File data_dir = new File(sd_card_dir, data_dir_file_path);
	        	data_dir.mkdirs();
	        	File data_file = new File(data_dir, file_name);
	        	data_file.createNewFile();
	        	if (!data_file.exists()) {
	        		Log.w(TAG, "Can't create save file on SD card: " + data_dir_file_path + file_name);
	        	} else {
	        		SDSavedGameDataOutputStream = new FileOutputStream(data_file);
	        	}
	    	}
	    	} catch (IOException e) {
	    	}
	    	try {
	    		SavedGameDataOutputStream = TheGame.mGameActivity.openFileOutput(file_name, Context.MODE_WORLD_READABLE);
	    	} catch (IOException e) {
	    		result = false;
	    	}
	    	return result;
	    }

	    /**
	     * Prefers the external-storage copy when it exists and opens the internal file only when
	     * it does not; returns false only if opening throws.
	     */
	    static boolean
	    OpenGameDataFileForRead(String file_name) {
	        boolean result = false;
	        try
	        {
	        SDSavedGameDataInputStream = null;
	    	if (IsSDCardAvailable()) {
	        File sd_card_dir = Environment.getExternalStorageDirectory();
	        File data_file = new File(sd_card_dir, "android/data/" + TheGame.mGameActivity.getPackageName() + "/files/" + file_name);
	        	if (data_file.exists()) {
	        		SDSavedGameDataInputStream = new FileInputStream(data_file);
	        	}
	    	}
	    	if (SDSavedGameDataInputStream == null) {
		    		SavedGameDataInputStream = TheGame.mGameActivity.openFileInput(file_name);
	    	}
	    	result = true;
	        }
	        catch (IOException e)
	        {
	        }
	        return result;
	    }


	    /*
	     * Callback used by the C++ side to read data.
	     */
	    static int
	    GameDataFileRead(byte[] b, int numBytesInBuf) {
	        int result = 0;
	        try
	        {
	        	if (SDSavedGameDataInputStream != null) {
	        		result = SDSavedGameDataInputStream.read(b, 0, numBytesInBuf);
	        	} else {
	        		result = SavedGameDataInputStream.read(b, 0, numBytesInBuf);	        			
	        	}
	        }
	        catch(IOException e)
	        {
	            Log.e("Savegamedata", "read error");
	        }
	        return result;
	    }

	    /*
	     * Callback used by the C++ side to write data.
	     */
	    static void
	    GameDataFileWrite(byte[] b, int numBytesInBuf) {
	        try
	        {
	        	if (SDSavedGameDataOutputStream != null) {
	        		SDSavedGameDataOutputStream.write(b, 0, numBytesInBuf);
	        	}
	        	SavedGameDataOutputStream.write(b, 0, numBytesInBuf);
	        }
	        catch(IOException e)
	        {
	            Log.e("Savegamedata", "write  error");
	        }
	    }
	    
	    /*
	     * Callback used by the C++ side to release the save game file
	     */
	    static void
	    CloseWriteGameDataFile() {
	        try
	        {
	        	if (SavedGameDataOutputStream != null) {
		            SavedGameDataOutputStream.flush();
		            SavedGameDataOutputStream.close();
		        }
	        }
	        catch(IOException e)
	        {
	            Log.e("Savegamedata", "close error");
	        }
	        try
	        {
	        	if (SDSavedGameDataOutputStream != null) {
		            SDSavedGameDataOutputStream.flush();
		            SDSavedGameDataOutputStream.close();
	        	}
	        }
	        catch(IOException e)
	        {
	        }
	    }
	    
	    /*
	     * Callback used by the C++ side to release the save game file
	     */
	    static void
	    CloseReadGameDataFile() {
	        try
	        {
	        	if (SavedGameDataInputStream != null) {
	        		SavedGameDataInputStream.close();
	        	}
	        	if (SDSavedGameDataInputStream != null) {
	        		SDSavedGameDataInputStream.close();
	        	}
	        }
	        catch(IOException e)
	        {
	        }
	    }

	    /**
	     * Only MEDIA_MOUNTED counts, so read-only media report false.
	     */
	    public static boolean IsSDCardAvailable()
		{
		     String state = Environment.getExternalStorageState();
		    if (Environment.MEDIA_MOUNTED.equals(state)) {
		        // We can read and write the media
		        return true;
		    } 		
		    return false;
		}
	    public void DownloadDataFile(String filename)
	    {
	    }
	    
	    public void RequestExit()
	    {
	    	mGameActivity.finish();
	    }
	/**
	 * Requires the main view to exist, since the GL view is torn down and removed from its parent.
	 * After this, TheGame and TAG are null and the static helpers can no longer be used.
	 */
	public void OnDestroy() {
		if (mOnlineStore != null)
			mOnlineStore.OnDestroy();

		mSoundPlayer.OnDestroy();
		mGLView.OnDestroy();

	    ViewGroup vg = (ViewGroup)(mGLView.getParent());
	    vg.removeView(mGLView);

	    TAG = null;
	    mGLView = null;
	    TheGame = null;
	}
	/**
	 * When set, OnResume posts finish to the UI thread but still completes the rest of the resume
	 * steps.
	 */
	protected boolean mExitOnResume = false;
	/**
	 * WaitForActivity is raised first, and native code is suspended before the view pauses; the
	 * screen and Wi-Fi locks are released so they are not held in the background.
	 */
	public void OnPause()
	{
		if (mOnlineStore != null)
			mOnlineStore.OnPause();

		WaitForActivity = true;
		if (mGLView != null) {
			mGLView.mRenderer.NativeSuspend();
			mGLView.RequestPause();
		}
		DisableScreenLock();
		ReleaseWifiLock();
		mSoundPlayer.OnPause();
		
		if (mAnalytics != null) 
			mAnalytics.OnAppPause(mGameActivity);
		if (mAds != null)
			mAds.Pause();
	}
	
	/**
	 * The Wi-Fi lock is always taken again, but the screen lock only when mKeepAwakeAlways is set,
	 * so discovery must take it again itself.
	 */
	public void OnResume()
	{
		Log.d(TAG, "onResume");
		if (mExitOnResume) {
        	mGameActivity.runOnUiThread(new Runnable() { public void run() {
        		
        		mGameActivity.finish(); } } );
		}
		GetWifiLock();
		if (mSettings.mKeepAwakeAlways)
			EnableScreenLock();
		WaitForActivity = false;
		mSoundPlayer.OnResume();
		if (mGLView != null) {
			mGLView.onResume();
			mGLView.requestFocus();
		}
		
		if (mOnlineStore != null)
			mOnlineStore.OnResume();

		if (mAnalytics != null)
			mAnalytics.OnAppResume(mGameActivity);

		if (mAds != null) {
			mAds.Resume();
		}
	}

	
	/**
	 * Static flag raised by OnPause and SyncExternalDevices and cleared by OnResume.
	 */
	public static boolean WaitForActivity = false;
	public void OnStart(Activity activity) {
		if (mAnalytics != null) 
			mAnalytics.OnAppStart(activity);
	}

	
	public void OnStop() {
		if (mOnlineStore != null)
			mOnlineStore.OnStop();
		if (mAnalytics != null) 
			mAnalytics.OnAppStop(mGameActivity);
	}
		    
	   
	
	/**
	 * Name of the private preferences file holding the portal auto-init and one-time notice flags.
	 */
	public static String PREFS_FILENAME = "AppPrefs";
	
	/**
	 * Chosen in InitialiseGame unless a subclass assigns one before then; the lifecycle methods
	 * call it without a null check.
	 */
	public SoundPlayerBase   mSoundPlayer;
	
	/**
	 * Static keyboard helpers that reach the input handler through TheGame, so they work only
	 * after OnReadyForMainActivity.
	 */
	public static void ShowKeyboard()
	{
		Log.d(TAG, "Showkeyboard");
		TheGame.mInputHandler.ShowKeyboard();
	}
	public static void HideKeyboard()
	{
		Log.d(TAG, "HideKeyboard");
		TheGame.mInputHandler.HideKeyboard();
		
	}

	public Application mApplication;
	/**
	 * Passes native code the package file path, the external data directory and the internal files
	 * directory. If the native call is missing, both libraries are loaded again and the call
	 * retried once; a second failure propagates. The locale passed is the language code only, for
	 * example "en".
	 */
	public void OnApplicationInit(Application application)
	{
		mApplication = application;
		PackageManager pkmgr = application.getPackageManager();

	    ApplicationInfo appinfo = null;
		String file_path = null;
		try {
			appinfo = pkmgr.getApplicationInfo(application.getPackageName(), 0);
		    file_path = application.getFilesDir().getAbsolutePath();
			
		    
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(TAG, e1.getMessage());	
			AnalyticsBase.ReportException(e1.toString(), false);			

		}
		
		try {
			NativeFileSystemInit(appinfo.sourceDir, 0, WadFileReader.GetSDDataDir(application).getAbsolutePath(), file_path);
		} catch (UnsatisfiedLinkError e) {
			AnalyticsBase.ReportException(e.toString(), true);			
			LoadNativeLibrary(mSettings.mNativeLibraryName);
			LoadNativeLibrary("api10");
			NativeFileSystemInit(appinfo.sourceDir, 0, WadFileReader.GetSDDataDir(application).getAbsolutePath(), file_path);
		}

		try {
		    String country_locale = Locale.getDefault().getLanguage();
		    Log.d(TAG, "Locale is " + country_locale);
	    	SetLocale(country_locale);
		    
		PackageInfo pkg_info = pkmgr.getPackageInfo(application.getPackageName(), 0);
		SetAppVersionString(pkg_info.versionName);
		SetPlatformName(mSettings.mPlatformName);
		} catch (UnsatisfiedLinkError e) {
			AnalyticsBase.ReportException(e.toString(), false);			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			AnalyticsBase.ReportException(e.toString(), false);			

		}
		
		// Sign-in at startup needs both auto-init and mInitGamePortalOnAppStartup; otherwise
		// IncrementIntro or UpdateIntro signs in later.
		if (mSettings.UseOpenFeint && mGamePortal != null) {
			InitGamePortal();
			if (mSettings.mAutoInitGamePortal) {
			if (mSettings.mInitGamePortalOnAppStartup)
				mGamePortal.SignIn();
			}
		} else {
			try {
				EnableGamePortal(false);
			} catch (UnsatisfiedLinkError e) {
			}
		}
	}

	/**
	 * Requires mGamePortal to be set.
	 */
	public void SetGamePortalAppData(String app_name, String app_key, String app_secret, String app_id) {
		mGamePortal.SetAppData(app_name, app_key, app_secret, app_id);
	}
}
