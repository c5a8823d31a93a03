/*
 * Checks that UIDisplayTrailer loads the page named by its "url" extra into its WebView, installs
 * a chrome client whose class name contains MyChromeClient, and finishes when the header back
 * image is tapped.
 */
package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorrino.android.regencytheatres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UIDisplayTrailerTest {

	@Test
	public void loadsTheUrlExtraAndHeaderBackCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIDisplayTrailer.class);
		intent.putExtra("url", "http://127.0.0.1/trailer.html");
		// setup() drives the activity through create, start and resume before the WebView is
		// looked at, so the load must already have been asked for by then.
		ActivityController<UIDisplayTrailer> controller = Robolectric.buildActivity(UIDisplayTrailer.class, intent).setup();
		UIDisplayTrailer activity = controller.get();

		WebView webView = (WebView) activity.findViewById(R.id.wvWebView);
		assertEquals("http://127.0.0.1/trailer.html", shadowOf(webView).getLastLoadedUrl());
		// Only the class name is checked, so any chrome client whose name contains MyChromeClient
		// passes.
		assertTrue(shadowOf(webView).getWebChromeClient().getClass().getName().contains("MyChromeClient"));

		activity.findViewById(R.id.ivHeadBack).performClick();
		// The back image must call finish(); isFinishing reports that without the activity being
		// destroyed.
		assertTrue(activity.isFinishing());
	}
}
