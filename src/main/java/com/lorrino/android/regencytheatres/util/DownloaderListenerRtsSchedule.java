package com.lorrino.android.regencytheatres.util;

import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;

/**
 * Told on the main thread when an RTS schedule, queued with UtilDownloaderRtsSchedule, has
 * arrived or has failed.
 */
public interface DownloaderListenerRtsSchedule {

	/**
	 * The url is the RTS theater id. The error is "" on success; on failure the schedule is the one
	 * kept from before, or null.
	 */
	public void onDownloaded( String url, DataRtsPerformanceSchedule schedule, String tag, String error );
}
