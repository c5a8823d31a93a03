package com.lorrino.android.regencytheatres.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lorrino.android.regencytheatres.AppConstants;
import com.lorrino.android.regencytheatres.lib.LibHttp;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Fetches a theater's showtimes through LibHttp and keeps the last ones that arrived, by theater
 * id, sorted by time and then movie so that an index into them stays valid. Listeners are kept by
 * theater id and told on the main thread; one added after its theater has finished is told at
 * once. Called from the main thread.
 */
public class UtilDownloaderShowtimes {

	private static UtilDownloaderShowtimes instance = null;

	private Context context;
	private Handler hMain = new Handler(Looper.getMainLooper());
	// The reply handler of the request running for each theater id
	private HashMap<String, Handler> pending = new HashMap<String, Handler>();
	// The error text of each theater's last finished request, "" when it worked
	private HashMap<String, String> finished = new HashMap<String, String>();
	private HashMap<String, DataTheater> theaters = new HashMap<String, DataTheater>();
	private HashMap<String, ArrayList<DataShowTime>> showtimes = new HashMap<String, ArrayList<DataShowTime>>();
	private HashMap<String, ArrayList<Pair<String, DownloaderListenerShowtime>>> listeners =
			new HashMap<String, ArrayList<Pair<String, DownloaderListenerShowtime>>>();

	private static final Comparator<DataShowTime> BY_TIME_THEN_MOVIE = new Comparator<DataShowTime>() {
		public int compare(DataShowTime a, DataShowTime b) {
			if (a.getShowTime() != b.getShowTime())
				return a.getShowTime() < b.getShowTime() ? -1 : 1;
			return String.valueOf(a.getMovieName()).compareTo(String.valueOf(b.getMovieName()));
		}
	};

	// Returns the shared instance, creating it with the given context on first call.
	public static UtilDownloaderShowtimes getInstance(Context c) {
		if (instance == null)
			instance = new UtilDownloaderShowtimes(c);
		return instance;
	}

	private UtilDownloaderShowtimes(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A theater already being fetched is not fetched again; its listeners wait for that request.
	 */
	public void addUrlToDownload(final String theaterId) {
		if (pending.containsKey(theaterId))
			return;
		Handler reply = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				requestDone(theaterId, this, msg);
			}
		};
		pending.put(theaterId, reply);
		LibHttp http = new LibHttp(context, reply);
		http.prepareTheaterShowtimeReq(theaterId);
		http.start();
	}

	public void addImageDownloaderListerFor(final String theaterId, final String tag, final DownloaderListenerShowtime listener) {
		final String error = finished.get(theaterId);
		if (!pending.containsKey(theaterId) && error != null) {
			hMain.post(new Runnable() {
				public void run() {
					listener.onShowtimeDownloaded(theaterId, getTheater(theaterId), getShowtimesForTheater(theaterId), tag, error);
				}
			});
			return;
		}
		ArrayList<Pair<String, DownloaderListenerShowtime>> waiting = listeners.get(theaterId);
		if (waiting == null) {
			waiting = new ArrayList<Pair<String, DownloaderListenerShowtime>>();
			listeners.put(theaterId, waiting);
		}
		waiting.add(Pair.create(tag, listener));
	}

	/**
	 * The kept showtimes, or an empty list when none have arrived for this theater.
	 */
	public ArrayList<DataShowTime> getShowtimesForTheater(String theaterId) {
		ArrayList<DataShowTime> kept = showtimes.get(theaterId);
		return kept != null ? kept : new ArrayList<DataShowTime>();
	}

	/**
	 * Drops the requests still running and every listener still waiting; the kept showtimes stay.
	 */
	public void cancelAll() {
		pending.clear();
		listeners.clear();
		hMain.removeCallbacksAndMessages(null);
	}

	// The theater that came with the showtimes, or one holding only its id
	private DataTheater getTheater(String theaterId) {
		DataTheater kept = theaters.get(theaterId);
		return kept != null ? kept : new DataTheater(theaterId);
	}

	// LibHttp's reply: message 3 carries the theaters and the showtimes, message 0 the error text
	@SuppressWarnings("unchecked")
	private void requestDone(String theaterId, Handler reply, Message msg) {
		if (pending.get(theaterId) != reply)
			return;
		pending.remove(theaterId);

		String error = "";
		if (msg.what == AppConstants.HTTP_REQ_JSON_THEATER_SHOWTIME) {
			ArrayList<Object> result = (ArrayList<Object>) msg.obj;
			ArrayList<DataTheater> resultTheaters = (ArrayList<DataTheater>) result.get(0);
			ArrayList<DataShowTime> resultShowtimes = (ArrayList<DataShowTime>) result.get(1);
			Collections.sort(resultShowtimes, BY_TIME_THEN_MOVIE);
			if (resultTheaters.size() > 0)
				theaters.put(theaterId, resultTheaters.get(0));
			showtimes.put(theaterId, resultShowtimes);
		} else {
			error = msg.obj + "";
		}
		finished.put(theaterId, error);

		ArrayList<Pair<String, DownloaderListenerShowtime>> waiting = listeners.remove(theaterId);
		if (waiting == null)
			return;
		for (Pair<String, DownloaderListenerShowtime> p : waiting)
			p.second.onShowtimeDownloaded(theaterId, getTheater(theaterId), getShowtimesForTheater(theaterId), p.first, error);
	}
}
