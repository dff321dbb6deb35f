/*
 * Hosts the game. onCreate fetches the shared GameBase from CoreGameApp and starts it with this
 * activity. Later lifecycle, menu, dialog and activity-result callbacks are all forwarded to that
 * same mGame. An exception during creation is logged and reported through AnalyticsBase instead of
 * being thrown.
 */
package com.garlevex.android.coregame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class CoreGameActivity extends Activity { 
    
	GameBase mGame;
	
	CoreGameApp GetGameApplication()
	{
		return (CoreGameApp)getApplication();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
        	// GetGame builds the game on its first call, so the game exists before StartGame
        	// receives this activity.
        	mGame = CoreGameApp.GetGame();
        	mGame.StartGame(this);
		}
		catch(Exception e)
		{
			Log.e("CoreGameActivity", "error in oncreate " + e.toString());
			AnalyticsBase.ReportException(e.toString(), true);
		}
    }

    @Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
       super.onCreateOptionsMenu(menu);
	   mGame.OnCreateOptionsMenu(menu); 
	   return true;
	}  
    
   public boolean onOptionsItemSelected(MenuItem item) { 
		// The game returns false for items it does not handle, and those fall through to the
		// default Activity handling.
		if(mGame.OnOptionsItemSelected(item)==false)
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}	
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only this callback checks mGame for null before forwarding.
        if (mGame != null) {
            mGame.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return mGame.OnCreateDialog(id);
	}    
 	/**
 	 * Left empty so that the back key does nothing, where by default it would finish the activity.
 	 */
 	@Override 
	public void onBackPressed() 
	{
	}
	@Override 
	public void onDestroy()
	{
		// The game tears down before the base Activity does, and the process is then ended.
		mGame.OnDestroy();
		super.onDestroy();		
		// force termination for good measure
		System.exit(0);
	}
	@Override 
	protected void onPause() 
	{
		mGame.OnPause();
		super.onPause();
	}
	@Override
    protected void onResume() {
    	Log.d(GameBase.TAG, "onResume");

        super.onResume();
        mGame.OnResume();
    }
 	@Override 
	protected void onStart() 
	{
		// The game is given this activity before the base onStart runs. In pause and stop the game
		// is likewise told first.
		mGame.OnStart(this);
		super.onStart();		
	}
	@Override 
	protected void onStop() 
	{
		mGame.OnStop();
		super.onStop();
	}
}
