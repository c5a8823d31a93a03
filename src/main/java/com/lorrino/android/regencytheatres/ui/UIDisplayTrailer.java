package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorrino.android.regencytheatres.R;

/**
 * JavaScript is enabled below so the trailer page can run its player.
 */
@SuppressLint("SetJavaScriptEnabled")
public class UIDisplayTrailer extends Activity 
{
	private String url			= "http://cinema.example";
	private WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initMainScreen();
		setContentView(R.layout.trailer);
		displayMainScreen();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Loading a blank page after destroy stops any media the page was still playing.
		wvWebView.loadUrl("about:blank");
	}

	private FrameLayout mCustomViewContainer;
	private VideoView mVideoView;
	private WebView wvWebView;
	private RelativeLayout mContentView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	//custom chrome webview
	private class MyChromeClient extends WebChromeClient
	implements
	MediaPlayer.OnCompletionListener,   // Interface to respond to the video completing
	MediaPlayer.OnErrorListener {       // Interface to respond to the video completing in error

		//define full-screen - set to center
		FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER =
			new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);

		// called when a video goes full-screen
		@Override
		public void onShowCustomView(
				View view, 
				CustomViewCallback callback) 
		{   
			// Only a FrameLayout container is handled; any other custom view is ignored and the
			// callback is never invoked.
			if(view instanceof FrameLayout){
				// Only the full-screen path sets this field; the rest of the activity uses
				// wvWebView.
				wv = (WebView) findViewById(R.id.wvWebView);
				// A video wants to be shown
				mCustomViewContainer = (FrameLayout) view;
				mCustomViewCallback = callback;

				// the application content
				mContentView = (RelativeLayout) findViewById(R.id.rlMainLayout);

				// get the object focused when we went full screen, which may be a videoview
				View view_temp = mCustomViewContainer.getFocusedChild();
				// Full-screen playback is taken over only when the focused child is a VideoView;
				// otherwise nothing changes on screen.
				if(view_temp instanceof VideoView){
					mVideoView = (VideoView) mCustomViewContainer.getFocusedChild();

					// Hide the normal application view, and show the video view instead
					mContentView.setVisibility(View.GONE);
					mCustomViewContainer.setVisibility(View.VISIBLE);
					// The container becomes the whole content view, so mContentView must be
					// restored with setContentView when playback ends.
					setContentView(mCustomViewContainer);

					mVideoView.setOnCompletionListener(this);
					mVideoView.setOnErrorListener(this);
					mVideoView.start();
				}
			}
		}

		// Restore the page on error
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled, so the completion listener is not called
			// as well.
			setContentView(mContentView);
			return true;
		}

		// when the video completes, stop it and restore the page
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.stop();
			mCustomViewContainer.setVisibility(View.GONE);
			// Runs the hide step before restoring the page so the callback is told the custom view
			// is gone.
			onHideCustomView();
			setContentView(mContentView);
		}

		@Override
		public void onHideCustomView() {   
			// Also guards against a second hide after onCompletion or the back button has already
			// cleared mVideoView.
			if (mVideoView == null) {
				return;
			}

			// Hide the custom view.
			mVideoView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			mCustomViewContainer.removeView(mVideoView);
			mVideoView = null;

			mCustomViewContainer.setVisibility(View.GONE);

			mCustomViewCallback.onCustomViewHidden();

			// Show the original view.
			mContentView.setVisibility(View.VISIBLE);
		}
	}

	//close the video, go back in the page history, or close the screen
	@Override 
	public void onBackPressed() {
		// Back first closes full-screen video, then steps back through page history, and only then
		// leaves the activity.
		if (mCustomViewContainer != null){
			if(mVideoView != null)
				mVideoView.stopPlayback();
			mCustomViewContainer.setVisibility(View.GONE);
			if (mVideoView != null){
				mVideoView.setVisibility(View.GONE);
				mCustomViewContainer.removeView(mVideoView);
				mVideoView = null;
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomViewCallback.onCustomViewHidden();
				// Show the original view.
				mContentView.setVisibility(View.VISIBLE);
				setContentView(mContentView);
			}
			// Clearing the container lets the next back press go to page history, also when the
			// video has already completed or no VideoView was showing.
			mCustomViewContainer = null;
		}
		else if(wvWebView.canGoBack()) {
			wvWebView.goBack();
		}
		else
			super.onBackPressed();
	}

	private void initMainScreen() {
		// The page to open comes from the intent's "url" extra; it must run before
		// displayMainScreen loads it.
		url = getIntent().getStringExtra("url");
	}

	public void displayMainScreen() {
		wvWebView = (WebView) findViewById(R.id.wvWebView);
		wvWebView.setWebChromeClient(new MyChromeClient());

		wvWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		wvWebView.getSettings().setJavaScriptEnabled(true);
		wvWebView.getSettings().setAllowFileAccess(true);
		wvWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvWebView.loadUrl(url);

		findViewById(R.id.ivHeadBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.tvAppTitleBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});    
	}
}
