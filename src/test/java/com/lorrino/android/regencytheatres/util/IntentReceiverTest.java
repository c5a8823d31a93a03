/*
 * Checks how pushes reach the app: a delivered push goes to each Handler registered with
 * HandlerPushNotification as a PUSH_NOTIFICATION message carrying the broadcast intent, and an
 * opened notification starts UiMain with the alert. PushManager.shared() sends both as broadcasts
 * to the app's receiver, which hands them to the main looper, so each delivery is followed by
 * idling it.
 */
package com.lorrino.android.regencytheatres.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.ui.UiMain;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

	private final ArrayList<Message> received = new ArrayList<Message>();
	/**
	 * Runs on the main looper and keeps a copy of each message, because a Message is recycled once
	 * handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}
	};

	@Test
	public void pushReachesRegisteredHandlersOnly() {
		Application app = RuntimeEnvironment.getApplication();
		HandlerPushNotification.getInstance().registerHandler(handler);
		// Registering the same handler twice must still yield one message per push, as the count
		// of 1 below shows.
		HandlerPushNotification.getInstance().registerHandler(handler);
		PushManager.shared().deliverPush(app, "Half price popcorn");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		assertEquals(AppConstants.PUSH_NOTIFICATION, received.get(0).what);
		assertEquals("Half price popcorn", ((Intent) received.get(0).obj).getStringExtra(PushManager.EXTRA_ALERT));

		// After removal the handler must get nothing from the next push, so the count stays at 1.
		HandlerPushNotification.getInstance().removeHandler(handler);
		PushManager.shared().deliverPush(app, "Second");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
	}

	@Test
	public void openedNotificationStartsUiMainWithTheAlert() {
		Application app = RuntimeEnvironment.getApplication();
		PushManager.shared().deliverNotificationOpened(app, "Free refill");
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UiMain.class.getName(), started.getComponent().getClassName());
		assertEquals("Free refill", started.getStringExtra(PushManager.EXTRA_ALERT));
		// The start comes from a broadcast receiver rather than an activity, so the intent must
		// carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
