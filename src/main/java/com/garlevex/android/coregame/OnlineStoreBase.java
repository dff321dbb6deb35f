/*
 * Base class for an in-app purchase store. It keeps the activity and game portal it is given, and
 * it declares native calls through which a store reports its availability, its products and the
 * state of each purchase. Only RequestPurchaseProduct must be implemented by subclasses. The query
 * methods return empty strings and the lifecycle hooks do nothing unless they are overridden.
 */
package com.garlevex.android.coregame;

import android.app.Activity;
import android.content.Intent;

public abstract class OnlineStoreBase {
	
	public Activity mActivity;
	protected GamePortalBase mGamePortal = null;
	
	public static int mPurchaseRequestCode = 76987612;

	// ---- Native bindings ----
    protected static native void SetIAPAvailable(String store_name, boolean is_available);
    public static native void SetIAPProductAvailable(String id, String title, String description, String price, String currency);
    protected static native void OnProductStatusChanged(String product_id, String transaction_id, String state, boolean is_restore, String error);
    
    

	// ---- Virtual methods ----

	public void Init(Activity activity)
	{
		mActivity = activity;
	}
	 
	public void SetGamePortal(GamePortalBase gp)
	{
		mGamePortal = gp;
	}
	
	abstract public void RequestPurchaseProduct(String product_id, String developer_payload);
	public String RequestProductInfo(String product_id) { return ""; }
	public String RequestPlatformOwnedProducts() { return ""; }
	
	public void OnDestroy()
	{
		
	}
	 	
	public void OnPause()
	{
		
	}
	
	public void OnStop()
	{
		
	}
	 
	public void OnResume()
	{
		
	}

	public void OnActivityResult(int requestCode, Intent data) {
	}

}
