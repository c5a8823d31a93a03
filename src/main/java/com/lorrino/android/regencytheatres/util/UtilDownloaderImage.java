package com.lorrino.android.regencytheatres.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.lorrino.android.regencytheatres.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images one at a time on a worker thread, each into the file it was queued with. A
 * file younger than IMAGE_CACHE_TIME is reused without a download. Listeners are kept by url and
 * told on the main thread; one added after its url has finished is told at once. Called from the
 * main thread.
 */
public class UtilDownloaderImage {

	private static UtilDownloaderImage instance = null;

	private ExecutorService worker = Executors.newSingleThreadExecutor();
	private Handler hMain = new Handler(Looper.getMainLooper());
	// The download queued or running for each url, and the last one finished
	private HashMap<String, Job> pending = new HashMap<String, Job>();
	private HashMap<String, Job> finished = new HashMap<String, Job>();
	private HashMap<String, ArrayList<Pair<String, DownloaderListenerImage>>> listeners =
			new HashMap<String, ArrayList<Pair<String, DownloaderListenerImage>>>();

	// Returns the shared instance, creating it on first call.
	public static UtilDownloaderImage getInstance(Context c) {
		if (instance == null)
			instance = new UtilDownloaderImage();
		return instance;
	}

	private UtilDownloaderImage() {
	}

	/**
	 * A url already queued is not queued again; its listeners wait for that download.
	 */
	public void addUrlToDownload(String url, String file) {
		if (pending.containsKey(url))
			return;
		Job job = new Job(url, file);
		pending.put(url, job);
		worker.execute(job);
	}

	public void addImageDownloaderListerFor(final String url, final String tag, final DownloaderListenerImage listener) {
		final Job done = finished.get(url);
		if (!pending.containsKey(url) && done != null) {
			hMain.post(new Runnable() {
				public void run() {
					listener.onImageDownloaded(url, done.file, tag, done.error);
				}
			});
			return;
		}
		ArrayList<Pair<String, DownloaderListenerImage>> waiting = listeners.get(url);
		if (waiting == null) {
			waiting = new ArrayList<Pair<String, DownloaderListenerImage>>();
			listeners.put(url, waiting);
		}
		waiting.add(Pair.create(tag, listener));
	}

	/**
	 * Drops the downloads not yet started and every listener still waiting. A download already
	 * running ends, but tells no one.
	 */
	public void cancelAll() {
		for (Job job : pending.values())
			job.dropped = true;
		pending.clear();
		listeners.clear();
		hMain.removeCallbacksAndMessages(null);
	}

	// Back on the main thread with the outcome of a download
	private void jobDone(Job job) {
		if (pending.get(job.url) != job)
			return;
		pending.remove(job.url);
		finished.put(job.url, job);
		ArrayList<Pair<String, DownloaderListenerImage>> waiting = listeners.remove(job.url);
		if (waiting == null)
			return;
		for (Pair<String, DownloaderListenerImage> p : waiting)
			p.second.onImageDownloaded(job.url, job.file, p.first, job.error);
	}

	private class Job implements Runnable {
		final String url, file;
		volatile boolean dropped = false;
		String error = "";

		Job(String url, String file) {
			this.url = url;
			this.file = file;
		}

		public void run() {
			if (dropped)
				return;
			error = download(url, new File(file));
			hMain.post(new Runnable() {
				public void run() {
					jobDone(Job.this);
				}
			});
		}
	}

	/**
	 * Saves the url into a temporary file that is renamed to the target once complete.
	 *
	 * @return "" when the file is there, else the failure's text
	 */
	private static String download(String url, File file) {
		if (file.exists() && file.lastModified() > System.currentTimeMillis() - AppConstants.IMAGE_CACHE_TIME)
			return "";

		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AppConstants.HTTP_TIMEOUT_CONNECTION);
			conn.setReadTimeout(AppConstants.HTTP_TIMEOUT_SOCKET);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP Response is NOT OK (" + conn.getResponseCode() + ")");

			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file))
				throw new IOException("Unable to save " + file.getPath());
			return "";
		} catch (Exception e) {
			tmp.delete();
			return (e.getMessage() != null && e.getMessage().length() > 0) ? e.getMessage() : e.toString();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
