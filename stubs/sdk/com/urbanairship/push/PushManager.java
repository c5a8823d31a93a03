// Stand-in for the Urban Airship SDK's PushManager: keeps the app's notification builder and
// IntentReceiver class, and plays the push service's part by broadcasting a received push or an
// opened notification to that receiver.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager
{
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	private static final PushManager instance = new PushManager();

	private final String apid = UUID.randomUUID().toString();
	private final PushPreferences preferences = new PushPreferences();
	private boolean enabled;
	private CustomPushNotificationBuilder notificationBuilder;
	private Class<? extends BroadcastReceiver> intentReceiver;

	public static PushManager shared()
	{
		return instance;
	}

	public static void enablePush()
	{
		instance.enabled = true;
	}

	public void setNotificationBuilder(CustomPushNotificationBuilder builder)
	{
		notificationBuilder = builder;
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver)
	{
		intentReceiver = receiver;
	}

	public Class<? extends BroadcastReceiver> getIntentReceiver()
	{
		return intentReceiver;
	}

	public PushPreferences getPreferences()
	{
		return preferences;
	}

	public String getAPID()
	{
		return apid;
	}

	/**
	 * Delivers a push with the given alert text, as the push service would.
	 */
	public void deliverPush(Context context, String alert)
	{
		send(context, ACTION_PUSH_RECEIVED, alert);
	}

	/**
	 * Reports that the user opened the notification of a push with the given alert text.
	 */
	public void deliverNotificationOpened(Context context, String alert)
	{
		send(context, ACTION_NOTIFICATION_OPENED, alert);
	}

	private void send(Context context, String action, String alert)
	{
		// Nothing is delivered while push is off or before a receiver is set.
		if (!enabled || intentReceiver == null)
		{
			return;
		}
		Intent intent = new Intent(action);
		intent.setClass(context, intentReceiver);
		intent.putExtra(EXTRA_ALERT, alert);
		context.sendBroadcast(intent);
	}
}
