/*
 * Holds one banner ad view. Init creates it once, adds it to the given layout and starts loading
 * an ad. Close removes it and clears the reference, so a later Init can build a new one.
 * ShowInterstitial, Pause and Resume do nothing.
 */
package com.garlevex.android.coregame;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class InAppAds
{
	String mAdId;
	AdView mAdView = null;

	public void Init( Activity activity, ViewGroup parent_layout, String ad_id )
	{
		if ( mAdView == null )
		{
			this.mAdId = ad_id;
			// With a null layout, only mAdId is stored and mAdView stays null, so a later Init can
			// still create the view.
			if ( parent_layout != null )
			{
				mAdView = new AdView( activity, AdSize.BANNER, mAdId );
				parent_layout.addView( mAdView );
				mAdView.loadAd( new AdRequest() );
			}
		}
	}
	
	public void ShowInterstitial()
	{
	}
	
	public void Pause()
	{
	}
	
	public void Resume()
	{
	}
	
	public void Close()
	{
		if ( mAdView != null )
        {
	        ViewGroup vg = (ViewGroup)(mAdView.getParent());
	        vg.removeView(mAdView); mAdView = null;
        }
	}
}
