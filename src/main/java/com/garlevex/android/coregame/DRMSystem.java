/*
 * Base for a license check. Init stores the context and callback before calling the subclass's
 * OnInit, and Shutdown calls OnShutdown before clearing them, so both hooks can use them. Results
 * go back through the DRMSystemCallback methods.
 */
package com.garlevex.android.coregame;

import android.content.Context;

public abstract class DRMSystem {
	// client
	public interface DRMSystemCallback
	{
		void OnDRMCheckSuccess();
		void OnDRMCheckFailure(String message);
		void OnDRMCheckError(String error);
		void OnDRMStartBusy(String message);
		void OnDRMStopBusy();
	}
	protected DRMSystemCallback mCallback;
	protected Context mContext;
	
	// Overridable / Accessors:
	public abstract void OnInit();
	public abstract void OnShutdown();
	public boolean AllowRetries(){return true;}
	public boolean AllowPurchases(){return true;}
	public String GetExitButtonText(){return "Exit";}
	
	// Methods:
	public void Init(Context context, DRMSystemCallback client)
	{
		mContext = context;
		mCallback = client;
		OnInit();
	}
	void Shutdown()
	{
		OnShutdown();
		mContext = null;
		mCallback = null;
	}
	public abstract void DoCheck();
}
