package com.lorrino.android.regencytheatres.util;

/**
 * Told on the main thread when an image queued with UtilDownloaderImage is saved or has failed.
 */
public interface DownloaderListenerImage {

	/**
	 * The error is "" when the file was saved, or else the failure's text and no file is there.
	 */
	public void onImageDownloaded( String url, String file, String tag, String error );
}
