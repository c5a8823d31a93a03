/*
 * Fills a theater details screen and a movie's per-theater showtime rows from downloaded data,
 * using the selected theater, movie and day held in fields. updateTheaterDetails fills the map,
 * name, address and buttons, then queues photo, showtime and RTS schedule downloads. Their
 * callbacks only change status fields or post messages to hHandler, and click handlers read those
 * status fields to decide whether data is ready. updateMovieShowtimes fills one row of the movie's
 * show list and adds each upcoming show day to datesListToDisplay, which the date button relies
 * on. updateMovieShowtimesMessage chooses between that list and the no-showtimes panel.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NYXDigital.NiceSupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.lib.LibFile;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerImage;
import com.lorrino.android.regencytheatres.util.DownloaderListenerRtsSchedule;
import com.lorrino.android.regencytheatres.util.DownloaderListenerShowtime;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderRtsSchedule;
import com.lorrino.android.regencytheatres.util.UtilDownloaderShowtimes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Activity whose fields hold the current selection and the progress of each download. The selected
 * day is epoch millis taken as the start of a 24-hour window. The status ints start at 0, become 1
 * when a download is requested and 2 when its callback arrives.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {
	
	private long epochSelectedDate;
	private DataTheater dtSelectedTheater;
	private DataMovie dmSelectedMovie;
	
	private int theaterImageListStatus = 0;
	/**
	 * Number of theater photo downloads still awaited; each queued URL adds one, each download
	 * callback removes one, and reaching zero sets theaterImageListStatus to 2.
	 */
	private int theaterImageListCount = 0;
	private File dirImageTheaterImages;
	private View vTheaterDetails;
	private int theaterDateListStatus = 0;
	/**
	 * Distinct start-of-day millis, today or later, on which the selected movie has a show; filled
	 * by updateMovieShowtimes, sorted ascending there, and cleared when a theater's details are
	 * reloaded.
	 */
	private ArrayList<Long> datesListToDisplay;
	private int theaterRtsScheduleStatus = 0;
	
	private View vMovieDetails;
	private LinearLayout llTheaterDetShowsList;
	
	private LinearLayout llMovieDetShowsList;
	/**
	 * Every bitmap decoded for the movie thumbnail is appended here, and nothing in this class
	 * removes entries.
	 */
	private ArrayList<Bitmap> bmpScreenRefs;
	
	/**
	 * Builds the text of row index in llMovieDetShowsList from the selected movie's shows: the
	 * remaining times in the selected 24-hour window, or else a fallback line. The row is visible
	 * only when at least one such time exists, but the fallback text is still written to the
	 * hidden row.
	 */
	private void updateMovieShowtimes(int index, DataTheater datatheater, ArrayList<DataShowTime> showtimes) {
		// h:mm is 12-hour with no AM/PM marker, so shows at 19:30 and at 07:30 both print as 7:30.
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("h:mm");
		SimpleDateFormat sdfDateFormatterFutureShow = new SimpleDateFormat("MMMMM d");
		
		View vMovieShowTime = llMovieDetShowsList.getChildAt(index);
		String movieShowTime = "";
		long dateFutureStart = 0;
		long dateLastShow = 0;
		
		GregorianCalendar calendar = new GregorianCalendar();
		// Midnight of today on the device clock; show days earlier than this are not added to the
		// date list.
		GregorianCalendar todayCal = new GregorianCalendar();
		todayCal.set(Calendar.HOUR_OF_DAY, 00);
		todayCal.set(Calendar.MINUTE, 00);
		todayCal.set(Calendar.SECOND, 00);
		todayCal.set(Calendar.MILLISECOND, 00);
		
		GregorianCalendar nowCal = new GregorianCalendar();
		
		for(DataShowTime tmpDataShowtime : showtimes) {
			// Shows for other movies are skipped, so dmSelectedMovie must be set before this is
			// called.
			if(tmpDataShowtime.getMovieId().equals(dmSelectedMovie.getMovieId())) {
				
				calendar.setTimeInMillis(tmpDataShowtime.getShowTime());
				
				// Add the show's day if it is not listed yet and not in the past.
				calendar.set(Calendar.HOUR_OF_DAY, 00);
				calendar.set(Calendar.MINUTE, 00);
				calendar.set(Calendar.SECOND, 00);
				calendar.set(Calendar.MILLISECOND, 00);
				// contains compares Long values with equals, so shows at 14:00 and 20:00 on the
				// same day both reduce to that day's midnight and add only one entry.
				if(datesListToDisplay.contains(calendar.getTimeInMillis()) == false) {
					if(calendar.getTimeInMillis() >= todayCal.getTimeInMillis()) {
						datesListToDisplay.add(calendar.getTimeInMillis());
					}
				}
				
				if(dateLastShow == 0 || tmpDataShowtime.getShowTime() > dateLastShow) {
					dateLastShow = tmpDataShowtime.getShowTime();
				}
				
				// Tracks the earliest show strictly after the selected window ends (selected
				// millis plus 86,400,000); it feeds the "Shows from" fallback.
				if(tmpDataShowtime.getShowTime() > epochSelectedDate + (24 * 60 * 60 * 1000)) {
					if(dateFutureStart == 0 || tmpDataShowtime.getShowTime() < dateFutureStart) {
						dateFutureStart = tmpDataShowtime.getShowTime();
					}
				}
				
				// A show is listed only if it lies strictly inside the window and is later than
				// now; a show exactly at the window's start or end is not listed. For a window
				// starting at midnight with now at 18:00, shows at 15:00 and 21:15 give "9:15 ".
				if(tmpDataShowtime.getShowTime() > epochSelectedDate) {
					if(tmpDataShowtime.getShowTime() < epochSelectedDate + (24 * 60 * 60 * 1000)) {
						if(tmpDataShowtime.getShowTime() > nowCal.getTimeInMillis()) {
							movieShowTime += sdfDateFormatter.format(new Date(tmpDataShowtime.getShowTime())) + " ";
						}
					}
				}
				
			}
		}

		if(movieShowTime.length() > 0) {
			vMovieShowTime.setVisibility(View.VISIBLE);
		} else {
			vMovieShowTime.setVisibility(View.GONE);
		}
		
		// Days are appended in the order the shows arrive, so sorting on each call keeps the list
		// ascending.
		Collections.sort(datesListToDisplay);
		
		TextView tvMovieShowTheaterTime = (TextView) vMovieShowTime.findViewById(R.id.tvMovieShowTheaterTime);
		
		// Fallbacks are tried in order: a later show gives "Shows from" its month and day,
		// otherwise any show gives "No showtimes after" the last show's date, otherwise "Coming
		// soon". If every show is before the window ends and today's are already past,
		// dateFutureStart stays 0 and the last show's date is used.
		if(movieShowTime.length() == 0 && dateFutureStart > 0) {
			movieShowTime = "Shows from " + sdfDateFormatterFutureShow.format(new Date(dateFutureStart));
		}
		
		if(movieShowTime.length() == 0 && dateLastShow > 0) {
			movieShowTime = "No showtimes after " + sdfDateFormatterFutureShow.format(new Date(dateLastShow));
		}
		
		if(movieShowTime.length() == 0) {
			movieShowTime = "Coming soon";
		}
		
		tvMovieShowTheaterTime.setText(movieShowTime);
	
	}
	
	/**
	 * The no-showtimes panel is shown and the date and location buttons hidden whenever
	 * tvNoShowtimes holds any text, and the reverse when it is empty. With dataLoaded true it then
	 * shows the panel if no row is visible, or makes the list visible; with dataLoaded false only
	 * the text check applies.
	 */
	private void updateMovieShowtimesMessage(boolean dataLoaded) {
		TextView tvNoShowtimes = (TextView) vMovieDetails.findViewById(R.id.tvNoShowtimes);
		if(tvNoShowtimes.getText().length() > 0) {
			vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
			vMovieDetails.findViewById(R.id.btnMovieDetDate).setVisibility(View.GONE);
			vMovieDetails.findViewById(R.id.btnMovieDetLocation).setVisibility(View.GONE);
		} else {
			vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.GONE);
			vMovieDetails.findViewById(R.id.btnMovieDetDate).setVisibility(View.VISIBLE);
			vMovieDetails.findViewById(R.id.btnMovieDetLocation).setVisibility(View.VISIBLE);
		}
		
		int iShowtimesCount = llMovieDetShowsList.getChildCount();
		boolean noShow = true;
		for(int i = 0; i < iShowtimesCount; i++) {
			if(llMovieDetShowsList.getChildAt(i).getVisibility() == View.VISIBLE) {
				noShow = false;
			}
		}
		
		// A list with zero rows counts as no show, so loaded data with no rows shows the panel.
		if(dataLoaded == true) {
			if(noShow) {
				vMovieDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
			} else {
				llMovieDetShowsList.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * image is a file path; BitmapFactory.decodeFile returns null for a file it can't decode, in
	 * which case null is stored in bmpScreenRefs and the image view is cleared.
	 */
	private void updateMovieDetailsThumbImage(String image) {
		ImageView ivThumb = (ImageView) vMovieDetails.findViewById(R.id.ivThumb);
		TextView tvThumb = (TextView) vMovieDetails.findViewById(R.id.tvThumb);
		tvThumb.setVisibility(View.GONE);
		
		Bitmap bmpTmp = BitmapFactory.decodeFile(image);
		bmpScreenRefs.add(bmpTmp);
		ivThumb.setImageBitmap(bmpTmp);
	}
	
	/**
	 * Fills vTheaterDetails for dtSelectedTheater, wires its buttons and starts the photo,
	 * showtime and RTS downloads. dtSelectedTheater, the two views, datesListToDisplay and
	 * dirImageTheaterImages must be set first; the theater's name, id, Facebook URL and RTS id are
	 * used without null checks.
	 */
	private void updateTheaterDetails() {
		try {
            NiceSupportMapFragment mapFragment = (NiceSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.theatreMapV2);
            GoogleMap mMap = mapFragment.getMap();
			// Latitude and longitude are stored as strings; a parse failure or missing map lands
			// in the catch, is logged, and the rest of the screen is still filled. Zoom 14 centres
			// on the marker.
			LatLng position = new LatLng(Double.parseDouble(dtSelectedTheater.getLocationLat()), Double.parseDouble(dtSelectedTheater.getLocationLong()));
			mMap.addMarker(new MarkerOptions().position(position).title(dtSelectedTheater.getTheaterName()).snippet(dtSelectedTheater.getTheaterName()));
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
		} catch (Exception e) {
			Log.e("CINEMA_APP", "Can not set location on map: " + e.getMessage());
		}

		TextView tvTheaterDetName = (TextView) vTheaterDetails.findViewById(R.id.tvTheaterDetName);
		// Only the text before the first hyphen is shown, so "Alpha-Beta" shows "Alpha"; a name
		// without a hyphen is shown whole.
		tvTheaterDetName.setText(dtSelectedTheater.getTheaterName().split("-")[0]);
		TextView tvTheaterDetAddress = (TextView) vTheaterDetails.findViewById(R.id.tvTheaterDetAddress);
		tvTheaterDetAddress.setText(getAddressString(dtSelectedTheater.getAddress()));
		
		// Load Photos
		this.theaterImageListCount = 0;
		// Both counters are reset for the new theater; a theater with no photos keeps status 0.
		this.theaterImageListStatus = 0;
		if(dtSelectedTheater.getPhotos() != null && dtSelectedTheater.getPhotos().size() > 0) {
			
			for(String strMovieImage : dtSelectedTheater.getPhotos()) {
				// The cache path is the URL's last path segment inside dirImageTheaterImages with
				// "cache" appended, so a URL ending in "/img/front.jpg" gives "front.jpgcache" in
				// that directory.
				String filename = strMovieImage.substring(strMovieImage.lastIndexOf("/") + 1, strMovieImage.length());
				String file = new File(this.dirImageTheaterImages, filename).getAbsolutePath() + "cache";
				this.theaterImageListStatus = 1;
				UtilDownloaderImage.getInstance(this).addUrlToDownload(strMovieImage, file);
				this.theaterImageListCount++;
				try {
					UtilDownloaderImage.getInstance(this).addImageDownloaderListerFor(strMovieImage, "", new DownloaderListenerImage() {
						
						@Override
						public void onImageDownloaded(String url, String file, String tag, String msg) {
							
							// When the last of the queued photos reports back, status becomes 2
							// and a tap on the photo icon opens the images.
							UiMain.this.theaterImageListCount--;
							if(UiMain.this.theaterImageListCount == 0) {
								UiMain.this.theaterImageListStatus = 2;
							}
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		ImageView ivTheaterDetPhotos = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetPhotos);
		ivTheaterDetPhotos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dtSelectedTheater.getPhotos() != null && dtSelectedTheater.getPhotos().size() > 0) {
					// Until every photo download has reported, a tap only shows a wait message;
					// with no photos the tap does nothing.
					if(theaterImageListStatus == 2) {
						openImages();
					} else {
						showOKAlertMsg("Please Wait", "Downloading photos. Please try again");
					}
				}
			}
		});
		
		ImageView ivTheaterDetFacebook = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetFacebook);
		// The icon is gray when the URL is empty, but the click handler passes the URL to openLink
		// either way.
		if(dtSelectedTheater.getFacebookUrl().length() > 0) {
			ivTheaterDetFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
		} else {
			ivTheaterDetFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_gray));
		}
		ivTheaterDetFacebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openLink(dtSelectedTheater.getFacebookUrl());
			}
		});
		
		ImageView ivTheaterDetTweeter = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetTweeter);
		ivTheaterDetTweeter.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
		ivTheaterDetTweeter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openLink("http://mobile.twitter.com/examplecinema");
			}
		});
		
		ImageView ivTheaterDetFav = (ImageView) vTheaterDetails.findViewById(R.id.ivTheaterDetFav);
		String fav_theaters = LibFile.getInstance(getApplicationContext()).getFavouriteTheaters();
		// Favourites are a colon-separated id string; an id matches as ":id:" anywhere or "id:" at
		// the start, so in "3:12:" ids 3 and 12 match while 2 and 1 do not.
		if(fav_theaters.contains(":" + dtSelectedTheater.getTheaterId() + ":")
				|| fav_theaters.startsWith(dtSelectedTheater.getTheaterId() + ":")) {
			ivTheaterDetFav.setImageDrawable(getResources().getDrawable(R.drawable.fav));
		} else {
			ivTheaterDetFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_gray));
		}
		ivTheaterDetFav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The stored string is read again on each tap so the toggle follows the
					// current state; if a file operation throws, the error is logged and shown in
					// an alert, and the icon is left unchanged.
					String fav_theaters = LibFile.getInstance(getApplicationContext()).getFavouriteTheaters();
					if(fav_theaters.contains(":" + dtSelectedTheater.getTheaterId() + ":")
							|| fav_theaters.startsWith(dtSelectedTheater.getTheaterId() + ":")) {
						LibFile.getInstance(getApplicationContext()).removeFavoriteTheater(dtSelectedTheater.getTheaterId());
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav_gray));
					} else {
						LibFile.getInstance(getApplicationContext()).addFavoriteTheater(dtSelectedTheater.getTheaterId());
						((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.fav));
					}
				} catch(Exception e) {
					Log.e("CINEMA_APP", "Can not set theater as favourite: " + e.getMessage());
					showOKAlertMsg("Error", getResources().getString(R.string.err_msg_file_operation));
				}
			}
		});
		
		Button btnTheaterDetCall = (Button) vTheaterDetails.findViewById(R.id.btnTheaterDetCall);
		btnTheaterDetCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens for a null or empty box office number; otherwise the tel: URI
				// goes to ACTION_CALL, which places the call directly instead of opening the
				// dialer.
				if(dtSelectedTheater.getBoxOfficeTel() != null && dtSelectedTheater.getBoxOfficeTel().length() > 0) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);  
					callIntent.setData(Uri.parse("tel:" + dtSelectedTheater.getBoxOfficeTel()));  
					startActivity(callIntent);
				}
			}
		});
		
		Button btnTheaterInfo = (Button) vTheaterDetails.findViewById(R.id.btnTheaterInfo);
		btnTheaterInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				displayTheaterInfo();
				
			}
		});
		
		// Load dates and shows.
		this.datesListToDisplay.clear();
		// The previous theater's days and show rows are dropped, and the no-showtimes panel shows
		// a loading message while the downloads run.
		llTheaterDetShowsList.removeAllViews();
		
		((TextView) vTheaterDetails.findViewById(R.id.tvNoShowtimes)).setText("Loading Showtimes");
		vTheaterDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
		
		this.theaterDateListStatus = 1;
		// Theater ids "28" and "27" get no direct showtime request; their date status stays 1
		// unless the RTS callback below requests showtimes, which happens only when the returned
		// RTS id is "34362".
		if(dtSelectedTheater.getTheaterId().equals("28") || dtSelectedTheater.getTheaterId().equals("27")) {
			// No direct showtime download for these theaters.
		} else {
			UtilDownloaderShowtimes.getInstance(this).addUrlToDownload(dtSelectedTheater.getTheaterId());
			try {
				UtilDownloaderShowtimes.getInstance(this).addImageDownloaderListerFor(dtSelectedTheater.getTheaterId(), "", new DownloaderListenerShowtime() {
					
					@Override
					public void onShowtimeDownloaded(String url, DataTheater datatheater, ArrayList<DataShowTime> showtimes, String tag, String msg) {
						// The callback only records completion and posts message 1005 carrying the
						// theater and its showtimes to hHandler, leaving view updates to the
						// handler.
						UiMain.this.theaterDateListStatus = 2;
						ArrayList<Object> toSend = new ArrayList<Object>();
						toSend.add(datatheater);
						toSend.add(showtimes);
						UiMain.this.hHandler.obtainMessage(1005, 0, 0, toSend).sendToTarget();
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// RTS Schedule.
		try {
			this.theaterRtsScheduleStatus = 1;
			UtilDownloaderRtsSchedule.getInstance(this).addUrlToDownload(dtSelectedTheater.getRtsId());
			UtilDownloaderRtsSchedule.getInstance(this).addImageDownloaderListerFor(dtSelectedTheater.getRtsId(), "oooook", new DownloaderListenerRtsSchedule() {
				
				@Override
				public void onDownloaded(String url, DataRtsPerformanceSchedule datatheater, String tag, String msg) {
					UiMain.this.theaterRtsScheduleStatus = 2;
					// An empty msg means success: message 10012 is posted, and RTS id "34362" also
					// triggers the same showtime download and 1005 message as the direct path. A
					// non-empty msg is only logged, though the status is already 2.
					if(msg.length() == 0) {
						UiMain.this.hHandler.obtainMessage(10012).sendToTarget();
						if(datatheater.getRtsId().equals("34362")) {
							UtilDownloaderShowtimes.getInstance(UiMain.this).addUrlToDownload(dtSelectedTheater.getTheaterId());
							try {
								UtilDownloaderShowtimes.getInstance(UiMain.this).addImageDownloaderListerFor(dtSelectedTheater.getTheaterId(), "", new DownloaderListenerShowtime() {
									
									@Override
									public void onShowtimeDownloaded(String url, DataTheater datatheater, ArrayList<DataShowTime> showtimes,
											String tag, String msg) {
										UiMain.this.theaterDateListStatus = 2;
										ArrayList<Object> toSend = new ArrayList<Object>();
										toSend.add(datatheater);
										toSend.add(showtimes);
										UiMain.this.hHandler.obtainMessage(1005, 0, 0, toSend).sendToTarget();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						Log.e("CINEMA_APP", "RtsSchedule-Exception-" + msg);
					}
					
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The date button shows the selected day with full month name, day and year.
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("MMMMM d, yyyy");
		Button btnTheaterDetDate = (Button) vTheaterDetails.findViewById(R.id.btnTheaterDetDate);
		btnTheaterDetDate.setText(sdfDateFormatter.format(new Date(epochSelectedDate)));
		btnTheaterDetDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The date list opens only after a showtime callback has set status 2 and at least
				// one upcoming day was collected; otherwise a wait message is shown.
				if(theaterDateListStatus == 2) {
					if(datesListToDisplay.size() == 0) {
						showOKAlertMsg("Please wait", "Showtimes are not yet scheduled");
					} else {
						displayDateSelect();
					}
				} else {
					showOKAlertMsg("Please wait", "Preparing movie date list. Please try again");
				}
			}
		});
	}

}
