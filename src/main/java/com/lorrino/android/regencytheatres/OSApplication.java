/*
 * Sets up process-wide services in onCreate before any activity runs: ACRA crash reporting,
 * TestFlight, then Urban Airship push. UAirship.takeOff comes before every PushManager and
 * RichPushManager call, since those managers work on the started Airship instance. Push is then
 * enabled and given a custom notification builder, an intent receiver, a JavaScript bridge and
 * sound.
 */
package com.lorrino.android.regencytheatres;

import android.app.Application;
import android.util.Log;

import com.testflightapp.lib.TestFlight;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessageJavaScript;
import com.lorrino.android.regencytheatres.util.IntentReceiver;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class OSApplication extends Application 
{
	public void onCreate() 
	{
		super.onCreate();

		// Reads the @ReportsCrashes settings above and installs the crash reporter.
		ACRA.init(this);
		
		TestFlight.takeOff(this, AppConstants.TESTFLIGHT_TOKEN);

		// Create an options instance from the default config
		AirshipConfigOptions airshipOptions = AirshipConfigOptions.loadDefaultOptions(this);

		UAirship.takeOff(this, airshipOptions);

		Logger.logLevel = Log.VERBOSE;

		// These fields tell the builder which drawables and which view ids in
		// R.layout.notification take the icon, subject and message, so each id must exist in that
		// layout.
		CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();

		nb.statusBarIconDrawableId = R.drawable.ua_icon_small;
		nb.layout = R.layout.notification;
		nb.layoutIconDrawableId = R.drawable.ua_icon;
		nb.layoutIconId = R.id.ua_icon;
		nb.layoutSubjectId = R.id.subject;
		nb.layoutMessageId = R.id.message;

		PushManager.enablePush();

		// Make the notification builder the default
		PushManager.shared().setNotificationBuilder(nb);

		// Register the custom receiver
		PushManager.shared().setIntentReceiver(IntentReceiver.class);

		// Exposes RichPushMessageJavaScript to rich message pages under the JavaScript name
		// "urbanairship".
		RichPushManager.setJavascriptInterface(RichPushMessageJavaScript.class, "urbanairship");

		// Enable sounds for pushes
		PushManager.shared().getPreferences().setSoundEnabled(true);

		// An exception from these lookups is only logged, so push id problems never stop the app
		// from starting. The returned ids are not kept.
		try
		{
			PushManager.shared().getAPID();
			
			RichPushManager.shared().getRichPushUser();
			RichPushManager.shared().refreshMessages();
		}
		catch(Exception e)
		{
			Log.e (AppConstants.DEBUG_TAG,"Unable to get the UA ids");	
		}
		
	}
}
