/*
 * Checks that starting the app under Robolectric builds OSApplication, sets up ACRA's error
 * reporter and registers IntentReceiver with PushManager.
 */
package com.lorrino.android.regencytheatres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorrino.android.regencytheatres.util.IntentReceiver;
import com.urbanairship.push.PushManager;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OSApplicationTest {

	@Test
	public void processStartSetsUpCrashReportsAndPush() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof OSApplication);
		assertNotNull(ACRA.getErrorReporter());
		// If another receiver were registered, pushes would not reach HandlerPushNotification and
		// opened notifications would not start UiMain.
		assertEquals(IntentReceiver.class, PushManager.shared().getIntentReceiver());
	}
}
