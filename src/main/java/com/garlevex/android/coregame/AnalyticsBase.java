/*
 * Base for analytics back ends. The most recently constructed instance is kept in a static field,
 * so ReportException can forward exceptions from anywhere without a reference. Subclasses supply
 * page, event and exception tracking.
 */
package com.garlevex.android.coregame;

import android.app.Activity;

/*
 * Public interface for using Analytics
 * */
public abstract class AnalyticsBase
{
	public static AnalyticsBase mStaticInstance;
	
	public abstract void TrackPageView(String pageUrl);
	public abstract void TrackEvent(String category, String action, String label, int value);
	public abstract void TrackException(String description, boolean fatal);

	public static void ReportException(String description, boolean fatal)
	{
		// The report is dropped without notice when no subclass has been constructed yet.
		if (mStaticInstance != null)
			mStaticInstance.TrackException(description, fatal);
	}
	
	public AnalyticsBase()
	{
		// Each new instance replaces the previous one as the static target.
		mStaticInstance = this;
	}
	
	public void OnAppStart(Activity activity)
	{
		
	}
	
	public void OnAppStop(Activity activity)
	{
		
	}
	
	public void OnAppPause(Activity activity)
	{
		
	}
	
	public void OnAppResume(Activity activity)
	{
		
	}
}
