package com.garlevex.android.coregame;

import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares a story on Facebook: the mobile share page opens in a web-view dialog (through the login
 * page when signed out), and once the page moves on past those (the share is done) the dialog
 * closes and the game shows the posted message.
 */
class FacebookThread extends Thread
{
	static final String SHARE_PAGE = "https://m.facebook.com/sharer.php";
	// where a signed-out user is sent before the share page
	static final String LOGIN_PAGE = "https://m.facebook.com/login";

	GameBase mGame;
	String mStory;

	FacebookThread(GameBase game, String story)
	{
		mGame = game;
		mStory = story;
	}

	public void run()
	{
		mGame.mGameActivity.runOnUiThread(new Runnable() { public void run() { ShowShareDialog(); } });
	}

	void ShowShareDialog()
	{
		final Dialog dialog = new Dialog(mGame.mGameActivity);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setTitle("Facebook");
		dialog.setContentView(R.layout.web_view);
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.facebook_icon);

		WebView web_view = (WebView) dialog.findViewById(R.id.WebView01);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith(SHARE_PAGE) || url.startsWith(LOGIN_PAGE))
				{
					return false;
				}
				dialog.dismiss();
				mGame.ShowDialogOnUIThread(GameBase.FACEBOOK_STORY_POSTED_ID);
				return true;
			}
		});
		try
		{
			web_view.loadUrl(SHARE_PAGE + "?t=" + URLEncoder.encode(mStory, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			AnalyticsBase.ReportException(e.toString(), false);
		}
		dialog.show();
	}
}
