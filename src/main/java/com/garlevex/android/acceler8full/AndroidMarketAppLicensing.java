/*
 * Checks the app's market license once per install and records a pass in private shared
 * preferences, so later launches skip the check. Init reads two boolean flags; if either is not
 * true, it builds a LicenseChecker over a ServerManagedPolicy tied to the package name and device
 * ID and starts an asynchronous check. The callback's allow writes both flags and reports the
 * product as owned. dontAllow reports it as not owned and shows a demo-mode message through the
 * game. StartLicenseCheck reads mActivity, and Init reaches it only after super.Init.
 */
package com.garlevex.android.acceler8full;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.garlevex.android.coregame.GameBase;
import com.garlevex.android.coregame.OnlineStoreBase;

public class AndroidMarketAppLicensing extends OnlineStoreBase
{
	/**
	 * Set true only when Init found the stored flags not both true and started a market check;
	 * nothing shown resets it.
	 */
	boolean mRequiresOneTimeInit = false;
	final String TAG = "AndroidMarketAppLicensing";
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhX/djHABzOXAxKv4dO4NJzr/BYGhLx+LN92KejHw4ufbpizFlkOn9jTymr9pLWnQ7+IaBb84k9pH5/LPBpDBFHu3cTYLNMFaPN3hNEby52WnCHcbwNCOUVnESAAe3dhijBROyqqspP4XbzzmtSGvJBzbUim/FnXyCr/LzxgD3iQ/t6/T9k0SDRw6Vzs4mLJhwoPz3eeYv5xfCTXBVwFyfsWfYvVH+z/KFlOpA3xw0E8Nz+WbwrhWVYwff6hKMR8mikxn97eNi+TEVbEjt5ezfC2IaoeYdDmQncLvMxrpldfcCI6vxMvr2Xukyu66gXZLiIS+2LmMrpn5cSSCK5MuNwIDAQAB";

	String mProductName;
	GameBase mGame;
	/**
	 * Android secure ID, read when a check starts and passed as the last argument of each status
	 * report.
	 */
	String mDeviceID;
	
	
	public AndroidMarketAppLicensing(String product_name,GameBase game)
	{
		mProductName=product_name;
		mGame=game;
	}
	
	private LicenseChecker mLicenseChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	// Generate 20 random bytes, and put them here.
	private static final byte[] ENCODER = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Reads mDeviceID before building the policy, because the policy's stored data is tied to the
	 * package name and that ID.
	 */
	void StartLicenseCheck()
	{
        // Construct the LicenseCheckerCallback. The library calls this when done.
        mDeviceID=Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();

        // Construct the LicenseChecker with a Policy.
        mLicenseChecker = new LicenseChecker(
            mActivity, new ServerManagedPolicy(mActivity,
                new AESObfuscator(ENCODER, mActivity.getPackageName(), mDeviceID)),
            BASE64_PUBLIC_KEY);
        
        Log.d(TAG,"Doing license check");
        // checkAccess returns at once and the result arrives later on mLicenseCheckerCallback, so
        // Init does not wait for it.
        mLicenseChecker.checkAccess(mLicenseCheckerCallback); 
	}

	@Override
	public void Init(Activity activity) 
	{
		super.Init(activity);
		
        SharedPreferences settings = activity.getSharedPreferences("AndroidMarketAppLicensing", Context.MODE_PRIVATE);
        
        // Both flags must be true to skip the check. For example, done_one_time_init true and
        // done_one_time_init2 missing leaves done_init false, so the market is queried again.
        boolean done_init=false;
        //If there is not preference set then do the init
        if(settings.getBoolean("done_one_time_init",false) && settings.getBoolean("done_one_time_init2",false))
        {
        	done_init=true;
        }
		
        if(!done_init)
        {
        	mRequiresOneTimeInit=true;
        	
        	Log.d(TAG,"preference 'done_one_time_init' is NOT present. We must query the android market");
        	
        	StartLicenseCheck();
        }
        else
        {
        	Log.d(TAG,"preference 'done_one_time_init' is present");
        }
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		@Override
		public void allow() 
		{
			// Uses the same preferences file name that Init reads, so the flags written here are
			// what the next launch checks.
			SharedPreferences settings = mActivity.getSharedPreferences("AndroidMarketAppLicensing", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	        
			//Set the done_one_time preference as we don't need to do the license check again
	        editor.putBoolean("done_one_time_init", true);
	        editor.putBoolean("done_one_time_init2", true);
	        // commit writes synchronously, so the flags are stored before the product is reported
	        // as owned.
	        editor.commit();
            
            Log.d(TAG,"license check succeeded");
	        
            // mProductName is passed as both product id and name; true marks the product as owned
            // on this device.
            OnProductStatusChanged("AndroidMarket", mProductName, mProductName,true,mDeviceID);
            return;
		}

		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			
		}

		@Override
		public void dontAllow() 
		{
            Log.d(TAG,"license check failed");
            
            // No flags are written on this path, so the next launch runs the check again.
            OnProductStatusChanged("AndroidMarket", mProductName, mProductName,false,mDeviceID);
            
	        mGame.ShowLicenseMessage("Unable to verify purchase. Acceler8 will continue in demo mode. If you have already purchased this app, try restarting the app, or rebooting your device");
		}
		
	}

	/**
	 * The lifecycle and purchase hooks below are left empty, so this store takes no action on
	 * stop, destroy, pause, resume or purchase requests.
	 */
	@Override
	public void OnStop() {
		
	}

	@Override
	public void OnDestroy() {
		
	}

	@Override
	public void OnPause() {
		
	}

	@Override
	public void OnResume() {
		
	}

	@Override
	public void RequestPurchaseProduct(String product_id, String request_id) {
		
	}
}
