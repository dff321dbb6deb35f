/*
 * Installs this app's game object at startup. onCreate hands an Acceler8FullGame to SetGame. Its
 * init hook turns on external controllers and sets the log tag and product name. Its
 * application-init hook attaches a market licensing store.
 */
package com.garlevex.android.acceler8full;

import android.app.Application;

import com.garlevex.android.pcglaunch.GFSApp;

public class Acceler8FullApp extends GFSApp 
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		SetGame(new Acceler8FullGame());
	}

	class Acceler8FullGame extends GFSApp.GFSGame 
	{
		@Override
		protected void OnInit()
		{
			super.OnInit();

			mSettings.mEnableExternalControllers=true;
			
			  TAG = "AwesomeRacing";
			  PRODUCT_NAME = "terrainracegame";
		}
		
		@Override
		protected void OnInitialised()
		{
			
		}
		
		@Override
		public void OnApplicationInit(Application app)
		{
			super.OnApplicationInit(app);
			
			// The string passed here becomes the product id and name reported in each license
			// result.
			mOnlineStore = new AndroidMarketAppLicensing("acceler8.fullgame",this);
		}
		
		/**
		 * Left empty, so no ads are set up for this build.
		 */
		@Override
		public void InitAds() 
		{
		}

	}
}
