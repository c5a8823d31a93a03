package com.lorrino.android.regencytheatres.util;

import android.content.Intent;
import android.os.Handler;

import com.lorrino.android.regencytheatres.AppConstants;

import java.util.ArrayList;

/**
 * Hands each received push to the registered handlers as message PUSH_NOTIFICATION, with the
 * push Intent as the message object. A handler registered twice is held once.
 */
public class HandlerPushNotification {

	private static HandlerPushNotification instance = null;
	private ArrayList<Handler> handlers = new ArrayList<Handler>();

	// Returns the shared instance, creating it on first call.
	public static synchronized HandlerPushNotification getInstance() {
		if (instance == null)
			instance = new HandlerPushNotification();
		return instance;
	}

	private HandlerPushNotification() {
	}

	public synchronized void registerHandler(Handler h) {
		if (!handlers.contains(h))
			handlers.add(h);
	}

	public synchronized void removeHandler(Handler h) {
		handlers.remove(h);
	}

	/**
	 * With no handler registered the push is dropped.
	 */
	public synchronized void sendPushNotification(Intent push) {
		for (Handler h : handlers)
			h.obtainMessage(AppConstants.PUSH_NOTIFICATION, push).sendToTarget();
	}
}
