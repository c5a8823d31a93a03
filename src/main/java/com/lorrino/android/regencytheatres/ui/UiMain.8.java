/*
 * Fills the theater screens of the main activity from the selected theater and its showtimes.
 * updateTheaterInfo shows one amenity row per keyword found in the theater's amenity text and
 * lists its ticket prices. updateTheaterShowtimes filters the showtimes, records every upcoming
 * date in datesListToDisplay, and builds one row per movie playing on the selected day. Each row
 * starts a poster download whose listener posts its row index and file to hHandler, and
 * updateTheaterThumb decodes that file into the row with the same index. All of these methods
 * share the activity's movie lists, selection fields and views.
 */
package com.lorrino.android.regencytheatres.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lorrino.android.regencytheatres.R;
import com.lorrino.android.regencytheatres.models.DataMovie;
import com.lorrino.android.regencytheatres.models.DataRtsFilm;
import com.lorrino.android.regencytheatres.models.DataRtsPerformanceSchedule;
import com.lorrino.android.regencytheatres.models.DataRtsShow;
import com.lorrino.android.regencytheatres.models.DataShowTime;
import com.lorrino.android.regencytheatres.models.DataTheater;
import com.lorrino.android.regencytheatres.util.DownloaderListenerImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderImage;
import com.lorrino.android.regencytheatres.util.UtilDownloaderRtsSchedule;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The date patterns here are fixed numeric or display formats, so the lint warning about
 * locale-less SimpleDateFormat is suppressed for the whole activity.
 */
@SuppressLint("SimpleDateFormat")
public final class UiMain extends FragmentActivity {

	/**
	 * The opening, playing and coming lists are the pool that showtime movie ids are matched
	 * against, searched in the order playing, opening, coming, with the first hit winning.
	 */
	private ArrayList<DataMovie> dmDataMoviesOpening;
	private ArrayList<DataMovie> dmDataMoviesPlaying;
	private ArrayList<DataMovie> dmDataMoviesComing;

	private DataTheater dtSelectedTheater;
	/**
	 * Start of the selected day in epoch milliseconds; only showtimes strictly inside the 24 hours
	 * after it are listed.
	 */
	private long epochSelectedDate;
	
	/**
	 * Set by the row and buy clicks before the movie details or payment screens are opened.
	 */
	private DataMovie dmSelectedMovie;
	private File dirImageMovieTitle;
	/**
	 * Accumulates across calls: each entry is a unique local midnight no earlier than today, and
	 * the list is re-sorted ascending after every showtimes pass.
	 */
	private ArrayList<Long> datesListToDisplay;
	
	private View vTheaterDetails, vTheaterInfo;

	/**
	 * Holds one child per showtime row, so a row's index is also its child position, which
	 * updateTheaterThumb relies on.
	 */
	private LinearLayout llTheaterDetShowsList; 
	
	/**
	 * Keeps a reference to every thumbnail bitmap decoded for the rows.
	 */
	private ArrayList<Bitmap> bmpScreenRefs;

	NumberFormat amtFormat;

	/**
	 * Hides every amenity row first, so rows from a previously shown theater never stay visible.
	 */
	private void updateTheaterInfo() {		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		vTheaterInfo.findViewById(R.id.rlAmenWheelChair).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenlistenin).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenonlinetkt).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenstadiumseat).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmengaming).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenCafeAvail).setVisibility(View.GONE);
		vTheaterInfo.findViewById(R.id.rlAmenrewardpoints).setVisibility(View.GONE);
		View vAmenPartyRoom = vTheaterInfo.findViewById(R.id.rlAmenPartyRoom);
		// The party room row is looked up with a null check, so a layout without it is tolerated
		// here.
		if(vAmenPartyRoom != null) {
			vAmenPartyRoom.setVisibility(View.GONE);
		}
		
		// Matching is a case-insensitive substring test on the amenities text under Locale.US; any
		// exception, such as a null amenities string, is swallowed and leaves the remaining rows
		// hidden.
		try { 
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Stadium Seating".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenstadiumseat).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Wheelchair Accessible".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenWheelChair).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Listening Devices Available".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenlistenin).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Online Ticketing Available".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenonlinetkt).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Regency Rewards Program".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenrewardpoints).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Game Room on premises".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmengaming).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Birthday Party Room".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenPartyRoom).setVisibility(View.VISIBLE);
			}
			if(dtSelectedTheater.getAmenities().toLowerCase(Locale.US).contains("Cafe on Premises".toLowerCase(Locale.US))) {
				vTheaterInfo.findViewById(R.id.rlAmenCafeAvail).setVisibility(View.VISIBLE);
			}				
		} catch (Exception e) { }		
		
		LinearLayout llTicketInfo = (LinearLayout) vTheaterInfo.findViewById(R.id.llTicketInfo);
		// Clears earlier price rows and the price message before rebuilding, so repeated calls do
		// not stack entries.
		llTicketInfo.removeAllViews();		
		vTheaterInfo.findViewById(R.id.rlTktPriceMsg).setVisibility(View.GONE);
		
		for (String s: dtSelectedTheater.getPrices()) {
			// Either '|' or '~' separates name, price and description; "Adult|9.5|Evening" splits
			// into three parts, while "Adult" alone yields one part and only the name is filled.
			String[] strPricePart = s.replace('|', '~').split("~");
			
			View v = vi.inflate(R.layout.theater_info_price_item, null);
			llTicketInfo.addView(v);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
	          params.setMargins(0, 0, 0, 10);
	          v.setLayoutParams(params);		
	          
	        ((TextView) v.findViewById(R.id.tvTheaterTktName)).setText(strPricePart[0]);

	        // A description is optional and is set only when a third part exists.
	        if(strPricePart.length > 2) {
	        	((TextView) v.findViewById(R.id.tvTheaterTktDesc)).setText(strPricePart[2]);
	        }
	        
	        // A missing or non-numeric price part throws inside this try, so that row keeps its
	        // name but shows no price.
	        try {
	        	((TextView) v.findViewById(R.id.tvTheaterTktPrice)).setText("$" + amtFormat.format(Double.parseDouble(strPricePart[1])));
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
	        
		}

	}
	
	private void updateTheaterShowtimes(DataTheater cdtSelectedTheater, ArrayList<DataShowTime> cDataShowtimes) {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		SimpleDateFormat sdfDateFormatter = new SimpleDateFormat("h:mm");
		SimpleDateFormat sdfDateFormatterFutureShow = new SimpleDateFormat("d MMM yyyy");
		
		// The schedule fetched here is used only to vet showtimes of theaters 27 and 28 below.
		DataRtsPerformanceSchedule dataRtsTheater34362 = UtilDownloaderRtsSchedule.getInstance(this).getDataRtsPerformanceSchedule("34362");
		SimpleDateFormat sdfDateParser = new SimpleDateFormat("yyyyMMddHHmm");
	
		GregorianCalendar calendar = new GregorianCalendar();

		Hashtable<String, ArrayList<Object>> mapMovieShowtime = new Hashtable<String, ArrayList<Object>>();
		
		// Local midnight today; dates before it are never added to datesListToDisplay.
		GregorianCalendar todayCal = new GregorianCalendar(); todayCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		todayCal.set(GregorianCalendar.MINUTE, 0);
		todayCal.set(GregorianCalendar.SECOND, 0);
		todayCal.set(GregorianCalendar.MILLISECOND, 0);
		
		GregorianCalendar nowCal = new GregorianCalendar();
		
		for(DataShowTime tmpDataShowtime : cDataShowtimes){

			boolean allCheckOK = true;
			
			// Showtimes of theaters 27 and 28 are kept only when the RTS schedule lists them in the matching auditorium
			if(tmpDataShowtime.getTheaterId().equals("28")||tmpDataShowtime.getTheaterId().equals("27")){
				allCheckOK = false;
				for(DataRtsFilm rtsFilm: dataRtsTheater34362.getFilms()){
					if(tmpDataShowtime.getRtsMovieId().equals(rtsFilm.getFilmCode())){
						for(DataRtsShow rtsShow: rtsFilm.getShows()){
							try {
								// The schedule time is parsed as yyyyMMddHHmm in the default time
								// zone and must equal the showtime to the millisecond; a show that
								// fails to parse is printed and skipped.
								if(tmpDataShowtime.getShowTime() == sdfDateParser.parse(rtsShow.getDt()).getTime()){
									if(tmpDataShowtime.getTheaterId().equals("28")&&rtsShow.getAud().equals("2")){
										allCheckOK = true;
									}else if(tmpDataShowtime.getTheaterId().equals("27")&&rtsShow.getAud().equals("1")){
										allCheckOK = true;
									}
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
			if(allCheckOK){
				String strTmpMovieId = tmpDataShowtime.getMovieId();

				// Truncating to local midnight buckets the show by day; a show at 19:30 yesterday
				// becomes yesterday's midnight, falls below todayCal and is not added.
				calendar.setTimeInMillis(tmpDataShowtime.getShowTime());				
				calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
				calendar.set(GregorianCalendar.MINUTE, 0);
				calendar.set(GregorianCalendar.SECOND, 0);
				calendar.set(GregorianCalendar.MILLISECOND, 0);
				
				if(!datesListToDisplay.contains(calendar.getTimeInMillis())) {
					
					if(calendar.getTimeInMillis() >= todayCal.getTimeInMillis()) {
						datesListToDisplay.add(calendar.getTimeInMillis());
					}
				}
				
				// Both bounds are exclusive, so a show at exactly epochSelectedDate is excluded;
				// the show must also be later than now, so past times of today drop out.
				if(tmpDataShowtime.getShowTime() > epochSelectedDate && tmpDataShowtime.getShowTime() < (epochSelectedDate + (24 * 60 * 60 * 1000))) {
					
					if(tmpDataShowtime.getShowTime() > nowCal.getTimeInMillis()) {
				
						if(!mapMovieShowtime.containsKey(strTmpMovieId)) {
							// First showtime
							mapMovieShowtime.put(strTmpMovieId, new ArrayList<Object>());
							// Each value list has three slots: index 0 is the accumulated time
							// text and indexes 1 and 2 are Long dates used by the fallback texts
							// below.
							mapMovieShowtime.get(strTmpMovieId).add(new String());
							mapMovieShowtime.get(strTmpMovieId).add(Long.valueOf(0));
							mapMovieShowtime.get(strTmpMovieId).add(Long.valueOf(0));
						}
						
						// Append h:mm
						mapMovieShowtime.get(strTmpMovieId).set(0, mapMovieShowtime.get(strTmpMovieId).get(0).toString() + sdfDateFormatter.format(new Date(tmpDataShowtime.getShowTime())) + " ");
					}			
				}

			}
			
		}
		// Sorting keeps the date list ascending even though dates are added in showtime order.
		Collections.sort(datesListToDisplay);
		
		// Hashtable enumeration order is unspecified, so row order on screen does not follow
		// insertion order.
		Enumeration<String> mapEnumMovieIds = mapMovieShowtime.keys();

		// The index becomes each row's child position only when llTheaterDetShowsList held no rows
		// before this call.
		int index = 0;
		while(mapEnumMovieIds.hasMoreElements()) {
			
			View v = vi.inflate(R.layout.theater_details_showtime, null);
			String strTmpMovieIdKey = mapEnumMovieIds.nextElement();
			ArrayList<Object> strTmpMovieIdVal = mapMovieShowtime.get(strTmpMovieIdKey);
			
			llTheaterDetShowsList.addView(v);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
	          params.setMargins(0, 10, 0, 0);
	          v.setLayoutParams(params);
			
			DataMovie dmShowofMovie = null;

			// Get movie data
			int movieIndex = dmDataMoviesPlaying.indexOf(new DataMovie(strTmpMovieIdKey));
			if(movieIndex != -1) {
				dmShowofMovie = dmDataMoviesPlaying.get(movieIndex);

			} else {
				movieIndex = dmDataMoviesOpening.indexOf(new DataMovie(strTmpMovieIdKey));
				if(movieIndex != -1) {
					dmShowofMovie = dmDataMoviesOpening.get(movieIndex);

				} else {
					movieIndex = dmDataMoviesComing.indexOf(new DataMovie(strTmpMovieIdKey));
					if(movieIndex != -1) {
						dmShowofMovie = dmDataMoviesComing.get(movieIndex);

					} else {
						Log.e("CINEMAAPP", "Movie data not found: " + strTmpMovieIdKey);
					}
				}
			}
			
			if(dmShowofMovie != null) {
				
				TextView tvTheaterDetShowMovieName = (TextView) v.findViewById(R.id.tvTheaterDetShowMovieName);
				tvTheaterDetShowMovieName.setText(dmShowofMovie.getTitle());
				
				if(dmShowofMovie.getOneSheet() != null  && 
				    dmShowofMovie.getOneSheet().length() > 0) {

					// The download target is the poster name under dirImageMovieTitle with "cache"
					// appended, so "abc.jpg" is saved as ".../abc.jpgcache".
					String fileName = new File(dirImageMovieTitle, dmShowofMovie.getOneSheet()).getAbsolutePath();
					
					String tmpMovieTilteImageUrl = fileName + "cache";
					
					String url = "http://www.cinema-site.example/images/onesheets/" + dmShowofMovie.getOneSheet();

					UtilDownloaderImage.getInstance(this).addUrlToDownload(url, tmpMovieTilteImageUrl);
					try {
						// The row index travels as the listener tag and comes back as arg1 of
						// message 1006, so the downloaded file reaches the matching row; an empty
						// exception string means success.
						UtilDownloaderImage.getInstance(UiMain.this).addImageDownloaderListerFor(url, String.valueOf(index), new DownloaderListenerImage() {
							
							@Override
							public void onImageDownloaded(String url, String file, String tag, String exception) {
								if(exception.length() == 0) {
									hHandler.obtainMessage(1006, Integer.parseInt(tag), 0, file).sendToTarget();
								}
								
							}
						});
					} catch (Exception e) {
					}
					
				}
			
			}

			// The click handlers look the movie up again from this tag when tapped, so they use
			// the movie lists as they are at that moment and show an error alert if the id is
			// gone.
			v.setTag(strTmpMovieIdKey);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String strTmpMovieIdKey = v.getTag().toString();
					DataMovie dmShowofMovie;
					
					// Get movie data
					int movieIndex = dmDataMoviesPlaying.indexOf(new DataMovie(strTmpMovieIdKey));
					if(movieIndex != -1) {
						dmShowofMovie = dmDataMoviesPlaying.get(movieIndex);

					} else {
						movieIndex = dmDataMoviesOpening.indexOf(new DataMovie(strTmpMovieIdKey));
						if(movieIndex != -1) {
							dmShowofMovie = dmDataMoviesOpening.get(movieIndex);

						} else {
							movieIndex = dmDataMoviesComing.indexOf(new DataMovie(strTmpMovieIdKey));
							if(movieIndex != -1) {
								dmShowofMovie = dmDataMoviesComing.get(movieIndex);

							} else {
								showOKAlertMsg("Error", getResources().getString(R.string.err_msg_data_api));
								return;
							}
						}
					}

					// The selection is stored before switching to menu 1 and the movie details
					// screen.
					dmSelectedMovie = dmShowofMovie;

					setSelectedMenu(1);
					displayMovieDetails(2);
				}
			});
			
			Button tvTheaterShowShare = (Button) v.findViewById(R.id.tvTheaterShowShare);
			// The share button carries the row index, not the movie id, so shareShowtimes receives
			// the row position.
			tvTheaterShowShare.setTag(String.valueOf(index));
			tvTheaterShowShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareShowtimes(Integer.parseInt(v.getTag().toString()));
				}
			});
			
			Button btnTheaterShowBuy = (Button) v.findViewById(R.id.btnTheaterShowBuy);
			btnTheaterShowBuy.setTag(strTmpMovieIdKey);
			btnTheaterShowBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strTmpMovieIdKey = v.getTag().toString();
					DataMovie dmShowofMovie;
					
					// Get movie data
					int movieIndex = dmDataMoviesPlaying.indexOf(new DataMovie(strTmpMovieIdKey));
					if(movieIndex != -1) {
						dmShowofMovie = dmDataMoviesPlaying.get(movieIndex);

					} else {
						movieIndex = dmDataMoviesOpening.indexOf(new DataMovie(strTmpMovieIdKey));
						if(movieIndex != -1) {
							dmShowofMovie = dmDataMoviesOpening.get(movieIndex);

						} else {
							movieIndex = dmDataMoviesComing.indexOf(new DataMovie(strTmpMovieIdKey));
							if(movieIndex != -1) {
								dmShowofMovie = dmDataMoviesComing.get(movieIndex);

							} else {
								showOKAlertMsg("Error", getResources().getString(R.string.err_msg_data_api));
								return;
							}
						}
					}

					dmSelectedMovie = dmShowofMovie;

					displayPayShowtime();
				}
			});
			
			
			// Slot 0 is non-empty when a time was appended, for example "1:05 7:30 " for shows at
			// 13:05 and 19:30, since h:mm is 12-hour with no AM/PM marker.
			String movieShowTime = strTmpMovieIdVal.get(0).toString();
			// With no times, the share and buy buttons are hidden and the row shrinks to wrap its
			// content.
			if(movieShowTime.length() <= 0) {
				tvTheaterShowShare.setVisibility(View.GONE);
				btnTheaterShowBuy.setVisibility(View.GONE);
				ViewGroup.LayoutParams layourParams = v.getLayoutParams();
				layourParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(layourParams);
			}
			
			long dateLastShow = (Long) strTmpMovieIdVal.get(1);
			long dateFutureStart = (Long) strTmpMovieIdVal.get(2);

			// The fallback texts are tried in order: a future start date, then a last show date,
			// then "Coming soon"; a date counts only when it is above zero.
			if(movieShowTime.length() == 0) {
				if(dateFutureStart > 0) {
					movieShowTime = "Shows from " + sdfDateFormatterFutureShow.format(new Date(dateFutureStart));
				}
			}
					
			if(movieShowTime.length() == 0) {
				if(dateLastShow > 0) {
					movieShowTime = "No showtimes after " + sdfDateFormatterFutureShow.format(new Date(dateLastShow));

				}
			}
			
			if(movieShowTime.length() == 0) {
				movieShowTime = "Coming soon";
			}		
			
			
			
			TextView tvTheaterShowMovieTime = (TextView) v.findViewById(R.id.tvTheaterShowMovieTime);
			tvTheaterShowMovieTime.setText(movieShowTime);
			
			index++;
		}
		// A positive index means at least one row was added, so the no-showtimes panel is hidden;
		// otherwise it is shown with its message.
		if(index > 0) {
			vTheaterDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.GONE);
		
		} else {
			((TextView) vTheaterDetails.findViewById(R.id.tvNoShowtimes)).setText("No showtimes found.");
			vTheaterDetails.findViewById(R.id.rlNoShowtimes).setVisibility(View.VISIBLE);
		}
				
	}
		
	/**
	 * Runs for one row whose poster has downloaded; any failure, such as an index with no matching
	 * child, is caught so the row simply keeps no thumbnail.
	 */
	private void updateTheaterThumb(final int index, String file) {
		try {
			ImageView ivThumb = (ImageView) llTheaterDetShowsList.getChildAt(index).findViewById(R.id.tvTheaShowMovThumb);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height, one sixteenth of
			// the pixels, which keeps memory use small.
			options.inSampleSize = 4;
			Bitmap bmpTmp = BitmapFactory.decodeFile(file, options);
			
			// A file that cannot be decoded returns null and is skipped without touching the image
			// view.
			if(bmpTmp != null) {
				bmpScreenRefs.add(bmpTmp);
				ivThumb.setImageBitmap(bmpTmp);
			}
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			
		}	
	}
	
}
