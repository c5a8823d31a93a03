/*
 * Shows the selected movie's details and a row for each theater listed for it, all built by
 * updateMovieDetails from fields set beforehand (dmSelectedMovie, dtDataTheaters, myLat/myLon,
 * epochSelectedDate). It starts poster, photo and per-theater showtime downloads through the
 * shared downloader instances. Their callbacks post messages with codes 1003, 1004 and 1008 to
 * hHandler instead of touching views directly. Counters and status flags track the downloads, and
 * click handlers check those flags before opening photos, dates, sharing or buying. Each row
 * handler first sets dtSelectedTheater so that the detail, share and buy paths know which theater
 * was picked.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerImage;
import com.lorrino.android.regencytheatres.util.DownloaderListenerShowtime;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderShowtimes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * The suppression covers the SimpleDateFormat("MMM dd") built further down with the default locale
 * rather than an explicit one.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	/**
	 * Records which action was requested while showtimes were still loading: 1 is share and 2 is
	 * buy, as set by the row buttons below.
	 */
	private int movieDetailsActToComplete = 0;

	/**
	 * Showtime loading state: 0 is reset, 1 means at least one theater download was queued, and 2
	 * means every queued callback has returned.
	 */
	private int moviesDateListStatus = 0;
	/**
	 * Number of showtime callbacks still outstanding; the callback that brings it to zero sets the
	 * status to 2.
	 */
	private int movieDateListCount = 0;
	/**
	 * Photo download state with the same meaning as moviesDateListStatus; the photos button only
	 * opens images at 2.
	 */
	private int moviesImageListStatus = 0;
	private int movieImageListCount = 0;
	/**
	 * City and street parts joined into the location button label; an empty string means that part
	 * is unknown.
	 */
	private String strGpsCity = "";
	private String strGpsAddress = "";
	/**
	 * Boxed device coordinates. If either is null, unboxing throws inside the distance try block,
	 * and every theater then gets Double.MAX_VALUE.
	 */
	private Double myLat, myLon;
	private ImageView btnLocationClear;

	private File dirImageMovieTitle;
	private File dirImageTheaterTitle;

	private EditText etSearchBox;
	private Button btnSearchClear;
	/**
	 * Set to 2 when the location button opens the search box.
	 */
	private int searchAction = 0;

	private View vMovieDetails;

	private LinearLayout llMovieDetShowsList;

	/**
	 * All known theaters. Lookups by id use indexOf on a DataTheater built from the id, so
	 * matching depends on DataTheater.equals.
	 */
	private ArrayList<DataTheater> dtDataTheaters;

	private DataMovie dmSelectedMovie;
	private DataTheater dtSelectedTheater;

	/**
	 * Selected day in epoch milliseconds, shown on the date button as "MMM dd".
	 */
	private long epochSelectedDate;
	/**
	 * Cleared each time details are rebuilt. Once loading finishes, an empty list makes the date
	 * button report that showtimes are not scheduled.
	 */
	private ArrayList<Long> datesListToDisplay;

	/*
	 * Fills the movie details view with the selected movie and queues the
	 * image and showtime downloads for the theaters playing it.
	 */
	private void updateMovieDetails() {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tvMovieDetName = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetName);
		tvMovieDetName.setText(dmSelectedMovie.getTitle());
		TextView tvMovieDetBrief = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetBrief);
		// Builds the brief line by joining its parts with hyphens. For example, rating "pg-13" and
		// duration "95" give "PG-13-95 MIN", and a non-empty release year is appended after
		// another hyphen.
		String strTmpMovieBrief = dmSelectedMovie.getRatingCode().toUpperCase(
				Locale.US);
		if (dmSelectedMovie.getDuration().length() > 0
				&& Integer.parseInt(dmSelectedMovie.getDuration()) > 0) {
			strTmpMovieBrief = strTmpMovieBrief + "-"
					+ dmSelectedMovie.getDuration().toUpperCase(Locale.US)
					+ " MIN";
		}
		if (dmSelectedMovie.getReleaseYear().length() > 0) {
			strTmpMovieBrief = strTmpMovieBrief + "-"
					+ dmSelectedMovie.getReleaseYear().toUpperCase(Locale.US);
		}
		tvMovieDetBrief.setText(strTmpMovieBrief);
		TextView tvMovieDetSynop = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetSynop);
		tvMovieDetSynop.setText(dmSelectedMovie.getSynopsis());
		tvMovieDetSynop.setVisibility(View.VISIBLE);
		if (dmSelectedMovie.getSynopsis() == null
				|| dmSelectedMovie.getSynopsis().length() == 0) {
			tvMovieDetSynop.setVisibility(View.GONE);
		}
		TextView tvMovieDetCast = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetCast);
		tvMovieDetCast.setText(dmSelectedMovie.getCast());
		TextView tvMovieDetDirect = (TextView) vMovieDetails
				.findViewById(R.id.tvMovieDetDirect);
		tvMovieDetDirect.setText(dmSelectedMovie.getDirector());
		TextView btnMovieDetLocation = (TextView) vMovieDetails
				.findViewById(R.id.btnMovieDetLocation);
		// The label starts as "Current Location" and is replaced by the address when one exists.
		// With no address and city "Austin", the label becomes "Current Location,Austin".
		String tmpStrLoc = "Current Location";
		if (strGpsAddress.length() > 0) {
			tmpStrLoc = strGpsAddress;
		}
		if (strGpsCity.length() > 0) {
			if (tmpStrLoc.length() > 0) {
				tmpStrLoc = tmpStrLoc + "," + strGpsCity;
			} else {
				tmpStrLoc = strGpsCity;
			}
		}
		btnMovieDetLocation.setText(tmpStrLoc);
		// Selecting the view lets a marquee-style TextView scroll a long label.
		btnMovieDetLocation.setSelected(true);
		btnMovieDetLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAction = 2;
				btnSearchClear.setVisibility(View.GONE);
				btnLocationClear.setVisibility(View.VISIBLE);
				etSearchBox.setHint("Enter location");
				showSearchInputBox();
			}
		});
		TextView tvThumb = (TextView) vMovieDetails.findViewById(R.id.tvThumb);
		tvThumb.setVisibility(View.VISIBLE);
		tvThumb.setText(dmSelectedMovie.getTitle());
		ImageView ivThumb = (ImageView) vMovieDetails
				.findViewById(R.id.ivThumb);
		// The placeholder poster stays in place until a 1003 message delivers the downloaded file.
		ivThumb.setImageDrawable(getResources().getDrawable(
				R.drawable.blank_movie));
		if (dmSelectedMovie.getOneSheet() != null
				&& dmSelectedMovie.getOneSheet().length() > 0) {

			// The cache path is the absolute path with "cache" appended, so "abc.jpg" is stored as
			// ".../abc.jpgcache".
			String file = new File(dirImageMovieTitle,
					dmSelectedMovie.getOneSheet()).getAbsolutePath() + "cache";
			String movieTitleUrl = "http://www.movie-site.example/images/onesheets/"
					+ dmSelectedMovie.getOneSheet();
			UtilDownloaderImage.getInstance(UiMain.this).addUrlToDownload(
					movieTitleUrl, file);
			try {
				UtilDownloaderImage.getInstance(UiMain.this)
						.addImageDownloaderListerFor(movieTitleUrl, "",
								new DownloaderListenerImage() {
									@Override
									public void onImageDownloaded(String url,
											String file, String tag,
											String exception) {
										// An empty exception string signals success, and only then
										// is the file path posted as message 1003.
										if (exception.length() == 0) {
											hHandler.obtainMessage(1003, file)
													.sendToTarget();
										}
									}
								});
			} catch (Exception e) {
			}
		}
		Button btnMovieDetPhotos = (Button) vMovieDetails
				.findViewById(R.id.btnMovieDetPhotos);
		// The counters are reset before queuing, so the status reaches 2 only after every photo
		// listener for this movie has fired, whether it succeeded or failed.
		movieImageListCount = 0;
		moviesImageListStatus = 0;
		if (dmSelectedMovie.getImages() != null
				&& dmSelectedMovie.getImages().size() > 0) {
			btnMovieDetPhotos.setEnabled(true);
			for (String strMovieImage : dmSelectedMovie.getImages()) {
				// Keeps only the part after the last "/" of the image URL as the local file name.
				String filename = strMovieImage.substring(
						strMovieImage.lastIndexOf("/") + 1,
						strMovieImage.length());
				String file = new File(dirImageTheaterTitle, filename)
						.getAbsolutePath() + "cache";
				moviesImageListStatus = 1;
				UtilDownloaderImage.getInstance(UiMain.this).addUrlToDownload(
						strMovieImage, file);
				movieImageListCount++;
				try {
					UtilDownloaderImage.getInstance(UiMain.this)
							.addImageDownloaderListerFor(strMovieImage, "",
									new DownloaderListenerImage() {
										@Override
										public void onImageDownloaded(
												String url, String file,
												String tag, String exception) {
											movieImageListCount--;
											if (movieImageListCount == 0) {
												moviesImageListStatus = 2;
											}
										}

									});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			btnMovieDetPhotos.setEnabled(false);
		}
		btnMovieDetPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dmSelectedMovie.getImages() != null
						&& dmSelectedMovie.getImages().size() > 0) {
					if (moviesImageListStatus == 2) {
						openImages();
					} else {
						showOKAlertMsg("Please wait",
								"Downloading photos. Please try again");
					}
				}
			}
		});

		// Theaters playing, opening and coming soon are merged into one list. An id found in more
		// than one source list produces more than one row.
		ArrayList<String> strTheatersOfMovie = new ArrayList<String>();
		strTheatersOfMovie.addAll(dmSelectedMovie.getTheatresPlaying());
		strTheatersOfMovie.addAll(dmSelectedMovie.getTheatresOpening());
		strTheatersOfMovie.addAll(dmSelectedMovie.getTheatresComingSoon());

		ArrayList<DataTheater> dtTmpMovieTheaters = new ArrayList<DataTheater>();
		String fav_theaters = LibFile.getInstance(UiMain.this)
				.getFavouriteTheaters();
		for (String strTheaterId : strTheatersOfMovie) {
			// Ids missing from dtDataTheaters are logged and skipped, so the row list can be
			// shorter than the id list.
			if (dtDataTheaters.indexOf(new DataTheater(strTheaterId)) == -1) {
				Log.e("CINEMA", "Theater not found: " + strTheaterId);
				continue;
			}
			DataTheater tmpDataTheater = dtDataTheaters
					.get(dtDataTheaters.indexOf(new DataTheater(strTheaterId)));
			dtTmpMovieTheaters.add(tmpDataTheater);
			// The favourite flag is recomputed on the shared DataTheater object each time, so it
			// reflects the current saved favourites.
			tmpDataTheater.setFavourite(false);
			// Matches the id against a colon-separated list. For "12:34:", id 34 matches via
			// ":34:" and id 12 matches via the "12:" prefix.
			if (fav_theaters.contains(":" + tmpDataTheater.getTheaterId()
					+ ":")
					|| fav_theaters.startsWith(tmpDataTheater.getTheaterId()
							+ ":")) {
				tmpDataTheater.setFavourite(true);
			}
			try {
				double theaterLat = Double.parseDouble(tmpDataTheater
						.getLocationLat());
				double theaterLon = Double.parseDouble(tmpDataTheater
						.getLocationLong());

				// Coordinates are passed as integer microdegrees, so 40.123456 becomes 40123456. A
				// parse failure or a null device position falls to the catch block.
				double dist = calcDistance((int) (myLat * 1E6),
						(int) (myLon * 1E6), (int) (theaterLat * 1E6),
						(int) (theaterLon * 1E6));
				tmpDataTheater.setDistance(dist);
			} catch (Exception e) {
				e.printStackTrace();
				tmpDataTheater.setDistance(Double.MAX_VALUE);
			}
		}
		// Favourite theaters first, then by distance
		Collections.sort(dtTmpMovieTheaters, new Comparator<DataTheater>() {
			public int compare(DataTheater lhs, DataTheater rhs) {
				// When exactly one side is favourite, that side sorts first. Otherwise the
				// distance difference is truncated to int: distances 2.7 and 1.2 give 1, placing
				// lhs after rhs.
				if (!(lhs.isFavourite() && rhs.isFavourite())) {
					if (lhs.isFavourite()) {
						return Integer.MIN_VALUE;
					} else if (rhs.isFavourite()) {
						return Integer.MAX_VALUE;
					}
				}
				return (int) (lhs.getDistance() - rhs.getDistance());
			}
		});

		vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.GONE);
		vMovieDetails.findViewById(R.id.btnMovieDetDate).setVisibility(
				View.VISIBLE);
		vMovieDetails.findViewById(R.id.btnMovieDetLocation).setVisibility(
				View.VISIBLE);
		((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes))
				.setText("Loading Showtimes");
		// With no matching theaters, the "Loading Showtimes" text is replaced so nothing appears
		// to be pending.
		if (dtTmpMovieTheaters.size() == 0) {
			((TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes))
					.setText("No showtimes found.");
		}
		// Old rows are removed so rebuilding for another movie starts empty. The list stays hidden
		// here.
		llMovieDetShowsList.removeAllViews();
		llMovieDetShowsList.setVisibility(View.GONE);

		// index is the row's position in sorted order. It travels as the download tag and the
		// share tag so results and actions can map back to the right row.
		int index = 0;
		movieDateListCount = 0;
		datesListToDisplay.clear();
		for (final DataTheater tmpDataTheater : dtTmpMovieTheaters) {
			final View vMovieShowTime = vi
					.inflate(R.layout.movie_details_showtime, null);
			llMovieDetShowsList.addView(vMovieShowTime);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vMovieShowTime
					.getLayoutParams();
			// Layout params exist only after addView, which is why the margin is set after the row
			// is attached.
			params.setMargins(0, 10, 0, 0);
			vMovieShowTime.setLayoutParams(params);
			vMovieShowTime.setTag(tmpDataTheater.getTheaterId());
			vMovieShowTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataTheater dtTmpDataTheater;
					boolean isDataFound = false;
					// Scans the whole list without stopping, so with duplicate ids the last match
					// becomes dtSelectedTheater.
					for (Iterator<DataTheater> iterator = dtDataTheaters.iterator(); iterator
							.hasNext();) {
						dtTmpDataTheater = iterator.next();
						if (dtTmpDataTheater.getTheaterId().equals(
								v.getTag().toString())) {
							dtSelectedTheater = dtTmpDataTheater;
							isDataFound = true;
						}
					}
					if (!isDataFound) {
						Log.e("CINEMA", "Theater not found: "
								+ v.getTag().toString());
						showOKAlertMsg("Error",
								getResources().getString(
										R.string.err_msg_data_api));
					} else {
						setSelectedMenu(2);
						displayTheaterDetails(2);
					}
				}
			});
			TextView tvMovieShowTheaterName = (TextView) vMovieShowTime
					.findViewById(R.id.tvMovieShowTheaterName);
			tvMovieShowTheaterName.setText(tmpDataTheater.getTheaterName());
			TextView tvMovieShowTheaterDist = (TextView) vMovieShowTime
					.findViewById(R.id.tvMovieShowTheaterDist);
			// Double.MAX_VALUE marks an unknown distance and is shown as "-NA-"; other values
			// print with one decimal, such as "3.2 MI".
			if (tmpDataTheater.getDistance() < Double.MAX_VALUE) {
				tvMovieShowTheaterDist.setText(String.format("%.1f MI",
						tmpDataTheater.getDistance()));
			} else {
				tvMovieShowTheaterDist.setText("-NA-");
			}
			if (tmpDataTheater.isFavourite()) {
				vMovieShowTime.findViewById(R.id.tvMovieShowTheaterFav)
						.setVisibility(View.VISIBLE);
			}

			UtilDownloaderShowtimes.getInstance(UiMain.this).addUrlToDownload(
					tmpDataTheater.getTheaterId());
			// The status and count are set per queued theater, so an empty theater list leaves the
			// status at 0 and the date button keeps asking the user to retry.
			moviesDateListStatus = 1;
			movieDateListCount++;
			try {
				UtilDownloaderShowtimes.getInstance(UiMain.this)
						.addImageDownloaderListerFor(tmpDataTheater.getTheaterId(), String.valueOf(index),
								new DownloaderListenerShowtime() {
									@Override
									public void onShowtimeDownloaded(
											String url,
											DataTheater datatheater,
											ArrayList<DataShowTime> showtimes,
											String tag, String exception) {
										// The tag is parsed back into the row index and sent as
										// arg1 of message 1004, along with a two-item list of the
										// theater and its showtimes.
										movieDateListCount--;
										ArrayList<Object> toSend = new ArrayList<Object>();
										toSend.add(datatheater);
										toSend.add(showtimes);
										hHandler.obtainMessage(1004,
												Integer.parseInt(tag), 0,
												toSend).sendToTarget();
										// Message 1008 is sent only by the callback that brings
										// the count to zero.
										if (movieDateListCount == 0) {
											moviesDateListStatus = 2;
											hHandler.obtainMessage(1008)
													.sendToTarget();
										}
									}

								});
			} catch (Exception e) {
				e.printStackTrace();
			}
			Button btnMovieShowShare = (Button) vMovieShowTime
					.findViewById(R.id.btnMovieShowShare);
			// The tag packs the row index and theater id, such as "3:T42". An id containing a
			// colon makes the split yield more than two parts, and the click does nothing.
			btnMovieShowShare.setTag(String.valueOf(index) + ":"
					+ tmpDataTheater.getTheaterId());
			btnMovieShowShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String[] tagParts = v.getTag().toString().split(":");
					if (tagParts.length != 2) {
						return;
					}
					String strTmpTheaterId = tagParts[1];
					String strViewIndex = tagParts[0];
					DataTheater dtTmpDataTheater;
					boolean isDataFound = false;
					for (Iterator<DataTheater> iterator = dtDataTheaters.iterator(); iterator
							.hasNext();) {
						dtTmpDataTheater = iterator.next();
						if (dtTmpDataTheater.getTheaterId().equals(
								strTmpTheaterId)) {
							dtSelectedTheater = dtTmpDataTheater;
							isDataFound = true;
						}
					}
					if (isDataFound) {
						// If showtimes are still loading, the share request is remembered as
						// action 1 and a progress dialog is shown instead.
						if (moviesDateListStatus == 2) {
							shareShowtimes(Integer.parseInt(strViewIndex));
						} else {
							movieDetailsActToComplete = 1;
							showProgressDialog("Please Wait",
									"Loading Showtimes");
						}
					}
				}
			});
			Button btnMovieShowBuy = (Button) vMovieShowTime
					.findViewById(R.id.btnMovieShowBuy);
			btnMovieShowBuy.setTag(tmpDataTheater.getTheaterId());
			btnMovieShowBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isDataFound = false;
					DataTheater dtTmpDataTheater;
					for (Iterator<DataTheater> iterator = dtDataTheaters.iterator(); iterator
							.hasNext();) {
						dtTmpDataTheater = iterator.next();
						if (dtTmpDataTheater.getTheaterId().equals(
								v.getTag().toString())) {
							dtSelectedTheater = dtTmpDataTheater;
							isDataFound = true;
						}
					}
					if (!isDataFound) {
						Log.e("CINEMA", "Theater not found: "
								+ v.getTag().toString());
						showOKAlertMsg("Error",
								getResources().getString(
										R.string.err_msg_data_api));
					} else {
						// If showtimes are still loading, the buy request is remembered as action
						// 2 and a progress dialog is shown.
						if (moviesDateListStatus == 2) {
							displayPayShowtime();
						} else {
							movieDetailsActToComplete = 2;
							showProgressDialog("Please wait",
									"Please wait while we search for available showtimes");
						}
					}
				}
			});
			// Each row starts hidden; this method never makes it visible.
			vMovieShowTime.setVisibility(View.GONE);
			index++;
		}
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("MMM dd");
		Button btnMovieDetDate = (Button) vMovieDetails
				.findViewById(R.id.btnMovieDetDate);
		btnMovieDetDate.setText(sdfDateFormatter
				.format(new Date(epochSelectedDate)));
		btnMovieDetDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moviesDateListStatus == 2) {
					if (datesListToDisplay.size() == 0) {
						showOKAlertMsg("We are sorry",
								"Showtimes are not yet scheduled");
					} else {
						displayDateSelect();
					}
				} else {
					showOKAlertMsg("We are sorry",
							"Preparing movie date list. Please try again");
				}
			}
		});

		final Button btnMovieDetTrailer = (Button) vMovieDetails
				.findViewById(R.id.btnMovieDetTrailer);
		// The trailer button is enabled only when the URL is non-empty and Uri.parse does not
		// throw.
		btnMovieDetTrailer.setEnabled(false);
		if (dmSelectedMovie.getTrailerURL().length() > 0) {
			try {
				Uri.parse(dmSelectedMovie.getTrailerURL());
				btnMovieDetTrailer.setEnabled(true);
			} catch (Exception ne) {
				ne.printStackTrace();
				btnMovieDetTrailer.setEnabled(false);
			}
		}
		btnMovieDetTrailer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTrailer(dmSelectedMovie.getTrailerURL());
			}
		});
		updateMovieShowtimesMessage(false);
	}
 }
