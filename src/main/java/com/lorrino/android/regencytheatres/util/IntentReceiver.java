package com.lorrino.android.regencytheatres.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.ui.UiMain;
import com.urbanairship.push.PushManager;

/**
 * Push receiver given to PushManager by OSApplication. A received push goes to the running
 * screens through HandlerPushNotification; an opened notification starts UiMain with the push's
 * alert, which its start screen shows as a new offer.
 */
public class IntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
			HandlerPushNotification.getInstance().sendPushNotification(intent);
		} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent launch = new Intent(context, UiMain.class);
			launch.putExtra(PushManager.EXTRA_ALERT, intent.getStringExtra(PushManager.EXTRA_ALERT));
			// Started from outside an activity, so it needs a task of its own
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		} else if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
			Log.i(AppConstants.DEBUG_TAG, "Push registration finished");
		}
	}
}
