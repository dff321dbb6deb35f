/*
 * Holds one process-wide GameBase that GetGame creates on demand through CreateGame. CreateGame is
 * empty here, so unless an override calls SetGame, GetGame returns null.
 */
package com.garlevex.android.coregame;

import android.app.Application;

public class CoreGameApp extends Application { 

    static CoreGameApp mApp;
    protected static GameBase mGame;

    public void onCreate()
    {
        super.onCreate();
        mApp = this;
    }
        
    //--------------------------------//--------------------------------

    public static GameBase GetGame()
    {
        // a new game is created when first called for
        if (mGame == null) {
            // mApp is set in onCreate, so this relies on the Application having been created
            // first.
            mApp.CreateGame();
        }
        return mGame;
    }

    public void SetGame(GameBase game)
    {
        mGame = game;
        mGame.OnApplicationInit(this);
    }

    protected void CreateGame()
    {
    }
}
