package com.garlevex.android.coregame;

/**
 * Base for game portals (leaderboards and achievements). A game that uses one sets
 * GameBase.mGamePortal and mSettings.UseOpenFeint.
 */
public abstract class GamePortalBase
{
	public abstract void InitGamePortal(boolean auto_sign_in, GameBase game);
	public abstract void Enable(boolean enable);
	public abstract void SignIn();
	public abstract void SetAppData(String app_name, String app_key, String app_secret, String app_id);
	public abstract void LaunchDashboard();
	public abstract void LaunchDashboardWithLeaderboard(String leaderboard_id);
	public abstract void SubmitScoreWithString(String leaderboard_id, int score, String score_string);
	public abstract void UnlockAchievement(String achievement_id);
}
