package com.lorrino.android.regencytheatres.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.lib.LibHttp;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches a theater's RTS performance schedule through LibHttp, marks it with the RTS theater id
 * and keeps the last one that arrived. Listeners are kept by RTS theater id and told on the main
 * thread; one added after its theater has finished is told at once. Called from the main thread.
 */
public class UtilDownloaderRtsSchedule {

	private static UtilDownloaderRtsSchedule instance = null;

	private Context context;
	private Handler hMain = new Handler(Looper.getMainLooper());
	// The reply handler of the request running for each RTS theater id
	private HashMap<String, Handler> pending = new HashMap<String, Handler>();
	// The error text of each theater's last finished request, "" when it worked
	private HashMap<String, String> finished = new HashMap<String, String>();
	private HashMap<String, DataRtsPerformanceSchedule> schedules = new HashMap<String, DataRtsPerformanceSchedule>();
	private HashMap<String, ArrayList<Pair<String, DownloaderListenerRtsSchedule>>> listeners =
			new HashMap<String, ArrayList<Pair<String, DownloaderListenerRtsSchedule>>>();

	// Returns the shared instance, creating it with the given context on first call.
	public static UtilDownloaderRtsSchedule getInstance(Context c) {
		if (instance == null)
			instance = new UtilDownloaderRtsSchedule(c);
		return instance;
	}

	private UtilDownloaderRtsSchedule(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A theater already being fetched is not fetched again; its listeners wait for that request.
	 */
	public void addUrlToDownload(final String rtsId) {
		if (pending.containsKey(rtsId))
			return;
		Handler reply = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				requestDone(rtsId, this, msg);
			}
		};
		pending.put(rtsId, reply);
		LibHttp http = new LibHttp(context, reply);
		try {
			http.prepareRtrPerformanceScheduleReq(rtsId);
		} catch (Exception e) {
			reply.obtainMessage(AppConstants.HTTP_REQ_EXCEPTION, e.getMessage()).sendToTarget();
			return;
		}
		http.start();
	}

	public void addImageDownloaderListerFor(final String rtsId, final String tag, final DownloaderListenerRtsSchedule listener) {
		final String error = finished.get(rtsId);
		if (!pending.containsKey(rtsId) && error != null) {
			hMain.post(new Runnable() {
				public void run() {
					listener.onDownloaded(rtsId, schedules.get(rtsId), tag, error);
				}
			});
			return;
		}
		ArrayList<Pair<String, DownloaderListenerRtsSchedule>> waiting = listeners.get(rtsId);
		if (waiting == null) {
			waiting = new ArrayList<Pair<String, DownloaderListenerRtsSchedule>>();
			listeners.put(rtsId, waiting);
		}
		waiting.add(Pair.create(tag, listener));
	}

	/**
	 * The kept schedule, or null when none has arrived for this RTS theater.
	 */
	public DataRtsPerformanceSchedule getDataRtsPerformanceSchedule(String rtsId) {
		return schedules.get(rtsId);
	}

	// LibHttp's reply: message 4 carries the schedule first, message 0 the error text
	@SuppressWarnings("unchecked")
	private void requestDone(String rtsId, Handler reply, Message msg) {
		if (pending.get(rtsId) != reply)
			return;
		pending.remove(rtsId);

		String error = "";
		if (msg.what == AppConstants.HTTP_REQ_RTS_PERFORMANCE_SCHEDULE) {
			DataRtsPerformanceSchedule schedule = (DataRtsPerformanceSchedule) ((ArrayList<Object>) msg.obj).get(0);
			schedule.setRtsId(rtsId);
			schedules.put(rtsId, schedule);
		} else {
			error = msg.obj + "";
		}
		finished.put(rtsId, error);

		ArrayList<Pair<String, DownloaderListenerRtsSchedule>> waiting = listeners.remove(rtsId);
		if (waiting == null)
			return;
		for (Pair<String, DownloaderListenerRtsSchedule> p : waiting)
			p.second.onDownloaded(rtsId, schedules.get(rtsId), p.first, error);
	}
}
