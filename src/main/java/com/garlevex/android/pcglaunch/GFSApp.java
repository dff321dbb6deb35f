/*
 * Supplies the game-specific settings for the shared CoreGameApp framework. GFSGame sets the
 * product name, native library name and rendering and input options in OnInit, and attaches an
 * analytics wrapper when the application initializes.
 */
package com.garlevex.android.pcglaunch;

import android.app.Application;

import com.garlevex.android.coregame.CoreGameApp;
import com.garlevex.android.coregame.GameBase;

public class GFSApp extends CoreGameApp {

	protected class GFSGame extends GameBase {

		/** Google Analytics property id: a placeholder, as the product's own is not here. */
		static final String ANALYTICS_ACCOUNT = "UA-00000000-1";

		@Override
		protected void OnInit() {
			TAG = "Wiidemo";
			PRODUCT_NAME = "terrainracegame";
			mSettings.mNativeLibraryName = "NativeLib";
			mSettings.UseOpenFeint = false;
			mSettings.mKeepAwakeAlways = true;
			mSettings.mUncompressedFileExtension = ".png";
			mSettings.mNativeRootDirectory = "";
			mSettings.mEnableMotionControls = true;
			mSettings.mAutoChooseGLContext = false;
			// Used as the GL version because automatic context choice is turned off on the line
			// above.
			mSettings.mGLVersion = 2;
		}

		@Override
		protected void OnInitialised() {
		}

		@Override
		public void OnApplicationInit(Application app) {
			super.OnApplicationInit(app);
			// Created only after the base class's application setup has run, using the property id
			// above.
			mAnalytics = new GoogleAnalyticsWrapper(ANALYTICS_ACCOUNT, app);
		}
	}

}
