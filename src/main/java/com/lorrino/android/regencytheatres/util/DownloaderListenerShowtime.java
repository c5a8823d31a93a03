package com.lorrino.android.regencytheatres.util;

import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;

import java.util.ArrayList;

/**
 * Told on the main thread when a theater's showtimes, queued with UtilDownloaderShowtimes, have
 * arrived or have failed.
 */
public interface DownloaderListenerShowtime {

	/**
	 * The url is the theater id. The error is "" on success; on failure the showtimes are the
	 * ones kept from before, or an empty list.
	 */
	public void onShowtimeDownloaded( String url, DataTheater datatheater, ArrayList<DataShowTime> showtimes, String tag, String error );
}
