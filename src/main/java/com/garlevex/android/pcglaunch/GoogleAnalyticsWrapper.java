/*
 * Implements AnalyticsBase by forwarding events, page views and exceptions to a Google Analytics
 * Tracker built in the constructor. The constructor tags the tracker with two custom dimensions,
 * turns off periodic dispatch and marks the next hit as starting a session. Queued hits are sent
 * only when OnAppPause calls dispatch.
 */
package com.garlevex.android.pcglaunch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.garlevex.android.coregame.AnalyticsBase;

public class GoogleAnalyticsWrapper extends AnalyticsBase {
	
	GoogleAnalytics mAnalyticsInstance = null;
	Context mContext;
	String mAccount;
	Tracker mTracker;
	EasyTracker mEasyTracker;

	public GoogleAnalyticsWrapper(String account, Application app) {

		//use old tracker
		mContext = app;
		mAnalyticsInstance = GoogleAnalytics.getInstance(app);
		mAnalyticsInstance.setDebug(true);

		mTracker = mAnalyticsInstance.getTracker(account);

		// set custom dimensions for the tracker
		try {
			// The OS version goes to dimension slot 1, the app version name to slot 2.
			mTracker.setCustomDimension(1, Build.VERSION.RELEASE);
			// A missing package info only prints a stack trace; the tracker is still created and
			// used without that dimension.
			mTracker.setCustomDimension(2,  app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}

		// no periodic dispatch; events are dispatched when the app pauses
		GAServiceManager.getInstance().setDispatchPeriod(-1);

		mTracker.setStartSession(true);
	}


	@Override
	public void TrackEvent(String cat, String action, String label, int value) {
	       // The int value is widened to the long that the tracker takes.
	       mTracker.trackEvent(cat, action, label, (long)value);
	}

	@Override
	public void TrackPageView(String page) {
		mTracker.trackView(page);
	}

	@Override
	public void TrackException(String description, boolean fatal) {
		mTracker.trackException(description, fatal);
	}

	@Override
	public void OnAppStart(Activity main) {
		mContext = main;
	}

	@Override
	public void OnAppStop(Activity main) {
	}

	@Override
	public void OnAppPause(Activity app) {
		// With the dispatch period set to -1 in the constructor, this call is the point where
		// queued hits are sent.
		GAServiceManager.getInstance().dispatch();

	}

}
