package com.lorrino.android.regencytheatres.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.util.HandlerPushNotification;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderRtsSchedule;
import com.lorrino.android.regencytheatres.util.UtilDownloaderShowtimes;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server once and points AppConstants' host settings at it before the app
 * reads them; helpers start UiMain and wait for what its threads post to the main looper.
 */
public abstract class UiMainTestBase {

	protected static final StandInServer SERVER = startServer();

	private static StandInServer startServer() {
		StandInServer server;
		try {
			server = StandInServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		String host = "http://127.0.0.1:" + server.getPort() + "/";
		System.setProperty("HTTP_DATA_HOST", host);
		System.setProperty("HTTP_IMAGE_HOST", host);
		System.setProperty("HTTP_RTS_PROXY_URL", host + "request.php");
		System.setProperty("API_FEEDBACK_SUBMIT", host + "feedbackSubmit.php");
		System.setProperty("API_NEWSLETTER_SUBMIT", host + "enewsSignup.php");
		System.setProperty("HTTP_STATIC_MAP_URL", host + "staticmap");
		return server;
	}

	/** The app's single instances outlive a test under Robolectric: each test starts with new ones. */
	@Before
	public void resetSingleInstances() throws Exception {
		Class<?>[] classes = { LibFile.class, HandlerPushNotification.class, UtilDownloaderImage.class,
				UtilDownloaderShowtimes.class, UtilDownloaderRtsSchedule.class };
		for (Class<?> c : classes) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	protected ActivityController<UiMain> controller;
	protected UiMain activity;

	/** Starts UiMain with the intent and waits for the home screen. */
	protected UiMain start(Intent intent) {
		if (activity == null || activity.getIntent() != intent) {
			if (intent == null) {
				intent = new Intent(RuntimeEnvironment.getApplication(), UiMain.class);
			}
			controller = Robolectric.buildActivity(UiMain.class, intent).setup();
			activity = controller.get();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.vfPageContainer) != null;
			}
		});
		return activity;
	}

	/** Starts UiMain with the movies answer held until the theatre list has reached the app. */
	protected UiMain startTheatresFirst() {
		return startInOrder(true);
	}

	/**
	 * Starts UiMain with one list's answer held until the app has handled the other's, as the
	 * start screen depends on both.
	 */
	protected UiMain startInOrder(final boolean theatresFirst) {
		if (theatresFirst) {
			SERVER.holdMovies(true);
		} else {
			SERVER.holdTheaters(true);
		}
		try {
			controller = Robolectric.buildActivity(UiMain.class).setup();
			activity = controller.get();
			final Field request = UiMain.class.getDeclaredField(theatresFirst ? "httpReqTheaters" : "httpReqMovies");
			request.setAccessible(true);
			// the request thread posts its answer before it ends
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return !((Thread) request.get(activity)).isAlive();
				}
			});
			settle(100);
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		} finally {
			SERVER.holdMovies(false);
			SERVER.holdTheaters(false);
		}
		return start(activity.getIntent());
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the app's threads finish what they started, then runs what they posted. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A fix from the device's GPS. */
	protected void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle(300);
	}

	/** Types into the header search box and presses search. */
	protected void search(String words) {
		EditText box = (EditText) activity.findViewById(R.id.etSearchBox);
		box.setText(words);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(100);
	}

	/** The page the ViewFlipper shows. */
	protected View page() {
		return ((ViewFlipper) activity.findViewById(R.id.vfPageContainer)).getCurrentView();
	}

	protected void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(50);
	}

	/** The text of the OK alert that showOKAlertMsg opened and that still shows, or null. */
	protected static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvDialogText);
		return text == null ? null : ((TextView) text).getText().toString();
	}
}
